/*
 * Computes the standard SHA-1 digest. update packs input into a 64-byte buffer and compresses each
 * full block into five 32-bit chaining words, keeping a 64-bit bit count split over two ints.
 * doFinal pads the last block with a 0x80 byte, zeros and the big-endian bit count, then writes
 * the chaining words out as 20 big-endian bytes. The constructor resets the state, and further
 * doFinal calls repeat the same digest until reset runs again.
 */
package SelneNor;

public class SHA1Digest extends Digest {
  /**
   * The four SHA-1 round constants as signed ints, one for each 20-round stage.
   */
  private static final int[] ROUND_CONSTANTS = {
     1518500249, 1859775393, -1894007588, -899497514};
  private int[] state = new int[20];
  private int bufferOffset = 0;
  private byte[] buffer = new byte[64];
  private int byteCountHigh = 0;
  /**
   * Counts bits, not bytes: update adds 8 per byte and carries into byteCountHigh when this word
   * wraps past 2^32.
   */
  private int byteCountLow = 0;
  private boolean finished = false;
  private int[] schedule = new int[80];
  private byte[] output;

  public SHA1Digest() {
    // Sets the inherited bufferedCount to 160, the 20-byte output length in bits.
    this.bufferedCount = 160;

    try {
      this.reset();
    } catch (Exception ex) {
    }

  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    SHA1Digest copy = new SHA1Digest();
    int i = 0;

    for(i = 0; i < 20; ++i) {
      copy.state[i] = this.state[i];
    }

    copy.bufferOffset = this.bufferOffset;

    for(i = 0; i < this.buffer.length; ++i) {
      copy.buffer[i] = this.buffer[i];
    }

    copy.byteCountHigh = this.byteCountHigh;
    copy.byteCountLow = this.byteCountLow;
    copy.finished = this.finished;

    for(i = 0; i < this.schedule.length; ++i) {
      copy.schedule[i] = this.schedule[i];
    }

    return copy;
  }

  @Override
  public void reset() throws OAuthException {
    this.byteCountLow = 0;
    this.byteCountHigh = 0;
    this.bufferOffset = 0;
    // Standard SHA-1 initial chaining values; old buffer bytes need no clearing because
    // bufferOffset 0 makes the next update overwrite them before use.
    this.state[0] = 1732584193;
    this.state[1] = -271733879;
    this.state[2] = -1732584194;
    this.state[3] = 271733878;
    this.state[4] = -1009589776;
    this.finished = false;
  }

  @Override
  protected byte[] doFinal() {
    // Padding runs once; after it the buffer and counts are zeroed while the state is kept, so a
    // second call returns a new array with the same bytes.
    if (!this.finished) {
      this.padBuffer();

      for(int i = 0; i < 64; ++i) {
        this.buffer[i] = 0;
      }

      this.byteCountLow = 0;
      this.byteCountHigh = 0;
      this.finished = true;
    }

    this.output = new byte[20];

    for(int i = 0; i < 20; ++i) {
      // Byte i is the (i mod 4)th most significant byte of word i/4; e.g. i = 5 shifts state[1]
      // right by 16.
      this.output[i] = (byte)(this.state[i >>> 2] >>> 8 * (3 - (i & 3)));
    }

    return this.output;
  }

  @Override
  protected void update(byte[] data, int offset, int length) {
    if (data == null) {
      throw new NullArgumentException("data");
    } else {
      while(length > 0) {
        // Fills the block as far as it can; e.g. with 60 bytes buffered and 10 given, 4 complete
        // the block and 6 start the next.
        int largeData = Math.min(length, 64 - this.bufferOffset);
        System.arraycopy(data, offset, this.buffer, this.bufferOffset, largeData);
        offset += largeData;
        length -= largeData;
        this.bufferOffset += largeData;
        int newByteCountLow = this.byteCountLow + largeData * 8;
        // A negative low word read as unsigned is at least 2^31, so turning non-negative after
        // adding at most 512 means it wrapped and must carry; if the high word also wraps to 0,
        // the rest of the input is left unconsumed.
        if (this.byteCountLow < 0 && newByteCountLow >= 0) {
          ++this.byteCountHigh;
          if (this.byteCountHigh == 0) {
            return;
          }
        }

        this.byteCountLow = newByteCountLow;
        if (this.bufferOffset == 64) {
          this.processBlock();
        }
      }

    }
  }

