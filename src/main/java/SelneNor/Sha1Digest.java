package SelneNor;

public class Sha1Digest extends DigestBase
{
  public Sha1Digest()
    throws DigestException
  {
    this(null);
  }

  public Sha1Digest(byte[] data)
    throws DigestException
  {
    super("SHA1", data);
  }
}
