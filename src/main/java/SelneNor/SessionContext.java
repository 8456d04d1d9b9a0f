/*
 * Interface that adds no members to ScalarFunctionBase.
 */
package SelneNor;

@SuppressWarnings({ "javadoc", "rawtypes" })
public abstract interface SessionContext extends ScalarFunctionBase { }
