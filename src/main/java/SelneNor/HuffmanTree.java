/*
 * Decodes canonical Huffman codes using a table built from per-symbol code lengths. The first 512
 * entries are indexed by the next 9 input bits and hold symbol << 4 | length. A negative entry
 * instead points to a sub-table after index 512, for codes longer than 9 bits, and keeps that
 * sub-table's bit count in its low nibble. decodeSymbol reads one or two entries and returns -1
 * when the buffered bits can't complete a code.
 */
package SelneNor;

class HuffmanTree
{
  public static final int MAX_BITS = 15;
  private short[] table;
  
  static HuffmanTree fixedLiteralTree()
  {
    try
    {
      byte[] lengths = new byte[288];
      
      for (int j = 0; j < 144; j++) {
        lengths[j] = 8;
      }
      for (int j = 144; j < 256; j++) {
        lengths[j] = 9;
      }
      for (int j = 256; j < 280; j++) {
        lengths[j] = 7;
      }
      for (int j = 280; j < 288; j++) {
        lengths[j] = 8;
      }
      return new HuffmanTree(lengths);
    }
    catch (EncodingException e)
    {
      // 101 is the code buildTable throws when lengths don't add up.
      if (e.getCode() == 101) {
        return null;
      }
      throw e;
    }
  }
  
  static HuffmanTree fixedDistanceTree()
  {
    try
    {
      byte[] lengths = new byte[32];
      
      for (int i = 0; i < 32; i++) {
        lengths[i] = 5;
      }
      return new HuffmanTree(lengths);
    }
    catch (EncodingException e)
    {
      if (e.getCode() == 101) {
        return null;
      }
      throw e;
    }
  }
  
  HuffmanTree(byte[] lengths)
    throws EncodingException
  {
    buildTable(lengths);
  }
  
  private void buildTable(byte[] lengths)
    throws EncodingException
  {
    int[] lengthCounts = new int[16];
    for (int i = 0; i < 16; i++) {
      lengthCounts[i] = 0;
    }
    int[] nextCodes = new int[16];
    
    for (int i = 0; i < 16; i++) {
      nextCodes[i] = 0;
    }
    for (int i = 0; i < lengths.length; i++) {
      if (lengths[i] > 0) {
        lengthCounts[lengths[i]] += 1;
      }
    }
    // Each code of length m takes 1 << (16 - m) of a 65536 space, so a complete code sums to
    // 65536; for example, 32 codes of length 5 give 32 << 11. nextCodes[m] holds the scaled first
    // code of each length.
    int i = 0;
    
    // codes longer than 9 bits need extra sub-table space after the first 512 entries
    int k = 512;
    for (int m = 1; m <= 15; m++)
    {
      nextCodes[m] = i;
      i += (lengthCounts[m] << 16 - m);
      // Each 9-bit prefix newly reached by length-m codes adds 1 << (m - 9) entries, which is two
      // per prefix at m = 10.
      if (m >= 10)
      {
        int i2 = i & 0x1FF80;
        int i3 = nextCodes[m] & 0x1FF80;
        
        k += (i2 - i3) >> 16 - m;
      }
    }
    // Only the low 15 bits are checked, so a total of exactly 65536 passes.
    if ((i & 0x7FFF) != 0) {
      throw new EncodingException(101, "Code lengths don't add up ");
    }
    this.table = new short[k];
    

    int m = 512;
    // Walks lengths from longest down, so each shared prefix gets one pointer entry holding the
    // sub-table start and the longest length reaching it.
    for (int n = 15; n >= 10; n--)
    {
      int j = i & 0x1FF80;
      
      i -= (lengthCounts[n] << 16 - n);
      int i1 = i & 0x1FF80;
      
      for (int i3 = i1; i3 < j; i3 += 128)
      {
        int i4 = BitUtils.reverseBits(i3);
        
        this.table[i4] = ((short)(-m << 4 | n));
        m += (1 << n - 9);
      }
    }
    // Symbols are visited in order, so codes of equal length run consecutively in symbol order;
    // the table is indexed by the bit-reversed code.
    for (int n = 0; n < lengths.length; n++)
    {
      byte b = lengths[n];
      if (b != 0)
      {
        int j = nextCodes[b];
        int i4 = BitUtils.reverseBits(j);
        // A short code fills every entry that shares its low b bits, so a 7-bit code fills 512 /
        // 128 = 4 entries.
        if (b <= 9) {
          do
          {
            this.table[i4] = ((short)(n << 4 | b));
            i4 += (1 << b);
          } while (i4 < 512);
        } else {
          // A long code is written into the sub-table named by its low 9 bits, once for each
          // setting of the unused high bits up to that sub-table's bit count.
          short s = this.table[(i4 & 0x1FF)];
          int i5 = 1 << (s & 0xF);
          int i2 = -(s >> 4);
          do
          {
            this.table[(i2 | i4 >> 9)] = ((short)(n << 4 | b));
            i4 += (1 << b);
          } while (i4 < i5);
        }
        nextCodes[b] = (j + (1 << 16 - b));
      }
    }
  }
  
  public int decodeSymbol(BitReader input)
  {
    // A negative peek is treated as too few bits, and the fallbacks then peek only availableBits.
    int i = input.peekBits(9);
    int j; short s; int j1; int j2; int k1; int i2; if (i >= 0)
    {
      s = this.table[i];
      if (s >= 0)
      {
        input.dropBits(s & 0xF);
        return s >> 4;
      }
      // The pointer gives the sub-table start -(s >> 4) and its bit count s & 0xF; the bits above
      // the first 9 index into that sub-table.
      j = -(s >> 4);
      j1 = s & 0xF;
      

      j2 = input.peekBits(j1);
      if (j2 >= 0)
      {
        s = this.table[(j | j2 >> 9)];
        input.dropBits(s & 0xF);
        return s >> 4;
      }
      k1 = input.availableBits();
      
      i2 = input.peekBits(k1);
      s = this.table[(j | i2 >> 9)];
      if ((s & 0xF) <= k1) {
        input.dropBits(s & 0xF);
        return s >> 4;
      }
      return -1;
    }
    // With fewer than 9 bits left, the partial peek is used as the index, and only a direct entry
    // whose length fits is accepted.
    int k = input.availableBits();
    
    int i1 = input.peekBits(k);
    s = this.table[i1];
    if ((s >= 0) && ((s & 0xF) <= k))
    {
      input.dropBits(s & 0xF);
      return s >> 4;
    }
    return -1;
  }
}
