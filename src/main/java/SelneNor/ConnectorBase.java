/*
 * Public type that adds nothing and inherits all behaviour from IndexOfFunction.
 */
package SelneNor;

public class ConnectorBase extends IndexOfFunction {}
