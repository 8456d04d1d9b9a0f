/*
 * Decodes canonical Huffman codes from one code length per symbol, as used by DEFLATE, whose fixed
 * literal/length and distance code lengths the two factories build. The constructor turns the
 * lengths into a single short array: 512 first-level entries indexed by the next nine input bits,
 * followed by subtables for longer codes. decodeSymbol reads through a BitReader with one or two
 * lookups and returns the symbol, or -1 when too few bits remain.
 */
package SelneNor;

class HuffmanDecoder
{
  private short[] table;

  static HuffmanDecoder fixedLiteralDecoder()
  {
    try
    {
      byte[] litLenBits = new byte[288];
      for (int i = 0; i < 144; i++)
        litLenBits[i] = 8;
      for (int i = 144; i < 256; i++) {
        litLenBits[i] = 9;
      }

      for (int i = 256; i < 280; i++)
        litLenBits[i] = 7;
      for (int i = 280; i < 288; i++)
        litLenBits[i] = 8;
      return new HuffmanDecoder(litLenBits);
    } catch (EncodingException e) {
      // Code 101 is the length-sum failure from buildTable and is mapped to a null decoder; other
      // codes propagate.
      if (e.getCode() == 101) {
        return null;
      }
      throw e;
    }
  }

  static HuffmanDecoder fixedDistanceDecoder() {
    try {
      byte[] bits = new byte[32];
      for (int i = 0; i < 32; i++)
        bits[i] = 5;
      return new HuffmanDecoder(bits);
    } catch (EncodingException e) {
      if (e.getCode() == 101) {
        return null;
      }
      throw e;
    }
  }

  HuffmanDecoder(byte[] bits) throws EncodingException {
    buildTable(bits);
  }

  // Builds a 9-bit first-level lookup table with second-level subtables for codes longer than 9 bits.
  private void buildTable(byte[] codeLengths) throws EncodingException {
    int[] blCount = new int[16];
    int tableSize = 512;

    for (int i = 0; i < 16; i++)
      blCount[i] = 0;
    int[] nextCode = new int[16];
    for (int i = 0; i < 16; i++)
      nextCode[i] = 0;

    // Zero lengths mark unused symbols, which get no code.
    for (int i = 0; i < codeLengths.length; i++) {
      if (codeLengths[i] > 0)
        blCount[codeLengths[i]] += 1;
    }
    // Codes are built left-aligned in 16 bits, so each length adds blCount << (16 - bits). For
    // lengths 10 and up, each new nine-bit prefix reserves a subtable of 1 << (bits - 9) entries.
    int code = 0;
    for (int bits = 1; bits <= 15; bits++) {
      nextCode[bits] = code;
      code += (blCount[bits] << 16 - bits);
      if (bits >= 10) {
        int start = nextCode[bits] & 130944;
        int end = code & 130944;
        tableSize += (end - start >> 16 - bits);
      }
    }
    if ((code & 0x7FFF) != 0) {
      throw new EncodingException(101, "Code lengths don't add up ");
    }
    this.table = new short[tableSize];
    int offs = 512;
    for (int bits = 15; bits >= 10; bits--) {
      int end = code & 130944;
      code -= (blCount[bits] << 16 - bits);
      int start = code & 130944;
      for (int i = start; i < end; i += 128) {
        // A negative first-level entry stores -offset << 4 | subtable bit length, which
        // decodeSymbol turns back into the subtable start.
        this.table[BitUtils.reverseBits(i)] = (short)(-offs << 4 | bits);
        offs += (1 << bits - 9);
      }
    }
    // Entries pack symbol << 4 | code length.
    for (int i = 0; i < codeLengths.length; i++) {
      byte bits = codeLengths[i];
      if (bits != 0) {
        code = nextCode[bits];
        int revcode = BitUtils.reverseBits(code);
        if (bits <= 9) {
          do {
            // Every first-level slot whose low bits equal the reversed code gets the entry; an
            // 8-bit code fills two of the 512 slots, 256 apart.
            this.table[revcode] = (short)(i << 4 | bits);
            revcode += (1 << bits);
          }
          while (revcode < 512);
        } else {
          int subTree = this.table[(revcode & 0x1FF)];
          int treeLen = 1 << (subTree & 0xF);
          int tablePos = -(subTree >> 4);
          do {
            // The bits past the first nine select the subtable slot.
            this.table[(tablePos | revcode >> 9)] = (short)(i << 4 | bits);
            revcode += (1 << bits);
          }
          while (revcode < treeLen);
        }
        // Next canonical code of the same length, still left-aligned.
        nextCode[bits] = (code + (1 << 16 - bits));
      }
    }
  }

  public int decodeSymbol(BitReader input)
  {
    int lookahead = input.peekBits(9);
    short s;
    if (lookahead >= 0) {
      s = this.table[lookahead];
      if (s >= 0) {
        input.dropBits(s & 0xF);
        return s >> 4;
      }
      int secondLevelIndex = -(s >> 4);
      lookahead = input.peekBits(s & 0xF);

      if (lookahead >= 0) {
        s = this.table[(secondLevelIndex | lookahead >> 9)];
        input.dropBits(s & 0xF);
        return s >> 4;
      }
      // The code treats a negative peek as too few bits buffered: it retries with what is
      // available and gives -1 if the matched code is longer.
      int bits = input.getAvailableBits();
      lookahead = input.peekBits(bits);
      s = this.table[(secondLevelIndex | lookahead >> 9)];
      if ((s & 0xF) > bits) {
        return -1;
      }
      input.dropBits(s & 0xF);
      return s >> 4;
    }
    int bits = input.getAvailableBits();
    lookahead = input.peekBits(bits);
    s = this.table[lookahead];
    if ((s < 0) || ((s & 0xF) > bits))
    {
      return -1;
    }
    input.dropBits(s & 0xF);
    return s >> 4;
  }
}
