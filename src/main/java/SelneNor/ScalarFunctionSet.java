/*
 * Interface that adds no members to ScalarFunctionBase.
 */
package SelneNor;

public interface ScalarFunctionSet extends ScalarFunctionBase {

}
