package SelneNor;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 over a stream of blocks, used as a transform: the data passes through unchanged while
 * it is authenticated; finish gives the code.
 */
class Authenticator
{
  private final Mac mac;
  private final SecretKeySpec key;
  private byte[] hash;

  Authenticator(byte[] key) throws GeneralSecurityException
  {
    this.mac = Mac.getInstance("HmacSHA1");
    this.key = new SecretKeySpec(key, "HmacSHA1");
  }

  /** Starts a new code. */
  public void start() throws GeneralSecurityException
  {
    mac.init(key);
    hash = null;
  }

  /** Adds the bytes to the code and copies them to the output. */
  public int process(byte[] input, int offset, int length, byte[] output, int outOffset)
  {
    mac.update(input, offset, length);
    if (output != null && (output != input || outOffset != offset))
      System.arraycopy(input, offset, output, outOffset, length);
    return length;
  }

  /** Adds the last bytes and completes the code. */
  public byte[] finish(byte[] input, int offset, int length)
  {
    mac.update(input, offset, length);
    hash = mac.doFinal();
    byte[] last = new byte[length];
    System.arraycopy(input, offset, last, 0, length);
    return last;
  }

  public byte[] getHash()
  {
    return hash == null ? null : hash.clone();
  }
}
