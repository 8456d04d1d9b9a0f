package SelneNor;

/**
 * Twofish (Schneier et al., 1998) as a symmetric algorithm: keys of 128, 192 or 256 bits, 128-bit
 * block. The static part is the cipher itself: the key schedule and the block functions.
 */
public class TwofishCipher extends QbSessionBase
{
  private static final int[][] Q0_T = {
    {8, 1, 7, 13, 6, 15, 3, 2, 0, 11, 5, 9, 14, 12, 10, 4}, {14, 12, 11, 8, 1, 2, 3, 5, 15, 4, 10, 6, 7, 0, 9, 13},
    {11, 10, 5, 14, 6, 13, 9, 0, 12, 8, 15, 3, 2, 4, 7, 1}, {13, 7, 15, 4, 1, 2, 6, 14, 9, 11, 3, 0, 8, 5, 12, 10}};
  private static final int[][] Q1_T = {
    {2, 8, 11, 13, 15, 7, 6, 14, 3, 1, 9, 4, 0, 10, 12, 5}, {1, 14, 2, 11, 4, 12, 3, 7, 6, 13, 10, 5, 15, 9, 0, 8},
    {4, 12, 7, 5, 1, 6, 9, 10, 0, 14, 13, 8, 2, 11, 3, 15}, {11, 9, 5, 1, 12, 3, 13, 14, 6, 4, 7, 15, 2, 0, 8, 10}};
  private static final int[][] MDS = {{0x01, 0xef, 0x5b, 0x5b}, {0x5b, 0xef, 0xef, 0x01}, {0xef, 0x5b, 0x01, 0xef},
    {0xef, 0x01, 0xef, 0x5b}};
  private static final int[][] RS = {{0x01, 0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e},
    {0xa4, 0x56, 0x82, 0xf3, 0x1e, 0xc6, 0x68, 0xe5}, {0x02, 0xa1, 0xfc, 0xc1, 0x47, 0xae, 0x3d, 0x19},
    {0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e, 0x03}};
  private static final int[] Q0 = permutation(Q0_T);
  private static final int[] Q1 = permutation(Q1_T);

  public TwofishCipher()
  {
    keySizes = new KeySizeRange[] {new KeySizeRange(128, 256, 64)};
    ivSizes = new KeySizeRange[] {new KeySizeRange(128, 128, 0)};
    blockBits = 128;
    ivBits = 128;
    keyBits = 256;
  }

  @Override
  public CipherStream createEncryptor(byte[] key, byte[] iv) throws OAuthException
  {
    return new TwofishEncryptor(key, iv, mode, padding);
  }

  @Override
  public CipherStream createDecryptor(byte[] key, byte[] iv) throws OAuthException
  {
    return new TwofishDecryptor(key, iv, mode, padding);
  }

  private static int[] permutation(int[][] t)
  {
    int[] q = new int[256];
    for (int x = 0; x < 256; x++) {
      int a = x >>> 4, b = x & 15;
      for (int round = 0; round < 2; round++) {
        int a1 = a ^ b, b1 = (a ^ ((b >>> 1) | (b << 3)) ^ (8 * a)) & 15;
        a = t[2 * round][a1];
        b = t[2 * round + 1][b1];
      }
      q[x] = 16 * b + a;
    }
    return q;
  }

  private static int mul(int a, int b, int poly)
  {
    int r = 0;
    for (; b != 0; b >>>= 1) {
      if ((b & 1) != 0)
        r ^= a;
      a <<= 1;
      if ((a & 0x100) != 0)
        a ^= poly;
    }
    return r;
  }

  private static int b(int word, int i)
  {
    return (word >>> (8 * i)) & 0xff;
  }

  /** The function h: the word x through the q permutations keyed by the words l, then MDS. */
  private static int h(int x, int[] l)
  {
    int y0 = b(x, 0), y1 = b(x, 1), y2 = b(x, 2), y3 = b(x, 3);
    int k = l.length;
    if (k == 4) {
      y0 = Q1[y0] ^ b(l[3], 0);
      y1 = Q0[y1] ^ b(l[3], 1);
      y2 = Q0[y2] ^ b(l[3], 2);
      y3 = Q1[y3] ^ b(l[3], 3);
    }
    if (k >= 3) {
      y0 = Q1[y0] ^ b(l[2], 0);
      y1 = Q1[y1] ^ b(l[2], 1);
      y2 = Q0[y2] ^ b(l[2], 2);
      y3 = Q0[y3] ^ b(l[2], 3);
    }
    y0 = Q1[Q0[Q0[y0] ^ b(l[1], 0)] ^ b(l[0], 0)];
    y1 = Q0[Q0[Q1[y1] ^ b(l[1], 1)] ^ b(l[0], 1)];
    y2 = Q1[Q1[Q0[y2] ^ b(l[1], 2)] ^ b(l[0], 2)];
    y3 = Q0[Q1[Q1[y3] ^ b(l[1], 3)] ^ b(l[0], 3)];
    int[] y = {y0, y1, y2, y3};
    int z = 0;
    for (int i = 0; i < 4; i++) {
      int zi = 0;
      for (int j = 0; j < 4; j++)
        zi ^= mul(MDS[i][j], y[j], 0x169);
      z |= zi << (8 * i);
    }
    return z;
  }

