/*
 * Mutable holder for a name, a value, a certificate key and an enabled flag.
 */
package SelneNor;

class KeyEntryHolder
{
	String name = "";
	String value = "";
	CertificateHolder key = null;
	boolean enabled = false;
}
