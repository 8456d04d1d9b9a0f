/*
 * Fixes DigestBase to the "SHA512" algorithm; the no-argument constructor passes a null seed.
 */
package SelneNor;

public class Sha512Digest extends DigestBase {

	public Sha512Digest() throws OAuthException {
		this(null);
	}

	public Sha512Digest(byte[] seed) throws OAuthException {
		super("SHA512", seed);
	}
}
