/*
 * Packs bit fields of varying width, lowest bits first, into a growable byte array and then hands
 * the bytes out to a caller. writeBits gathers bits in bitValue and spills two bytes whenever 16
 * or more are pending. flushBits writes the partial remainder. readInto copies the written bytes
 * out and rewinds both positions once all of them have been read. Capacity doubles on demand, and
 * limit stays 20 bytes under the array length.
 */
package SelneNor;

/**
 * Allows you to treat a byte buffer as a flat Linear buffer of bits
 */

public class BitBuffer {
  public static final int DEFAULT_CAPACITY = 33068;
  protected byte[] buffer;
  int readPos;
  int writePos;
  int bitValue;
  int bitCount;
  int limit;

  public BitBuffer() {
    this.buffer = new byte[DEFAULT_CAPACITY];
    this.limit = DEFAULT_CAPACITY - 20;
  }

  public void reset() {
    readPos = 0;
    writePos = 0;
    this.bitValue = 0;
    this.bitCount = 0;
  }

  public void grow() {
    byte[] a = new byte[this.buffer.length * 2];
    System.arraycopy(this.buffer, 0, a, 0, this.buffer.length);
    this.buffer = a;
    this.limit = (this.buffer.length - 20);
  }

  public void flushBits() {
    if (this.writePos == this.buffer.length)
      grow();
    if (this.bitCount > 0)
      this.buffer[(this.writePos++)] = (byte)this.bitValue;
    if (this.bitCount > 8)
      this.buffer[(this.writePos++)] = (byte)(this.bitValue >> 8);
    this.bitValue = 0;
    this.bitCount = 0;
  }

  public void writeBits(int value, int count) {
    // New bits sit above the pending ones, e.g. with 3 bits pending writeBits(5, 4) ORs in 5 << 3
    // = 40 and leaves 7 pending; at 16 or more, the low byte goes out first.
    this.bitValue |= value << this.bitCount;
    this.bitCount += count;
    if (this.bitCount >= 16) {
      if (this.writePos > this.limit)
        grow();
      this.buffer[(this.writePos++)] = (byte)this.bitValue;
      this.buffer[(this.writePos++)] = (byte)(this.bitValue >> 8);
      this.bitValue >>>= 16;
      this.bitCount -= 16;
    }
  }

  public boolean isEmpty() {
    return this.writePos == 0;
  }

  public int readInto(byte[] dest, int offset, int len) {
    if (this.bitCount >= 8) {
      this.buffer[(this.writePos++)] = (byte)this.bitValue;
      this.bitValue >>>= 8;
      this.bitCount -= 8;
    }

    int count = Math.min(len, this.writePos - this.readPos);
    System.arraycopy(this.buffer, this.readPos, dest, offset, count);
    this.readPos += count;
    if (this.readPos == this.writePos) {
      this.writePos = (this.readPos = 0);
    }
    return count;
  }
}