  /**
   * Expands a key of up to 32 bytes (zero-padded to 16, 24 or 32) into the 40 round subkeys,
   * followed by the k words of the S vector that key the function g.
   */
  static int[] expandKey(byte[] key)
  {
    int n = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
    byte[] padded = new byte[n];
    System.arraycopy(key, 0, padded, 0, Math.min(key.length, n));
    int k = n / 8;
    int[] even = new int[k], odd = new int[k], s = new int[k];
    for (int i = 0; i < 2 * k; i++) {
      int w = (padded[4 * i] & 0xff) | (padded[4 * i + 1] & 0xff) << 8 | (padded[4 * i + 2] & 0xff) << 16
          | (padded[4 * i + 3] & 0xff) << 24;
      if (i % 2 == 0)
        even[i / 2] = w;
      else
        odd[i / 2] = w;
    }
    for (int i = 0; i < k; i++) {
      int w = 0;
      for (int r = 0; r < 4; r++) {
        int v = 0;
        for (int c = 0; c < 8; c++)
          v ^= mul(RS[r][c], padded[8 * i + c] & 0xff, 0x14d);
        w |= v << (8 * r);
      }
      s[k - 1 - i] = w;
    }
    int[] out = new int[40 + k];
    for (int i = 0; i < 20; i++) {
      int a = h(2 * i * 0x01010101, even);
      int bb = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd), 8);
      out[2 * i] = a + bb;
      out[2 * i + 1] = Integer.rotateLeft(a + 2 * bb, 9);
    }
    System.arraycopy(s, 0, out, 40, k);
    return out;
  }

  private static int g(int x, int[] s)
  {
    return h(x, s);
  }

  private static int[] words(byte[] block)
  {
    int[] w = new int[4];
    for (int i = 0; i < 4; i++)
      w[i] = (block[4 * i] & 0xff) | (block[4 * i + 1] & 0xff) << 8 | (block[4 * i + 2] & 0xff) << 16
          | (block[4 * i + 3] & 0xff) << 24;
    return w;
  }

  private static void store(byte[] block, int... w)
  {
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 4; j++)
        block[4 * i + j] = (byte) (w[i] >>> (8 * j));
  }

  private static int[] sVector(int[] keys)
  {
    int[] s = new int[keys.length - 40];
    System.arraycopy(keys, 40, s, 0, s.length);
    return s;
  }

  /** Encrypts the 16-byte block in place with the keys of expandKey. */
  static void encrypt(byte[] block, int[] keys)
  {
    int[] s = sVector(keys);
    int[] w = words(block);
    int x0 = w[0] ^ keys[0], x1 = w[1] ^ keys[1], x2 = w[2] ^ keys[2], x3 = w[3] ^ keys[3];
    for (int r = 0; r < 16; r += 2) {
      int t0 = g(x0, s), t1 = g(Integer.rotateLeft(x1, 8), s);
      x2 = Integer.rotateRight(x2 ^ (t0 + t1 + keys[2 * r + 8]), 1);
      x3 = Integer.rotateLeft(x3, 1) ^ (t0 + 2 * t1 + keys[2 * r + 9]);
      t0 = g(x2, s);
      t1 = g(Integer.rotateLeft(x3, 8), s);
      x0 = Integer.rotateRight(x0 ^ (t0 + t1 + keys[2 * r + 10]), 1);
      x1 = Integer.rotateLeft(x1, 1) ^ (t0 + 2 * t1 + keys[2 * r + 11]);
    }
    store(block, x2 ^ keys[4], x3 ^ keys[5], x0 ^ keys[6], x1 ^ keys[7]);
  }

  /** Decrypts the 16-byte block in place with the keys of expandKey. */
  static void decrypt(byte[] block, int[] keys)
  {
    int[] s = sVector(keys);
    int[] w = words(block);
    int x2 = w[0] ^ keys[4], x3 = w[1] ^ keys[5], x0 = w[2] ^ keys[6], x1 = w[3] ^ keys[7];
    for (int r = 14; r >= 0; r -= 2) {
      int t0 = g(x2, s), t1 = g(Integer.rotateLeft(x3, 8), s);
      x1 = Integer.rotateRight(x1 ^ (t0 + 2 * t1 + keys[2 * r + 11]), 1);
      x0 = Integer.rotateLeft(x0, 1) ^ (t0 + t1 + keys[2 * r + 10]);
      t0 = g(x0, s);
      t1 = g(Integer.rotateLeft(x1, 8), s);
      x3 = Integer.rotateRight(x3 ^ (t0 + 2 * t1 + keys[2 * r + 9]), 1);
      x2 = Integer.rotateLeft(x2, 1) ^ (t0 + t1 + keys[2 * r + 8]);
    }
    store(block, x0 ^ keys[0], x1 ^ keys[1], x2 ^ keys[2], x3 ^ keys[3]);
  }
}
