package SelneNor;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * The CAST-128 (CAST5, RFC 2144) algorithm: 40 to 128-bit keys, 64-bit blocks. Its core works
 * over 8-byte blocks on the S-boxes and round functions of Bouncy Castle's CAST5Engine: setupKey
 * fills the 16 masking subkeys (keyWords) and rotation subkeys (keyBytes) and gives the number of
 * rounds; encrypt and decrypt work on a block in place.
 */
class KeySchedule extends QbSessionBase
{
  KeySchedule()
  {
    keySizes = new KeySizeRange[] { new KeySizeRange(40, 128, 8) };
    ivSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    blockBits = 64;
    ivBits = 64;
    keyBits = 128;
  }

  @Override
  public CipherStream createEncryptor(byte[] key, byte[] iv) throws OAuthException
  {
    return new CipherStream3(key, iv, mode, padding);
  }

  @Override
  public CipherStream createDecryptor(byte[] key, byte[] iv) throws OAuthException
  {
    return new BlockCipherState(key, iv, mode, padding);
  }

  static int setupKey(byte[] key, int[] keyWords, byte[] keyBytes) { return Core.setupKey(key, keyWords, keyBytes); }

  static int expandKey(byte[] key, int[] keyWords, byte[] keyBytes) { return Core.setupKey(key, keyWords, keyBytes); }

  static void encrypt(byte[] block, int[] keyWords, byte[] keyBytes, int rounds) { Core.encrypt(block, keyWords, keyBytes, rounds); }

  static void transformBlock(byte[] block, int[] keyWords, byte[] keyBytes, int rounds) { Core.encrypt(block, keyWords, keyBytes, rounds); }

  static void decrypt(byte[] block, int[] keyWords, byte[] keyBytes, int rounds) { Core.decrypt(block, keyWords, keyBytes, rounds); }

  private static class Core extends CAST5Engine
  {
  private static final Core ROUNDS = new Core();

  /** Expands a key of 5 to 16 bytes; returns the rounds, 12 for keys of up to 80 bits, else 16. */
  static int setupKey(byte[] key, int[] keyWords, byte[] keyBytes)
  {
    Core schedule = new Core();
    schedule.setKey(key);
    for (int i = 0; i < MAX_ROUNDS; i++) {
      keyWords[i] = schedule._Km[i + 1];
      keyBytes[i] = (byte) schedule._Kr[i + 1];
    }
    return key.length <= 10 ? RED_ROUNDS : MAX_ROUNDS;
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
}
