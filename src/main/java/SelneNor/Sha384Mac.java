/*
 * A digest built on DigestBase with "SHA384" and an optional key; the no-argument constructor
 * passes a null key.
 */
package SelneNor;

public class Sha384Mac extends DigestBase
{
  public Sha384Mac()
    throws OAuthException
  {
    this(null);
  }

  public Sha384Mac(byte[] privateKey)
    throws OAuthException
  {
    super("SHA384", privateKey);
  }
}
