/*
 * Adds no members to ScalarFunctionBase; it serves only as a separate type.
 */
package SelneNor;

public interface ReportHandler extends ScalarFunctionBase {

}
