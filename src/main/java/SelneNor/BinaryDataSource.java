/*
 * A marker interface that adds no members to ScalarFunctionBase.
 */
package SelneNor;

public interface BinaryDataSource extends ScalarFunctionBase {
}