  private void processBlock() {
    int t;
    for(t = 0; t < 16; ++t) {
      // The masks drop each byte's sign extension, so the four bytes form one big-endian word.
      this.schedule[t] = this.buffer[t * 4] << 24 & -16777216;
      this.schedule[t] |= this.buffer[t * 4 + 1] << 16 & 16711680;
      this.schedule[t] |= this.buffer[t * 4 + 2] << 8 & '\uff00';
      this.schedule[t] |= this.buffer[t * 4 + 3] & 255;
    }

    for(t = 16; t < 80; ++t) {
      int mixed = this.schedule[t - 3] ^ this.schedule[t - 8] ^ this.schedule[t - 14] ^ this.schedule[t - 16];
      this.schedule[t] = mixed << 1 | mixed >>> 31;
    }

    int a = this.state[0];
    int b = this.state[1];
    int c = this.state[2];
    int d = this.state[3];
    int e = this.state[4];

    int round;
    int temp;
    int nextE;
    int nextD;
    int nextC;
    // Rounds 0-19 use the choose function, 20-39 and 60-79 parity, and 40-59 majority; each round
    // rotates a left by 5 and b left by 30.
    for(round = 0; round < 20; ++round) {
      temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + this.schedule[round] + ROUND_CONSTANTS[0];
      nextE = d;
      nextD = c;
      nextC = b << 30 | b >>> 2;
      b = a;
      a = temp;
      c = nextC;
      d = nextD;
      e = nextE;
    }

    for(round = 20; round < 40; ++round) {
      temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.schedule[round] + ROUND_CONSTANTS[1];
      nextE = d;
      nextD = c;
      nextC = b << 30 | b >>> 2;
      b = a;
      a = temp;
      c = nextC;
      d = nextD;
      e = nextE;
    }

    for(round = 40; round < 60; ++round) {
      temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + this.schedule[round] + ROUND_CONSTANTS[2];
      nextE = d;
      nextD = c;
      nextC = b << 30 | b >>> 2;
      b = a;
      a = temp;
      c = nextC;
      d = nextD;
      e = nextE;
    }

    for(round = 60; round < 80; ++round) {
      temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.schedule[round] + ROUND_CONSTANTS[3];
      nextE = d;
      nextD = c;
      nextC = b << 30 | b >>> 2;
      b = a;
      a = temp;
      c = nextC;
      d = nextD;
      e = nextE;
    }

    this.state[0] += a;
    this.state[1] += b;
    this.state[2] += c;
    this.state[3] += d;
    this.state[4] += e;
    // padBuffer relies on this reset to fill the next block from offset 0.
    this.bufferOffset = 0;
  }

  private void padBuffer() {
    // Above 55 there is no room for the marker byte plus the 8-byte length, so the marker and
    // zeros finish this block and a fresh zero block up to 56 follows; e.g. 60 buffered bytes put
    // 0x80 at index 60.
    if (this.bufferOffset > 55) {
      this.buffer[this.bufferOffset++] = -128;

      while(this.bufferOffset < 64) {
        this.buffer[this.bufferOffset++] = 0;
      }

      this.processBlock();

      while(this.bufferOffset < 56) {
        this.buffer[this.bufferOffset++] = 0;
      }
    } else {
      this.buffer[this.bufferOffset++] = -128;

      while(this.bufferOffset < 56) {
        this.buffer[this.bufferOffset++] = 0;
      }
    }

    // Bytes 56-63 hold the bit count big-endian, high word first; for a 3-byte input the low word
    // is 24, so byte 63 is 24.
    this.buffer[56] = (byte)(this.byteCountHigh >>> 24);
    this.buffer[57] = (byte)(this.byteCountHigh >>> 16);
    this.buffer[58] = (byte)(this.byteCountHigh >>> 8);
    this.buffer[59] = (byte)this.byteCountHigh;
    this.buffer[60] = (byte)(this.byteCountLow >>> 24);
    this.buffer[61] = (byte)(this.byteCountLow >>> 16);
    this.buffer[62] = (byte)(this.byteCountLow >>> 8);
    this.buffer[63] = (byte)this.byteCountLow;
    this.processBlock();
  }
}
