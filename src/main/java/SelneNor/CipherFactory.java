package SelneNor;

/**
 * Makes the symmetric algorithm of a name and sets its cipher mode.
 */
final class CipherFactory
{
  private CipherFactory()
  {
  }

  static QbSessionBase create(String name) throws OAuthException
  {
    String n = name.toLowerCase();
    if (n.equals("aes"))
      return new CipherSpec();
    if (n.equals("3des") || n.equals("tripledes"))
      return new AesCipherSpec();
    if (n.equals("rc2"))
      return new AesCipherFactory();
    if (n.equals("rc4") || n.equals("arcfour"))
      return new StreamXorUtil();
    if (n.equals("idea"))
      return new BlockCipherSpec();
    if (n.equals("tea"))
      return new BlockCipherConfig();
    if (n.equals("xtea"))
      return new AesCipherSuite();
    if (n.equals("xxtea"))
      return new CipherSuite();
    throw new OAuthException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
  }

  static void initialize(QbSessionBase cipher, int mode)
  {
    cipher.setMode(mode);
  }
}
