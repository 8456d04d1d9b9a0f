package SelneNor;

/**
 * 512-bit SHA Message Authentication Code.
 */
public class Sha512Mac extends DigestBase {
  
  /**
   * Initializes this object.
   * @throws DigestException2
   */
  public Sha512Mac() throws OAuthException{
    // The no-argument form delegates to the keyed constructor with a null secret key.
    this(null);
  }
  /**
   * Initializes this object.
   * @param secretKey the secret key used for authentication
   * @throws DigestException2
   */
  public Sha512Mac(byte[] secretKey) throws OAuthException{
    super("SHA512",secretKey);
  }
}
