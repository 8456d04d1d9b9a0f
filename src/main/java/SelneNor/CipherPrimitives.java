package SelneNor;

/**
 * The XTEA block function (Needham and Wheeler) on 8-byte blocks with a 128-bit key; the round
 * count counts Feistel rounds (64 for the usual 32 cycles). Flags: 0 reads the words big-endian,
 * 1 little-endian.
 */
final class CipherPrimitives
{
  private static final int DELTA = 0x9E3779B9;

  private CipherPrimitives()
  {
  }

  static void bytesToWords(byte[] key, int[] words)
  {
    for (int i = 0; i < 4; i++)
      words[i] = (key[4 * i] & 0xff) << 24 | (key[4 * i + 1] & 0xff) << 16 | (key[4 * i + 2] & 0xff) << 8 | (key[4 * i + 3] & 0xff);
  }

  private static int word(byte[] b, int o, boolean little)
  {
    return little ? (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24
        : (b[o] & 0xff) << 24 | (b[o + 1] & 0xff) << 16 | (b[o + 2] & 0xff) << 8 | (b[o + 3] & 0xff);
  }

  private static void put(byte[] b, int o, int v, boolean little)
  {
    for (int i = 0; i < 4; i++)
      b[o + i] = (byte) (little ? v >>> (8 * i) : v >>> (24 - 8 * i));
  }

  static void processBlock(byte[] block, int[] k, int rounds, int flags)
  {
    boolean little = (flags & 1) != 0;
    int v0 = word(block, 0, little), v1 = word(block, 4, little), sum = 0;
    for (int n = rounds / 2; n > 0; n--) {
      v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
      sum += DELTA;
      v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
    }
    put(block, 0, v0, little);
    put(block, 4, v1, little);
  }

  static void decryptBlock(byte[] block, int[] k, int rounds, int flags)
  {
    boolean little = (flags & 1) != 0;
    int v0 = word(block, 0, little), v1 = word(block, 4, little), sum = DELTA * (rounds / 2);
    for (int n = rounds / 2; n > 0; n--) {
      v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
      sum -= DELTA;
      v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
    }
    put(block, 0, v0, little);
    put(block, 4, v1, little);
  }
}
