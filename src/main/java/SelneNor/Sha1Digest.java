/*
 * Selects the SHA1 algorithm in DigestBase, optionally with initial data.
 */
package SelneNor;

public class Sha1Digest extends DigestBase
{
  public Sha1Digest()
    throws OAuthException
  {
    this(null);
  }

  public Sha1Digest(byte[] data)
    throws OAuthException
  {
    super("SHA1", data);
  }
}
