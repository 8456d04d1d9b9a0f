package SelneNor;

/**
 * RIPEMD-160 (Dobbertin, Bosselaers, Preneel, 1996): 160-bit hash, two parallel lines of five
 * rounds over 512-bit little-endian blocks.
 */
public class Ripemd160Digest extends Digest {
  private static final int[] RL = {
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 11, 8,
    3, 10, 14, 4, 9, 15, 8, 1, 2, 7, 0, 6, 13, 11, 5, 12, 1, 9, 11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 14, 5, 6, 2,
    4, 0, 5, 9, 7, 12, 2, 10, 14, 1, 3, 8, 11, 6, 15, 13};
  private static final int[] RR = {
    5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3, 12, 6, 11, 3, 7, 0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 1, 2,
    15, 5, 1, 3, 7, 14, 6, 9, 11, 8, 12, 2, 10, 0, 4, 13, 8, 6, 4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 9, 7, 10, 14,
    12, 15, 10, 4, 1, 5, 8, 7, 6, 2, 13, 14, 0, 3, 9, 11};
  private static final int[] SL = {
    11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8, 7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 13, 12,
    11, 13, 6, 7, 14, 9, 13, 15, 14, 8, 13, 6, 5, 12, 7, 5, 11, 12, 14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 8, 6, 5, 12,
    9, 15, 5, 11, 6, 8, 13, 12, 5, 12, 13, 14, 11, 8, 5, 6};
  private static final int[] SR = {
    8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 8, 11, 14, 14, 12, 6, 9, 13, 15, 7, 12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 13, 11,
    9, 7, 15, 11, 8, 6, 6, 14, 12, 13, 5, 14, 13, 13, 7, 5, 15, 5, 8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 12, 5, 15, 8,
    8, 5, 12, 9, 12, 5, 14, 6, 8, 13, 6, 5, 15, 13, 11, 11};
  private static final int[] KL = {0, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xa953fd4e};
  private static final int[] KR = {0x50a28be6, 0x5c4dd124, 0x6d703ef3, 0x7a6d76e9, 0};

  private final int[] h = new int[5];
  private final int[] x = new int[16];
  private final byte[] block = new byte[64];
  private int blockLength;
  private long byteCount;

  public Ripemd160Digest() {
    bufferedCount = 160;
    reset();
  }

  @Override
  public void reset() {
    h[0] = 0x67452301;
    h[1] = 0xefcdab89;
    h[2] = 0x98badcfe;
    h[3] = 0x10325476;
    h[4] = 0xc3d2e1f0;
    blockLength = 0;
    byteCount = 0;
  }

  @Override
  protected void update(byte[] data, int offset, int length) {
    while (length > 0) {
      int n = Math.min(length, 64 - blockLength);
      System.arraycopy(data, offset, block, blockLength, n);
      offset += n;
      length -= n;
      blockLength += n;
      byteCount += n;
      if (blockLength == 64)
        processBlock();
    }
  }

  @Override
  protected byte[] doFinal() {
    long bits = byteCount << 3;
    block[blockLength++] = (byte) 0x80;
    if (blockLength > 56) {
      while (blockLength < 64)
        block[blockLength++] = 0;
      processBlock();
    }
    while (blockLength < 56)
      block[blockLength++] = 0;
    for (int i = 0; i < 8; i++)
      block[blockLength++] = (byte) (bits >>> (8 * i));
    processBlock();
    byte[] out = new byte[20];
    for (int i = 0; i < 20; i++)
      out[i] = (byte) (h[i >>> 2] >>> (8 * (i & 3)));
    reset();
    return out;
  }

  private static int f(int j, int x, int y, int z) {
    switch (j >> 4) {
      case 0: return x ^ y ^ z;
      case 1: return (x & y) | (~x & z);
      case 2: return (x | ~y) ^ z;
      case 3: return (x & z) | (y & ~z);
      default: return x ^ (y | ~z);
    }
  }

  private void processBlock() {
    for (int i = 0; i < 16; i++)
      x[i] = (block[i * 4] & 0xff) | (block[i * 4 + 1] & 0xff) << 8 | (block[i * 4 + 2] & 0xff) << 16
          | (block[i * 4 + 3] & 0xff) << 24;
    int al = h[0], bl = h[1], cl = h[2], dl = h[3], el = h[4];
    int ar = al, br = bl, cr = cl, dr = dl, er = el;
    for (int j = 0; j < 80; j++) {
      int t = Integer.rotateLeft(al + f(j, bl, cl, dl) + x[RL[j]] + KL[j >> 4], SL[j]) + el;
      al = el;
      el = dl;
      dl = Integer.rotateLeft(cl, 10);
      cl = bl;
      bl = t;
      t = Integer.rotateLeft(ar + f(79 - j, br, cr, dr) + x[RR[j]] + KR[j >> 4], SR[j]) + er;
      ar = er;
      er = dr;
      dr = Integer.rotateLeft(cr, 10);
      cr = br;
      br = t;
    }
    int t = h[1] + cl + dr;
    h[1] = h[2] + dl + er;
    h[2] = h[3] + el + ar;
    h[3] = h[4] + al + br;
    h[4] = h[0] + bl + cr;
    h[0] = t;
    blockLength = 0;
  }
}
