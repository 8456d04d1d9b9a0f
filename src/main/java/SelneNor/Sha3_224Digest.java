package SelneNor;

/** SHA3-224 (FIPS 202) from the platform's provider; with a key, HMAC-SHA3-224. */
public class Sha3_224Digest extends DigestBase {
  public Sha3_224Digest() throws OAuthException {
    super("SHA3-224", null);
  }
}
