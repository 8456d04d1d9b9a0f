package SelneNor;

/** MD2 (RFC 1319) from the platform's provider; with a key, HMAC-MD2. */
public class Md2Digest extends DigestBase {
  public Md2Digest() throws OAuthException {
    super("MD2", null);
  }
}
