/*
 * Binds DigestBase to the SHA256 algorithm, with optional extra data.
 */
package SelneNor;

/** SHA-256 */
public class Sha256Hash extends DigestBase
{
  public Sha256Hash() throws OAuthException
  {
    // The no-argument form passes null as the extra data.
    this(null);
  }

  public Sha256Hash( byte[] extraData ) throws OAuthException
  {
    super("SHA256", extraData);
  }
}
