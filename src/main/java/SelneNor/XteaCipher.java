package SelneNor;

public class XteaCipher extends CipherSuite {

  private static int readWord(byte[] message, int offset) {
    int mask;
    int value = 0;

    // Bytes are sign-extended when shifted, so each mask keeps only that byte's eight bits. For
    // example, byte 0x80 adds 0x80000000 here, not 0xFFFFFF80 << 24.
    mask = message[offset] << 24;
    value |= (mask & 0xff000000);

    mask = message[offset + 1] << 16;
    value |= (mask & 0x00ff0000);

    mask = message[offset + 2] << 8;
    value |= (mask & 0x0000ff00);

    mask = message[offset + 3];
    value |= (mask & 0x000000ff);

    return value;
  }

  /**
   * Writes big-endian, the inverse of readWord.
   */
  private static void writeWord(int value, byte[] message, int offset) {
    message[offset] = (byte) (value >>> 24);
    message[offset + 1] = (byte) (value >>> 16);
    message[offset + 2] = (byte) (value >>> 8);
    message[offset + 3] = (byte) value;
  }

  // *** Encrypt/Decrypt Routines ********************************************

  // encipher - encrypts the message in place with key
  // only whole 4-byte words of the message are processed

  static void encipher(byte[] message, int[] key) {
    int n, rounds, delta = 0x9E3779B9, sum = 0, prev, next;
    int[] v;

    // copy message to int array

    v = new int[message.length >>> 2];
    for (int i = 0; i < v.length; i++)
      v[i] = readWord(message, i * 4);
    n = v.length;

    // determine how many rounds are required

    rounds = 52 / n + 6;

    // perform enciphering
    int j = 0;
    prev = v[n - 1];
    next = 0;
    while (rounds > 0) {
      sum += delta;
      int e = (sum >>> 2) & 3;
      for (j = 0; j < n - 1; j++) {
        next = v[j + 1];
        // Key indexes stay in 0..3, so key needs at least four ints.
        prev = v[j] += ((prev >>> 5 ^ next << 2) + (next >>> 3 ^ prev << 4))
            ^ ((sum ^ next) + (key[(j & 3) ^ e] ^ prev));
      }
      next = v[0];
      prev = v[n - 1] += ((prev >>> 5 ^ next << 2) + (next >>> 3 ^ prev << 4))
          ^ ((sum ^ next) + (key[(j & 3) ^ e] ^ prev));
      rounds--;
    }

    // copy enciphered bytes back to message

    for (int k = 0; k < v.length; k++)
      writeWord(v[k], message, k * 4);
  }

  // decipher - decrypts the message in place with key
  // only whole 4-byte words of the message are processed

  static void decipher(byte[] message, int[] key) {
    // Decipher must use the same round count as encipher, or the message will not be restored.
    int n, rounds, delta = 0x9E3779B9, sum, z, y;
    int[] v;

    // copy message to int array

    v = new int[message.length >>> 2];
    for (int i = 0; i < v.length; i++)
      v[i] = readWord(message, i * 4);
    n = v.length;

    // determine how many rounds are required

    rounds = 52 / n + 6;
    // sum wraps around the int range. Subtracting delta rounds times brings it back to exactly 0,
    // which ends the loop.
    sum = rounds * delta;
    y = v[0];

    // perform deciphering

    while (sum != 0) {
      int e = (sum >>> 2) & 3;
      int j = 0;
      for (j = n - 1; j > 0; j--) {
        z = v[j - 1];
        y = v[j] -= ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4))
            ^ ((sum ^ y) + (key[(j & 3) ^ e] ^ z));
      }
      z = v[n - 1];
      // After the inner loop j is 0, which mirrors j = n-1 at the same step in encipher.
      y = v[0] -= ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4))
          ^ ((sum ^ y) + (key[(j & 3) ^ e] ^ z));

      sum -= delta;
    }

    // copy deciphered bytes back to message

    for (int k = 0; k < v.length; k++)
      writeWord(v[k], message, k * 4);
  }

  /**
   * Reads the first 16 bytes as four big-endian words, so message needs at least 16 bytes.
   */
  static void setKey(byte[] message, int[] key) {
    for (int i = 0; i < 4; i++)
      key[i] = readWord(message, i * 4);
  }
}
