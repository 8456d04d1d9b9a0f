/*
 * Runs one 8-byte block in place through three keyed DesEngine passes: encrypt with key1, decrypt
 * with key2, encrypt with key3. Decryption undoes this by reversing both the key order and each
 * pass's direction. Each method packs the eight bytes into two ints, transforms them, and unpacks
 * them into the same array.
 */
package SelneNor;

public class Block64Cipher extends AesCipherSpec
{
  static void encryptBlock(byte[] data, int[] key1, int[] key2, int[] key3)
  {
    int[] sx = new int[2];
    int index = 0;
    for (int i = 0; i < 2; i++) {
      // Bytes are read little-endian: data[0] is the low byte of sx[0] and data[7] is the high
      // byte of sx[1]. The masks keep negative bytes from sign-extending into higher bits.
      sx[i] = (data[(index++)] & 0xFF);
      sx[i] |= data[(index++)] << 8 & 0xFF00;
      sx[i] |= data[(index++)] << 16 & 0xFF0000;
      sx[i] |= data[(index++)] << 24 & 0xFF000000;
    }
    DesEngine.encrypt(sx, key1);
    DesEngine.decrypt(sx, key2);
    DesEngine.encrypt(sx, key3);

    index = 0;
    for (int i = 0; i < 2; i++) {
      data[(index++)] = ((byte)sx[i]);
      data[(index++)] = ((byte)(sx[i] >>> 8));
      data[(index++)] = ((byte)(sx[i] >>> 16));
      data[(index++)] = ((byte)(sx[i] >>> 24));
    }
  }

  static void decryptBlock(byte[] data, int[] key1, int[] key2, int[] key3)
  {
    int[] sx = new int[2];
    int index = 0;
    for (int i = 0; i < 2; i++) {
      sx[i] = (data[(index++)] & 0xFF);
      sx[i] |= data[(index++)] << 8 & 0xFF00;
      sx[i] |= data[(index++)] << 16 & 0xFF0000;
      sx[i] |= data[(index++)] << 24 & 0xFF000000;
    }
    // Exact mirror of encryptBlock: key3's pass is undone first and key1's last, so these three
    // calls must stay in this order.
    DesEngine.decrypt(sx, key3);
    DesEngine.encrypt(sx, key2);
    DesEngine.decrypt(sx, key1);

    index = 0;
    for (int i = 0; i < 2; i++) {
      data[(index++)] = ((byte)sx[i]);
      data[(index++)] = ((byte)(sx[i] >>> 8));
      data[(index++)] = ((byte)(sx[i] >>> 16));
      data[(index++)] = ((byte)(sx[i] >>> 24));
    }
  }
}
