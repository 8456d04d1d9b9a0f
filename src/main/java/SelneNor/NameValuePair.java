/*
 * Holds one name and value pair as public, mutable fields.
 */
package SelneNor;

class NameValuePair {
	public String name;
	public String value;

	public NameValuePair(String n, String v) {
		name = n;
		value = v;
	}
}
