package SelneNor;

/** SHA-256 */
public class Sha256Hash extends DigestBase
{
  public Sha256Hash() throws TransformException
  {
    this(null);
  }

  public Sha256Hash( byte[] extraData ) throws TransformException
  {
    super("SHA256", extraData);
  }
}
