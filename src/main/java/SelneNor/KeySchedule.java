package SelneNor;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (CAST5, RFC 2144) over 8-byte blocks, on the S-boxes and round functions of Bouncy
 * Castle's CAST5Engine: setupKey fills the 16 masking subkeys (keyWords) and rotation subkeys
 * (keyBytes) and gives the number of rounds; encrypt and decrypt work on a block in place.
 */
class KeySchedule extends CAST5Engine
{
  private static final KeySchedule ROUNDS = new KeySchedule();

  /** Expands a key of 5 to 16 bytes; returns the rounds, 12 for keys of up to 80 bits, else 16. */
  static int setupKey(byte[] key, int[] keyWords, byte[] keyBytes)
  {
    KeySchedule schedule = new KeySchedule();
    schedule.setKey(key);
    for (int i = 0; i < MAX_ROUNDS; i++) {
      keyWords[i] = schedule._Km[i + 1];
      keyBytes[i] = (byte) schedule._Kr[i + 1];
    }
    return key.length <= 10 ? RED_ROUNDS : MAX_ROUNDS;
  }

  static int expandKey(byte[] key, int[] keyWords, byte[] keyBytes)
  {
    return setupKey(key, keyWords, keyBytes);
  }

  static void encrypt(byte[] block, int[] keyWords, byte[] keyBytes, int rounds)
  {
    int left = ROUNDS.BytesTo32bits(block, 0);
    int right = ROUNDS.BytesTo32bits(block, 4);
    for (int i = 0; i < rounds; i++) {
      int previous = right;
      right = left ^ round(i, right, keyWords[i], keyBytes[i] & 0x1f);
      left = previous;
    }
    ROUNDS.Bits32ToBytes(right, block, 0);
    ROUNDS.Bits32ToBytes(left, block, 4);
  }

  static void transformBlock(byte[] block, int[] keyWords, byte[] keyBytes, int rounds)
  {
    encrypt(block, keyWords, keyBytes, rounds);
  }

  static void decrypt(byte[] block, int[] keyWords, byte[] keyBytes, int rounds)
  {
    int left = ROUNDS.BytesTo32bits(block, 0);
    int right = ROUNDS.BytesTo32bits(block, 4);
    for (int i = rounds - 1; i >= 0; i--) {
      int previous = right;
      right = left ^ round(i, right, keyWords[i], keyBytes[i] & 0x1f);
      left = previous;
    }
    ROUNDS.Bits32ToBytes(right, block, 0);
    ROUNDS.Bits32ToBytes(left, block, 4);
  }

  /** Rounds 1, 4, 7, ... use f1, rounds 2, 5, 8, ... f2 and rounds 3, 6, 9, ... f3 (counting from 1). */
  private static int round(int index, int data, int maskKey, int rotateKey)
  {
    switch (index % 3) {
      case 0:
        return ROUNDS.F1(data, maskKey, rotateKey);
      case 1:
        return ROUNDS.F2(data, maskKey, rotateKey);
      default:
        return ROUNDS.F3(data, maskKey, rotateKey);
    }
  }
}
