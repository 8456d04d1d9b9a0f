/*
 * Computes a 16-byte digest using the MD4 round structure over 64-byte blocks. update gathers
 * input into buffer2 and calls processBlock on each full block; doFinal appends the 0x80 marker,
 * zero padding and the 64-bit little-endian bit count, compresses the last block and emits the
 * four state words. processBlock decodes the block into sixteen words, runs three rounds of
 * sixteen steps and adds the results into state. Buffer, counters and state belong to the
 * instance, so each object hashes one message at a time.
 */
package SelneNor;

public class Md5Digest3 extends Digest {
       

  /**
   * ROUND1_SHIFT_0 to ROUND1_SHIFT_3 are the left-rotation counts processBlock gives the a, d, c
   * and b steps of round one, repeating that cycle four times.
   */
  private static final int ROUND1_SHIFT_0 = 3;
  private static final int ROUND1_SHIFT_1 = 7;
  private static final int ROUND1_SHIFT_2 = 11;
  private static final int ROUND1_SHIFT_3 = 19;
  private static final int ROUND1_SHIFT_4 = 29;
  private static final int ROUND1_SHIFT_5 = 25;
  private static final int ROUND1_SHIFT_6 = 21;
  private static final int ROUND1_SHIFT_7 = 13;

  /**
   * Rotation counts for the a, d, c, b steps of round two, used in the same repeating cycle.
   */
  private static final int ROUND2_SHIFT_0 = 3;
  private static final int ROUND2_SHIFT_1 = 5;
  private static final int ROUND2_SHIFT_2 = 9;
  private static final int ROUND2_SHIFT_3 = 13;
  private static final int ROUND2_SHIFT_4 = 29;
  private static final int ROUND2_SHIFT_5 = 27;
  private static final int ROUND2_SHIFT_6 = 23;
  private static final int ROUND2_SHIFT_7 = 19;

  /**
   * Rotation counts for the a, d, c, b steps of round three, used in the same repeating cycle.
   */
  private static final int ROUND3_SHIFT_0 = 3;
  private static final int ROUND3_SHIFT_1 = 9;
  private static final int ROUND3_SHIFT_2 = 11;
  private static final int ROUND3_SHIFT_3 = 15;
  private static final int ROUND3_SHIFT_4 = 29;
  private static final int ROUND3_SHIFT_5 = 23;
  private static final int ROUND3_SHIFT_6 = 21;
  private static final int ROUND3_SHIFT_7 = 17;

  /**
   * Chaining value of four 32-bit words; each block's result is added into it, and doFinal
   * serializes it as the digest.
   */
  private int[] state = new int[4];

  /**
   * Holds bytes not yet compressed; it is full at 64, when processBlock runs.
   */
  private byte[] buffer2 = new byte[64];
  /**
   * Scratch space for the sixteen little-endian words of the current block.
   */
  private int[] words = new int[16];

  /**
   * Count of pending bytes in buffer2, from 0 to 64; processBlock sets it back to 0.
   */
  private int bufferLength = 0;
  /**
   * Total bytes fed in; doFinal turns it into a bit count for the length field.
   */
  private long byteCount = 0L;

  public Md5Digest3() {
    bufferedCount = 128;
    reset();
  }

  @Override
  public void reset() {
    bufferLength = 0;
    byteCount = 0;
    // The fixed starting chaining words; reset puts them back so a new message starts from the
    // same state.
    state[0] = 0x67452301;  
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
  }

  @Override
  protected void update(byte[] data, int srcIndex, int length) {
    // Copies at most the space left in the block on each pass; with 60 bytes pending and 10
    // arriving, 4 bytes complete a block and the other 6 start the next one.
    while (length > 0) {
      int copyLen = Math.min(length, 64 - bufferLength);
      System.arraycopy(data, srcIndex, buffer2, bufferLength, copyLen);
      length -= copyLen;
      srcIndex += copyLen;

      byteCount += copyLen;
      bufferLength += copyLen;
      // Compressing a full block at once keeps bufferLength below 64 between calls, which doFinal
      // relies on when it appends the marker byte.
      if (bufferLength == 64) {
        processBlock();
      }
    }
  }

