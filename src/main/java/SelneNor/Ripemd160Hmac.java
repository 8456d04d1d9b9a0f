/*
 * Sets up DigestBase for RIPEMD160 keyed hashing; the no-argument constructor passes a null key.
 */
package SelneNor;

public class Ripemd160Hmac extends DigestBase
{
	public Ripemd160Hmac() throws OAuthException
	{
		this(null);
	}
	
	public Ripemd160Hmac(byte[] signingKey) throws OAuthException
	{
		super("RIPEMD160", signingKey);
	}
}
