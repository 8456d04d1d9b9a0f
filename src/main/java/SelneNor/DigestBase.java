package SelneNor;

import java.security.MessageDigest;

/**
 * A hash computed by the platform's java.security provider, by the name given at construction
 * (MD2, MD5, SHA1, SHA224, SHA256, SHA384, SHA512, SHA3-256, RIPEMD160, ...). Once a key is set
 * (at construction or by setKey) it is the keyed hash HMAC (RFC 2104) over that digest.
 */
public class DigestBase extends BinaryPayload {
  private final MessageDigest md;
  private final int blockBytes;
  private byte[] innerPad;
  private byte[] outerPad;

  public DigestBase(String algorithm, byte[] key) throws OAuthException {
    md = platformDigest(algorithm);
    blockBytes = blockSize(md.getAlgorithm());
    bufferedCount = md.getDigestLength() * 8;
    if (key != null)
      setKey(key);
    else
      reset();
  }

  /** The java.security digest for one of the names the tree uses; RIPEMD160 runs on Ripemd160Digest. */
  static MessageDigest platformDigest(String name) throws OAuthException {
    String n = name.toUpperCase().replace("_", "-");
    if (n.equals("RIPEMD160") || n.equals("RIPEMD-160"))
      return new MessageDigest("RIPEMD160") {
        private final Ripemd160Digest engine = new Ripemd160Digest();
        protected void engineUpdate(byte b) { engine.update(new byte[] {b}, 0, 1); }
        protected void engineUpdate(byte[] b, int off, int len) { engine.update(b, off, len); }
        protected byte[] engineDigest() { byte[] h = engine.doFinal(); engine.reset(); return h; }
        protected void engineReset() { engine.reset(); }
        protected int engineGetDigestLength() { return 20; }
      };
    if (n.matches("SHA\\d+"))
      n = n.equals("SHA1") ? "SHA-1" : "SHA-" + n.substring(3);
    try {
      return MessageDigest.getInstance(n);
    } catch (Exception e) {
      throw new OAuthException("Hash algorithm " + name + " is not supported.");
    }
  }

  private static int blockSize(String jdkName) {
    if (jdkName.startsWith("SHA3-"))
      return 200 - 2 * Integer.parseInt(jdkName.substring(5)) / 8;
    if (jdkName.equals("MD2"))
      return 16;
    return jdkName.startsWith("SHA-384") || jdkName.startsWith("SHA-512") ? 128 : 64;
  }

  @Override
  public void setKey(byte[] key) throws OAuthException {
    super.setKey(key);
    md.reset();
    byte[] k = key.length > blockBytes ? md.digest(key) : key;
    innerPad = new byte[blockBytes];
    outerPad = new byte[blockBytes];
    for (int i = 0; i < blockBytes; i++) {
      byte b = i < k.length ? k[i] : 0;
      innerPad[i] = (byte) (b ^ 0x36);
      outerPad[i] = (byte) (b ^ 0x5c);
    }
    reset();
  }

  @Override
  public void setData(byte[] value) throws OAuthException {
    setKey(value);
  }

  @Override
  public void reset() {
    md.reset();
    if (innerPad != null)
      md.update(innerPad);
  }

  @Override
  protected void update(byte[] data, int offset, int length) {
    md.update(data, offset, length);
  }

  @Override
  protected byte[] doFinal() {
    byte[] hash = md.digest();
    if (outerPad != null) {
      md.update(outerPad);
      hash = md.digest(hash);
    }
    reset();
    return hash;
  }
}
