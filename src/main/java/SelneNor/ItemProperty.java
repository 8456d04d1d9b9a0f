/*
 * A plain holder pairing a key and value string with an optional expression.
 */
package SelneNor;

class ItemProperty {
	String key = "";

	String value = "";

	Expression expression = null;
}