  @Override
  protected byte[] doFinal() {
    // Add the terminating 1 bit, which is the first bit of an extra byte containing only padding
    buffer2[bufferLength++] = (byte) 0x80;
    // Process more if we don't have enough for a whole block
    if (bufferLength > 56) {
      // The last eight bytes of a block carry the length, so a marker that lands past offset 56
      // forces an extra block. With 60 message bytes the marker makes 61, the block is zero-filled
      // to 64 and compressed, and the length goes into a block of its own; 55 bytes reach exactly
      // 56 and fit.
      while (bufferLength < 64) {
        buffer2[bufferLength] = 0;
        bufferLength++;
      }

      // processBlock resets bufferLength to 0, so the zero fill below starts a fresh block.
      processBlock();
    }

    // Fill the rest of the block with zeros
    while (bufferLength < 56) {
      buffer2[bufferLength] = 0;
      bufferLength++;
    }

    // Append the length
    byteCount *= 8;
    // This loop always runs twice, 56 to 60 and 60 to 64, writing the bit count least significant
    // byte first; 3 input bytes give 24 bits, so byte 56 is 0x18 and bytes 57 to 63 are zero.
    while (bufferLength < 64) {
      buffer2[bufferLength++] = (byte) (byteCount & 0xff);
      buffer2[bufferLength++] = (byte) (byteCount >>> 8);
      buffer2[bufferLength++] = (byte) (byteCount >>> 16);
      buffer2[bufferLength++] = (byte) (byteCount >>> 24);
      // Moves the high 32 bits down for the second pass, leaving the counter at zero afterwards.
      byteCount = byteCount >>> 32;
    }

    // Process the block
    processBlock();

    // Return the digest array
    buffer = new byte[16];
    int bufferOffset = 0;
    // Each state word is written little-endian, so 0x67452301 comes out as the bytes 01 23 45 67.
    for (int i = 0; i < 4; i++) {
      buffer[bufferOffset++] = (byte) (state[i] & 0xff);
      buffer[bufferOffset++] = (byte) (state[i] >>> 8);
      buffer[bufferOffset++] = (byte) (state[i] >>> 16);
      buffer[bufferOffset++] = (byte) (state[i] >>> 24);
      // Clearing the state means another message can only be hashed after reset restores the
      // starting words.
      state[i] = 0;
    }

    return buffer;
  }

