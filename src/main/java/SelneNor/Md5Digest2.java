/*
 * An MD5 digest built on DigestBase; the no-argument form passes null data.
 */
package SelneNor;

public class Md5Digest2 extends DigestBase {
	public Md5Digest2() throws OAuthException {
		this(null);
	}

	public Md5Digest2(byte[] data) throws OAuthException {
		super("MD5", data);
	}
}
