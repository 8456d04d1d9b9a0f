package SelneNor;

/** SHA3-256 (FIPS 202) from the platform's provider; with a key, HMAC-SHA3-256. */
public class Sha3_256Digest extends DigestBase {
  public Sha3_256Digest() throws OAuthException {
    super("SHA3-256", null);
  }
}