  private void processBlock() {
    // Save the state
    int a = state[0];
    int b = state[1];
    int c = state[2];
    int d = state[3];

    int bufferOffset;
    // Load the bytes into the data array - little endian assumed
    bufferOffset = 0;
    for (int j = 0; j < 16; j++) {
      // Masking each shifted byte drops the sign extension of Java's signed bytes; bytes 01 02 03
      // 04 become the word 0x04030201.
      words[j] = (buffer2[bufferOffset++] << 0) & 0xff
        | (buffer2[bufferOffset++] << 8) & 0xff00
        | (buffer2[bufferOffset++] << 16) & 0xff0000
        | (buffer2[bufferOffset++] << 24) & 0xff000000;
    }

    // Round 1 - f = (B & C) | (~B & D)
    a += ((b & c) | (~b & d))
      + words[0];
    // Shifting left by s and unsigned right by 32 - s rotates the 32-bit word; int addition wraps
    // modulo 2^32, which the round arithmetic needs.
    a = (a << ROUND1_SHIFT_0) | (a >>> (32 - ROUND1_SHIFT_0));
    d += ((a & b) | (~a & c))
      + words[1];
    d = (d << ROUND1_SHIFT_1) | (d >>> (32 - ROUND1_SHIFT_1));
    c += ((d & a) | (~d & b))
      + words[2];
    c = (c << ROUND1_SHIFT_2) | (c >>> (32 - ROUND1_SHIFT_2));
    b += ((c & d) | (~c & a))
      + words[3];
    b = (b << ROUND1_SHIFT_3) | (b >>> (32 - ROUND1_SHIFT_3));
    a += ((b & c) | (~b & d))
      + words[4];
    a = (a << ROUND1_SHIFT_0) | (a >>> (32 - ROUND1_SHIFT_0));
    d += ((a & b) | (~a & c))
      + words[5];
    d = (d << ROUND1_SHIFT_1) | (d >>> (32 - ROUND1_SHIFT_1));
    c += ((d & a) | (~d & b))
      + words[6];
    c = (c << ROUND1_SHIFT_2) | (c >>> (32 - ROUND1_SHIFT_2));
    b += ((c & d) | (~c & a))
      + words[7];
    b = (b << ROUND1_SHIFT_3) | (b >>> (32 - ROUND1_SHIFT_3));
    a += ((b & c) | (~b & d))
      + words[8];
    a = (a << ROUND1_SHIFT_0) | (a >>> (32 - ROUND1_SHIFT_0));
    d += ((a & b) | (~a & c))
      + words[9];
    d = (d << ROUND1_SHIFT_1) | (d >>> (32 - ROUND1_SHIFT_1));
    c += ((d & a) | (~d & b))
      + words[10];
    c = (c << ROUND1_SHIFT_2) | (c >>> (32 - ROUND1_SHIFT_2));
    b += ((c & d) | (~c & a))
      + words[11];
    b = (b << ROUND1_SHIFT_3) | (b >>> (32 - ROUND1_SHIFT_3));
    a += ((b & c) | (~b & d))
      + words[12];
    a = (a << ROUND1_SHIFT_0) | (a >>> (32 - ROUND1_SHIFT_0));
    d += ((a & b) | (~a & c))
      + words[13];
    d = (d << ROUND1_SHIFT_1) | (d >>> (32 - ROUND1_SHIFT_1));
    c += ((d & a) | (~d & b))
      + words[14];
    c = (c << ROUND1_SHIFT_2) | (c >>> (32 - ROUND1_SHIFT_2));
    b += ((c & d) | (~c & a))
      + words[15];
    b = (b << ROUND1_SHIFT_3) | (b >>> (32 - ROUND1_SHIFT_3));

    // Round 2 - g = (B & C) | (B & D) | (C & D)
    a += ((b & c) | (b & d) | (c & d))
      + words[0]
      + 0x5a827999;
    // Round two takes the majority of its three inputs, adds 0x5a827999 and reads the words
    // column-wise: 0, 4, 8, 12, then 1, 5, 9, 13 and so on.
    a = (a << ROUND2_SHIFT_0) | (a >>> (32 - ROUND2_SHIFT_0));
    d += ((a & b) | (a & c) | (b & c))
      + words[4]
      + 0x5a827999;
    d = (d << ROUND2_SHIFT_1) | (d >>> (32 - ROUND2_SHIFT_1));
    c += ((d & a) | (d & b) | (a & b))
      + words[8]
      + 0x5a827999;
    c = (c << ROUND2_SHIFT_2) | (c >>> (32 - ROUND2_SHIFT_2));
    b += ((c & d) | (c & a) | (d & a))
      + words[12]
      + 0x5a827999;
    b = (b << ROUND2_SHIFT_3) | (b >>> (32 - ROUND2_SHIFT_3));
    a += ((b & c) | (b & d) | (c & d))
      + words[1]
      + 0x5a827999;
    a = (a << ROUND2_SHIFT_0) | (a >>> (32 - ROUND2_SHIFT_0));
    d += ((a & b) | (a & c) | (b & c))
      + words[5]
      + 0x5a827999;
    d = (d << ROUND2_SHIFT_1) | (d >>> (32 - ROUND2_SHIFT_1));
    c += ((d & a) | (d & b) | (a & b))
      + words[9]
      + 0x5a827999;
    c = (c << ROUND2_SHIFT_2) | (c >>> (32 - ROUND2_SHIFT_2));
    b += ((c & d) | (c & a) | (d & a))
      + words[13]
      + 0x5a827999;
    b = (b << ROUND2_SHIFT_3) | (b >>> (32 - ROUND2_SHIFT_3));
    a += ((b & c) | (b & d) | (c & d))
      + words[2]
      + 0x5a827999;
    a = (a << ROUND2_SHIFT_0) | (a >>> (32 - ROUND2_SHIFT_0));
    d += ((a & b) | (a & c) | (b & c))
      + words[6]
      + 0x5a827999;
    d = (d << ROUND2_SHIFT_1) | (d >>> (32 - ROUND2_SHIFT_1));
    c += ((d & a) | (d & b) | (a & b))
      + words[10]
      + 0x5a827999;
    c = (c << ROUND2_SHIFT_2) | (c >>> (32 - ROUND2_SHIFT_2));
    b += ((c & d) | (c & a) | (d & a))
      + words[14]
      + 0x5a827999;
    b = (b << ROUND2_SHIFT_3) | (b >>> (32 - ROUND2_SHIFT_3));
    a += ((b & c) | (b & d) | (c & d))
      + words[3]
      + 0x5a827999;
    a = (a << ROUND2_SHIFT_0) | (a >>> (32 - ROUND2_SHIFT_0));
    d += ((a & b) | (a & c) | (b & c))
      + words[7]
      + 0x5a827999;
    d = (d << ROUND2_SHIFT_1) | (d >>> (32 - ROUND2_SHIFT_1));
    c += ((d & a) | (d & b) | (a & b))
      + words[11]
      + 0x5a827999;
    c = (c << ROUND2_SHIFT_2) | (c >>> (32 - ROUND2_SHIFT_2));
    b += ((c & d) | (c & a) | (d & a))
      + words[15]
      + 0x5a827999;
    b = (b << ROUND2_SHIFT_3) | (b >>> (32 - ROUND2_SHIFT_3));

    // Round 3 - h = B ^ C ^ D
    a += ((b ^ c ^ d))
      + words[0]
      + 0x6ed9eba1;
    // Round three XORs its three inputs, adds 0x6ed9eba1 and reads the words in the order 0, 8, 4,
    // 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15.
    a = (a << ROUND3_SHIFT_0) | (a >>> (32 - ROUND3_SHIFT_0));
    d += ((a ^ b ^ c))
      + words[8]
      + 0x6ed9eba1;
    d = (d << ROUND3_SHIFT_1) | (d >>> (32 - ROUND3_SHIFT_1));
    c += ((d ^ a ^ b))
      + words[4]
      + 0x6ed9eba1;
    c = (c << ROUND3_SHIFT_2) | (c >>> (32 - ROUND3_SHIFT_2));
    b += ((c ^ d ^ a))
      + words[12]
      + 0x6ed9eba1;
    b = (b << ROUND3_SHIFT_3) | (b >>> (32 - ROUND3_SHIFT_3));
    a += ((b ^ c ^ d))
      + words[2]
      + 0x6ed9eba1;
    a = (a << ROUND3_SHIFT_0) | (a >>> (32 - ROUND3_SHIFT_0));
    d += ((a ^ b ^ c))
      + words[10]
      + 0x6ed9eba1;
    d = (d << ROUND3_SHIFT_1) | (d >>> (32 - ROUND3_SHIFT_1));
    c += ((d ^ a ^ b))
      + words[6]
      + 0x6ed9eba1;
    c = (c << ROUND3_SHIFT_2) | (c >>> (32 - ROUND3_SHIFT_2));
    b += ((c ^ d ^ a))
      + words[14]
      + 0x6ed9eba1;
    b = (b << ROUND3_SHIFT_3) | (b >>> (32 - ROUND3_SHIFT_3));
    a += ((b ^ c ^ d))
      + words[1]
      + 0x6ed9eba1;
    a = (a << ROUND3_SHIFT_0) | (a >>> (32 - ROUND3_SHIFT_0));
    d += ((a ^ b ^ c))
      + words[9]
      + 0x6ed9eba1;
    d = (d << ROUND3_SHIFT_1) | (d >>> (32 - ROUND3_SHIFT_1));
    c += ((d ^ a ^ b))
      + words[5]
      + 0x6ed9eba1;
    c = (c << ROUND3_SHIFT_2) | (c >>> (32 - ROUND3_SHIFT_2));
    b += ((c ^ d ^ a))
      + words[13]
      + 0x6ed9eba1;
    b = (b << ROUND3_SHIFT_3) | (b >>> (32 - ROUND3_SHIFT_3));
    a += ((b ^ c ^ d))
      + words[3]
      + 0x6ed9eba1;
    a = (a << ROUND3_SHIFT_0) | (a >>> (32 - ROUND3_SHIFT_0));
    d += ((a ^ b ^ c))
      + words[11]
      + 0x6ed9eba1;
    d = (d << ROUND3_SHIFT_1) | (d >>> (32 - ROUND3_SHIFT_1));
    c += ((d ^ a ^ b))
      + words[7]
      + 0x6ed9eba1;
    c = (c << ROUND3_SHIFT_2) | (c >>> (32 - ROUND3_SHIFT_2));
    b += ((c ^ d ^ a))
      + words[15]
      + 0x6ed9eba1;
    b = (b << ROUND3_SHIFT_3) | (b >>> (32 - ROUND3_SHIFT_3));

    // Add the working vars back into the state
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;

    // Resetting bufferLength here lets update and doFinal refill buffer2 from offset 0 after each
    // compression.
    bufferLength = 0;
  }

}
