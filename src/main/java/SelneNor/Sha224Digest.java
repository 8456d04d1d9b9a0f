/*
 * A DigestBase preset to "SHA224", optionally seeded with a byte array.
 */
package SelneNor;

public class Sha224Digest extends DigestBase
{
  public Sha224Digest()
    throws OAuthException
  {
    this(null);
  }

  public Sha224Digest(byte[] b) throws OAuthException
  {
    super("SHA224", b);
  }
}
