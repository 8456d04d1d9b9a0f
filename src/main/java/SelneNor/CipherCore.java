package SelneNor;

/**
 * The TEA block function (Wheeler and Needham) on 8-byte blocks with a 128-bit key, big-endian
 * words; the round count counts Feistel rounds (64 for the usual 32 cycles).
 */
final class CipherCore
{
  private static final int DELTA = 0x9E3779B9;

  private CipherCore()
  {
  }

  /** Reads the 16 key bytes as four words. */
  static void unpackKey(byte[] key, int[] words)
  {
    for (int i = 0; i < 4; i++)
      words[i] = (key[4 * i] & 0xff) << 24 | (key[4 * i + 1] & 0xff) << 16 | (key[4 * i + 2] & 0xff) << 8 | (key[4 * i + 3] & 0xff);
  }

  static void expandKey(byte[] key, int[] words) { unpackKey(key, words); }

  private static int word(byte[] b, int o)
  {
    return (b[o] & 0xff) << 24 | (b[o + 1] & 0xff) << 16 | (b[o + 2] & 0xff) << 8 | (b[o + 3] & 0xff);
  }

  private static void put(byte[] b, int o, int v)
  {
    b[o] = (byte) (v >>> 24);
    b[o + 1] = (byte) (v >>> 16);
    b[o + 2] = (byte) (v >>> 8);
    b[o + 3] = (byte) v;
  }

  static void encryptRounds(byte[] block, int[] k, int rounds)
  {
    int y = word(block, 0), z = word(block, 4), sum = 0;
    for (int n = rounds / 2; n > 0; n--) {
      sum += DELTA;
      y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
      z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
    }
    put(block, 0, y);
    put(block, 4, z);
  }

  static void decryptRounds(byte[] block, int[] k, int rounds)
  {
    int y = word(block, 0), z = word(block, 4), sum = DELTA * (rounds / 2);
    for (int n = rounds / 2; n > 0; n--) {
      z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
      y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
      sum -= DELTA;
    }
    put(block, 0, y);
    put(block, 4, z);
  }

  static void process(byte[] block, int[] k, int rounds) { encryptRounds(block, k, rounds); }
}
