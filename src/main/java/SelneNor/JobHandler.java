/*
 * Marker interface that adds no members to ScalarFunctionBase.
 */
package SelneNor;

public interface JobHandler extends ScalarFunctionBase {

}
