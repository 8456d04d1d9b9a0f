/*
 * Selects the SHA256 algorithm in DigestBase, and the no-argument form passes null as the initial
 * data.
 */
package SelneNor;

public class Sha256Digest extends DigestBase {
  public Sha256Digest() throws OAuthException {
    this(null);
  }

  public Sha256Digest(byte[] data) throws OAuthException {
    super("SHA256", data);
  }
}
