package SelneNor;

/**
 * The Twofish block function (Schneier et al.) on 16-byte blocks with 128, 192 or 256-bit keys:
 * 40 round subkeys, and the key-dependent S-boxes merged with the MDS matrix into 4 x 256 words.
 */
final class BlockCipherCore
{
  private static final int[][] Q0T = { { 8, 1, 7, 13, 6, 15, 3, 2, 0, 11, 5, 9, 14, 12, 10, 4 },
      { 14, 12, 11, 8, 1, 2, 3, 5, 15, 4, 10, 6, 7, 0, 9, 13 }, { 11, 10, 5, 14, 6, 13, 9, 0, 12, 8, 15, 3, 2, 4, 7, 1 },
      { 13, 7, 15, 4, 1, 2, 6, 14, 9, 11, 3, 0, 8, 5, 12, 10 } };
  private static final int[][] Q1T = { { 2, 8, 11, 13, 15, 7, 6, 14, 3, 1, 9, 4, 0, 10, 12, 5 },
      { 1, 14, 2, 11, 4, 12, 3, 7, 6, 13, 10, 5, 15, 9, 0, 8 }, { 4, 12, 7, 5, 1, 6, 9, 10, 0, 14, 13, 8, 2, 11, 3, 15 },
      { 11, 9, 5, 1, 12, 3, 13, 14, 6, 4, 7, 15, 2, 0, 8, 10 } };
  private static final int[] Q0 = permutation(Q0T), Q1 = permutation(Q1T);
  private static final int[][] MDS = { { 0x01, 0xEF, 0x5B, 0x5B }, { 0x5B, 0xEF, 0xEF, 0x01 }, { 0xEF, 0x5B, 0x01, 0xEF }, { 0xEF, 0x01, 0xEF, 0x5B } };
  private static final int[][] RS = { { 0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E }, { 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5 },
      { 0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19 }, { 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03 } };

  private BlockCipherCore()
  {
  }

  private static int[] permutation(int[][] t)
  {
    int[] q = new int[256];
    for (int x = 0; x < 256; x++) {
      int a = x >> 4, b = x & 15;
      for (int r = 0; r < 2; r++) {
        int a1 = a ^ b, b1 = (a ^ ((b >> 1) | (b << 3)) ^ (8 * a)) & 15;
        a = t[2 * r][a1];
        b = t[2 * r + 1][b1];
      }
      q[x] = 16 * b + a;
    }
    return q;
  }

  private static int gfMul(int a, int b, int poly)
  {
    int r = 0;
    for (; b != 0; b >>= 1) {
      if ((b & 1) != 0)
        r ^= a;
      a <<= 1;
      if ((a & 0x100) != 0)
        a ^= poly;
    }
    return r;
  }

  /** The S-box byte i of x under the key words (before the MDS matrix). */
  private static int sbox(int i, int x, int[] l, int k)
  {
    int[][] order = { { 1, 0, 0 }, { 0, 0, 1 }, { 1, 1, 0 }, { 0, 1, 1 } };
    int[] k4 = { 1, 0, 0, 1 }, k3 = { 1, 1, 0, 0 };
    if (k == 4)
      x = (k4[i] == 1 ? Q1[x] : Q0[x]) ^ (l[3] >>> (8 * i)) & 0xff;
    if (k >= 3)
      x = (k3[i] == 1 ? Q1[x] : Q0[x]) ^ (l[2] >>> (8 * i)) & 0xff;
    x = (order[i][2] == 1 ? Q1[x] : Q0[x]) ^ (l[1] >>> (8 * i)) & 0xff;
    x = (order[i][1] == 1 ? Q1[x] : Q0[x]) ^ (l[0] >>> (8 * i)) & 0xff;
    return order[i][0] == 1 ? Q1[x] : Q0[x];
  }

  private static int mds(int i, int y)
  {
    return gfMul(MDS[0][i], y, 0x169) | gfMul(MDS[1][i], y, 0x169) << 8 | gfMul(MDS[2][i], y, 0x169) << 16 | gfMul(MDS[3][i], y, 0x169) << 24;
  }

  private static int h(int x, int[] l, int k)
  {
    int r = 0;
    for (int i = 0; i < 4; i++)
      r ^= mds(i, sbox(i, (x >>> (8 * i)) & 0xff, l, k));
    return r;
  }

  /** Expands a key of up to 32 bytes into the 40 subkeys and the 1024 S-box words. */
  static void expandKey(byte[] key, int[] subKeys, int[] sBox)
  {
    int len = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
    byte[] m = new byte[len];
    System.arraycopy(key, 0, m, 0, key.length);
    int k = len / 8;
    int[] even = new int[k], odd = new int[k], s = new int[k];
    for (int i = 0; i < k; i++) {
      even[i] = word(m, 8 * i);
      odd[i] = word(m, 8 * i + 4);
      int w = 0;
      for (int row = 0; row < 4; row++) {
        int v = 0;
        for (int c = 0; c < 8; c++)
          v ^= gfMul(RS[row][c], m[8 * i + c] & 0xff, 0x14D);
        w |= v << (8 * row);
      }
      s[k - 1 - i] = w;
    }
    for (int i = 0; i < 20; i++) {
      int a = h(2 * i * 0x01010101, even, k);
      int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd, k), 8);
      subKeys[2 * i] = a + b;
      subKeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
    }
    for (int i = 0; i < 4; i++)
      for (int x = 0; x < 256; x++)
        sBox[256 * i + x] = mds(i, sbox(i, x, s, k));
  }

  private static int word(byte[] b, int o)
  {
    return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
  }

  private static int g(int x, int[] sBox)
  {
    return sBox[x & 0xff] ^ sBox[256 + ((x >>> 8) & 0xff)] ^ sBox[512 + ((x >>> 16) & 0xff)] ^ sBox[768 + (x >>> 24)];
  }

  /** Encrypts the 16-byte block in place. */
  static void processBlock(byte[] block, int[] subKeys, int[] sBox)
  {
    int[] r = new int[4];
    for (int i = 0; i < 4; i++)
      r[i] = word(block, 4 * i) ^ subKeys[i];
    for (int round = 0; round < 16; round++) {
      int t0 = g(r[0], sBox), t1 = g(Integer.rotateLeft(r[1], 8), sBox);
      int f0 = t0 + t1 + subKeys[2 * round + 8], f1 = t0 + 2 * t1 + subKeys[2 * round + 9];
      int n2 = Integer.rotateRight(r[2] ^ f0, 1), n3 = Integer.rotateLeft(r[3], 1) ^ f1;
      r[2] = r[0];
      r[3] = r[1];
      r[0] = n2;
      r[1] = n3;
    }
    for (int i = 0; i < 4; i++) {
      int c = r[(i + 2) & 3] ^ subKeys[i + 4];
      for (int b = 0; b < 4; b++)
        block[4 * i + b] = (byte) (c >>> (8 * b));
    }
  }
}
