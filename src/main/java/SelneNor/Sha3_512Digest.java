package SelneNor;

/** SHA3-512 (FIPS 202) from the platform's provider; with a key, HMAC-SHA3-512. */
public class Sha3_512Digest extends DigestBase {
  public Sha3_512Digest() throws OAuthException {
    super("SHA3-512", null);
  }
}
