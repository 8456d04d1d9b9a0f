/*
 * Declares an interface that adds no members to ScalarFunctionBase.
 */
package SelneNor;

public interface QueryHandler extends ScalarFunctionBase {
};
