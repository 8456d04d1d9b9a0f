package SelneNor;

import java.math.BigInteger;

/**
 * The Blowfish block function (Schneier) on 8-byte blocks: the P-array and the four S-boxes start
 * from the hexadecimal digits of pi's fraction, computed here, and are then keyed.
 */
final class CipherTables
{
  /** P-array (18 words) followed by the S-boxes (4 x 256 words), as the initial values. */
  private static final int[] PI_WORDS = piWords(18 + 4 * 256);

  private CipherTables()
  {
  }

  /** The first count 32-bit words of the fraction of pi: pi = 16 atan(1/5) - 4 atan(1/239). */
  private static int[] piWords(int count)
  {
    int bits = 32 * count + 64;
    BigInteger one = BigInteger.ONE.shiftLeft(bits);
    BigInteger pi = atanInverse(5, one).shiftLeft(4).subtract(atanInverse(239, one).shiftLeft(2));
    BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
    int[] words = new int[count];
    for (int i = 0; i < count; i++)
      words[i] = fraction.shiftRight(32 * (count - 1 - i)).intValue();
    return words;
  }

  private static BigInteger atanInverse(int x, BigInteger one)
  {
    BigInteger x2 = BigInteger.valueOf((long) x * x);
    BigInteger term = one.divide(BigInteger.valueOf(x));
    BigInteger sum = term;
    for (int k = 1; term.signum() != 0; k++) {
      term = term.divide(x2);
      BigInteger t = term.divide(BigInteger.valueOf(2L * k + 1));
      sum = (k & 1) != 0 ? sum.subtract(t) : sum.add(t);
    }
    return sum;
  }

  private static int f(int x, int[] s0, int[] s1, int[] s2, int[] s3)
  {
    return ((s0[x >>> 24] + s1[(x >>> 16) & 0xff]) ^ s2[(x >>> 8) & 0xff]) + s3[x & 0xff];
  }

  private static void crypt(int[] lr, int[] p, int[] s0, int[] s1, int[] s2, int[] s3)
  {
    int l = lr[0], r = lr[1];
    for (int i = 0; i < 16; i += 2) {
      l ^= p[i];
      r ^= f(l, s0, s1, s2, s3);
      r ^= p[i + 1];
      l ^= f(r, s0, s1, s2, s3);
    }
    lr[0] = r ^ p[17];
    lr[1] = l ^ p[16];
  }

  /** Keys the P-array and the S-boxes with a key of 4 to 56 bytes. */
  static void expandKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3)
  {
    System.arraycopy(PI_WORDS, 0, p, 0, 18);
    int[][] boxes = { s0, s1, s2, s3 };
    for (int b = 0; b < 4; b++)
      System.arraycopy(PI_WORDS, 18 + 256 * b, boxes[b], 0, 256);
    for (int i = 0, k = 0; i < 18; i++) {
      int w = 0;
      for (int j = 0; j < 4; j++, k++)
        w = (w << 8) | (key[k % key.length] & 0xff);
      p[i] ^= w;
    }
    int[] lr = new int[2];
    for (int i = 0; i < 18; i += 2) {
      crypt(lr, p, s0, s1, s2, s3);
      p[i] = lr[0];
      p[i + 1] = lr[1];
    }
    for (int[] box : boxes)
      for (int i = 0; i < 256; i += 2) {
        crypt(lr, p, s0, s1, s2, s3);
        box[i] = lr[0];
        box[i + 1] = lr[1];
      }
  }

  /** Encrypts the 8-byte block in place. */
  static void process(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3)
  {
    int[] lr = new int[2];
    for (int i = 0; i < 8; i++)
      lr[i / 4] = (lr[i / 4] << 8) | (block[i] & 0xff);
    crypt(lr, p, s0, s1, s2, s3);
    for (int i = 0; i < 8; i++)
      block[i] = (byte) (lr[i / 4] >>> (24 - 8 * (i % 4)));
  }

  static void processBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) { process(block, p, s0, s1, s2, s3); }
}
