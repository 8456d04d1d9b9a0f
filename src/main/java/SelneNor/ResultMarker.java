/*
 * Marker interface that extends ResultBase and declares no members of its own.
 */
package SelneNor;

public interface ResultMarker extends ResultBase {
}
