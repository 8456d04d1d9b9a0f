package SelneNor;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 with HMAC-SHA1 (RFC 2898): key bytes derived from a password, a salt and an iteration
 * count; successive calls go on with the derived stream.
 */
class PasswordKeyDeriver
{
  private final Mac mac;
  private final byte[] salt;
  private final int iterations;
  private byte[] block = new byte[0];
  private int blockPos;
  private int blockIndex;

  PasswordKeyDeriver(byte[] password, byte[] salt, int iterations)
  {
    try {
      mac = Mac.getInstance("HmacSHA1");
      // SecretKeySpec refuses a zero-length key, which HMAC allows
      mac.init(password.length == 0 ? new EmptyKey() : new SecretKeySpec(password, "HmacSHA1"));
    } catch (GeneralSecurityException e) {
      throw new EncodingException(e);
    }
    this.salt = salt.clone();
    this.iterations = iterations;
  }

  public byte[] deriveBytes(int count)
  {
    byte[] out = new byte[count];
    for (int i = 0; i < count; i++) {
      if (blockPos == block.length) {
        block = nextBlock(++blockIndex);
        blockPos = 0;
      }
      out[i] = block[blockPos++];
    }
    return out;
  }

  private byte[] nextBlock(int index)
  {
    mac.update(salt);
    mac.update(new byte[] { (byte) (index >>> 24), (byte) (index >>> 16), (byte) (index >>> 8), (byte) index });
    byte[] u = mac.doFinal();
    byte[] t = u.clone();
    for (int n = 1; n < iterations; n++) {
      u = mac.doFinal(u);
      for (int i = 0; i < t.length; i++)
        t[i] ^= u[i];
    }
    return t;
  }

  /** A zero-length HMAC key. */
  private static final class EmptyKey implements javax.crypto.SecretKey
  {
    private static final long serialVersionUID = 1L;

    public String getAlgorithm()
    {
      return "HmacSHA1";
    }

    public String getFormat()
    {
      return "RAW";
    }

    public byte[] getEncoded()
    {
      return new byte[0];
    }
  }
}
