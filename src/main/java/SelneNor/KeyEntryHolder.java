package SelneNor;

class KeyEntryHolder
{
	String name = "";
	String value = "";
	CertificateItem key = null;
	boolean enabled = false;
}
