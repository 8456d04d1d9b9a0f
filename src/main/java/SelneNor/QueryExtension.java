package SelneNor;

/**
 * Marker interface that adds no members to ScalarFunctionBase.
 */
public interface QueryExtension extends ScalarFunctionBase {

}
