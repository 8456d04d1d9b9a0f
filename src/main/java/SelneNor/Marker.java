/*
 * Declares an empty interface with no methods or constants.
 */
package SelneNor;

public interface Marker {}
