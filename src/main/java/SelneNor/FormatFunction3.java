/*
 * Declares no members, so it carries exactly what ScalarFunctionBase declares.
 */
package SelneNor;

public interface FormatFunction3 extends ScalarFunctionBase {

}
