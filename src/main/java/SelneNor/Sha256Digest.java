package SelneNor;

public class Sha256Digest extends HashDigest {
  public Sha256Digest() throws DigestException2 {
    this(null);
  }

  public Sha256Digest(byte[] data) throws DigestException2 {
    super("SHA256", data);
  }
}
