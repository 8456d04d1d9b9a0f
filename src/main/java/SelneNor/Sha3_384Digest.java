package SelneNor;

/** SHA3-384 (FIPS 202) from the platform's provider; with a key, HMAC-SHA3-384. */
public class Sha3_384Digest extends DigestBase {
  public Sha3_384Digest() throws OAuthException {
    super("SHA3-384", null);
  }
}
