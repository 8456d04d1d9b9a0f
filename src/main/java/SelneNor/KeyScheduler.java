package SelneNor;

/**
 * The AES (Rijndael, FIPS 197) block function on 16-byte blocks, with 128, 192 or 256-bit keys.
 */
final class KeyScheduler
{
  private static final byte[] SBOX = new byte[256];
  private static final byte[] INV_SBOX = new byte[256];

  static {
    int p = 1, q = 1;
    do {
      p = p ^ ((p << 1) & 0xff) ^ ((p & 0x80) != 0 ? 0x1b : 0);
      q ^= q << 1;
      q ^= q << 2;
      q ^= q << 4;
      q &= 0xff;
      if ((q & 0x80) != 0)
        q ^= 0x09;
      int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4) ^ 0x63;
      SBOX[p] = (byte) x;
      INV_SBOX[x] = (byte) p;
    } while (p != 1);
    SBOX[0] = 0x63;
    INV_SBOX[0x63] = 0;
  }

  private KeyScheduler()
  {
  }

  private static int rotl8(int x, int s)
  {
    return ((x << s) | (x >> (8 - s))) & 0xff;
  }

  private static int xtime(int x)
  {
    return ((x << 1) ^ ((x & 0x80) != 0 ? 0x1b : 0)) & 0xff;
  }

  private static int mul(int a, int b)
  {
    int r = 0;
    for (; b != 0; b >>= 1, a = xtime(a))
      if ((b & 1) != 0)
        r ^= a;
    return r;
  }

  private static int subWord(int w)
  {
    return (SBOX[w >>> 24] & 0xff) << 24 | (SBOX[(w >>> 16) & 0xff] & 0xff) << 16
        | (SBOX[(w >>> 8) & 0xff] & 0xff) << 8 | (SBOX[w & 0xff] & 0xff);
  }

  /**
   * Expands the key into the encryption round keys and the decryption round keys (the same words,
   * last round first); returns the number of rounds.
   */
  static int expandKey(byte[] key, int[] encKeys, int[] decKeys)
  {
    int nk = key.length / 4;
    if (key.length != 16 && key.length != 24 && key.length != 32)
      throw new IllegalArgumentException("Invalid AES key length: " + key.length);
    int rounds = nk + 6;
    int total = 4 * (rounds + 1);
    int[] w = new int[total];
    for (int i = 0; i < nk; i++)
      w[i] = (key[4 * i] & 0xff) << 24 | (key[4 * i + 1] & 0xff) << 16 | (key[4 * i + 2] & 0xff) << 8 | (key[4 * i + 3] & 0xff);
    int rcon = 1;
    for (int i = nk; i < total; i++) {
      int t = w[i - 1];
      if (i % nk == 0) {
        t = subWord(t << 8 | t >>> 24) ^ (rcon << 24);
        rcon = xtime(rcon);
      } else if (nk > 6 && i % nk == 4) {
        t = subWord(t);
      }
      w[i] = w[i - nk] ^ t;
    }
    System.arraycopy(w, 0, encKeys, 0, total);
    for (int r = 0; r <= rounds; r++)
      System.arraycopy(w, (rounds - r) * 4, decKeys, r * 4, 4);
    return rounds;
  }

  private static void addRoundKey(byte[] s, int[] keys, int offset)
  {
    for (int c = 0; c < 4; c++) {
      int k = keys[offset + c];
      s[4 * c] ^= (byte) (k >>> 24);
      s[4 * c + 1] ^= (byte) (k >>> 16);
      s[4 * c + 2] ^= (byte) (k >>> 8);
      s[4 * c + 3] ^= (byte) k;
    }
  }

  /** Encrypts the 16-byte block in place with the encryption round keys. */
  static void encrypt(byte[] block, int[] keys, int rounds)
  {
    byte[] t = new byte[16];
    addRoundKey(block, keys, 0);
    for (int r = 1; r <= rounds; r++) {
      for (int i = 0; i < 16; i++)
        t[i] = SBOX[block[(i + 4 * (i % 4)) % 16] & 0xff];
      if (r < rounds)
        for (int c = 0; c < 4; c++) {
          int a0 = t[4 * c] & 0xff, a1 = t[4 * c + 1] & 0xff, a2 = t[4 * c + 2] & 0xff, a3 = t[4 * c + 3] & 0xff;
          block[4 * c] = (byte) (xtime(a0) ^ xtime(a1) ^ a1 ^ a2 ^ a3);
          block[4 * c + 1] = (byte) (a0 ^ xtime(a1) ^ xtime(a2) ^ a2 ^ a3);
          block[4 * c + 2] = (byte) (a0 ^ a1 ^ xtime(a2) ^ xtime(a3) ^ a3);
          block[4 * c + 3] = (byte) (xtime(a0) ^ a0 ^ a1 ^ a2 ^ xtime(a3));
        }
      else
        System.arraycopy(t, 0, block, 0, 16);
      addRoundKey(block, keys, 4 * r);
    }
  }

  /** Decrypts the 16-byte block in place with the decryption round keys. */
  static void decrypt(byte[] block, int[] keys, int rounds)
  {
    byte[] t = new byte[16];
    addRoundKey(block, keys, 0);
    for (int r = 1; r <= rounds; r++) {
      for (int i = 0; i < 16; i++)
        t[(i + 4 * (i % 4)) % 16] = INV_SBOX[block[i] & 0xff];
      System.arraycopy(t, 0, block, 0, 16);
      addRoundKey(block, keys, 4 * r);
      if (r < rounds)
        for (int c = 0; c < 4; c++) {
          int a0 = block[4 * c] & 0xff, a1 = block[4 * c + 1] & 0xff, a2 = block[4 * c + 2] & 0xff, a3 = block[4 * c + 3] & 0xff;
          block[4 * c] = (byte) (mul(a0, 14) ^ mul(a1, 11) ^ mul(a2, 13) ^ mul(a3, 9));
          block[4 * c + 1] = (byte) (mul(a0, 9) ^ mul(a1, 14) ^ mul(a2, 11) ^ mul(a3, 13));
          block[4 * c + 2] = (byte) (mul(a0, 13) ^ mul(a1, 9) ^ mul(a2, 14) ^ mul(a3, 11));
          block[4 * c + 3] = (byte) (mul(a0, 11) ^ mul(a1, 13) ^ mul(a2, 9) ^ mul(a3, 14));
        }
    }
  }

  static void processBlock(byte[] block, int[] keys, int rounds) { encrypt(block, keys, rounds); }
}
