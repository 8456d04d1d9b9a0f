/*
 * Marker interface that adds no members to ScalarFunctionBase.
 */
package SelneNor;

public interface ConnectionAware extends ScalarFunctionBase {
	
}
