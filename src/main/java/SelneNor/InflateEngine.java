package SelneNor;

/**
 * Inflates raw DEFLATE data (RFC 1951): stored, fixed and dynamic Huffman blocks.
 */
class InflateEngine
{
  private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
      35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
  private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
      3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
  private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
      257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
  private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
      7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };

  private static final int BLOCKS = 0, STORED_LEN = 1, STORED_NLEN = 2, STORED = 3, DYN_HEADER = 4,
      HUFFMAN = 5, HUFFMAN_LENBITS = 6, HUFFMAN_DIST = 7, HUFFMAN_DISTBITS = 8, FINISHED = 9;

  private final BitReader input = new BitReader();
  private final SlidingWindow window = new SlidingWindow(32768);
  private DeflateDecoder dynHeader;
  private HuffmanDecoder literals, distances;
  private int mode = BLOCKS;
  private boolean lastBlock;
  private int neededBits, repLength, repDist, storedLength;
  private long totalOut;

  public void setInput(byte[] data, int offset, int length)
  {
    input.setBuffer(data, offset, length);
  }

  public boolean needsInput()
  {
    return input.isAtEnd();
  }

  public boolean finished()
  {
    return mode == FINISHED && window.filledCount() == 0;
  }

  public long getTotalOut()
  {
    return totalOut;
  }

  /** Hands out the input bytes that follow the end of the deflate data (a trailer). */
  public int readRemaining(byte[] dest, int offset, int length)
  {
    input.alignToByte();
    return input.readBytes(dest, offset, length);
  }

  public int inflate(byte[] buf, int offset, int length) throws EncodingException
  {
    int count = 0;
    do {
      int more = window.copyOut(buf, offset, length);
      offset += more;
      count += more;
      totalOut += more;
      length -= more;
      if (length == 0)
        return count;
    } while (decode() || window.filledCount() > 0);
    return count;
  }

  private boolean decode() throws EncodingException
  {
    switch (mode) {
      case BLOCKS:
        if (lastBlock) {
          mode = FINISHED;
          return false;
        }
        int type = input.tryReadBits(3);
        if (type < 0)
          return false;
        lastBlock = (type & 1) != 0;
        switch (type >> 1) {
          case 0:
            input.alignToByte();
            mode = STORED_LEN;
            break;
          case 1:
            literals = HuffmanDecoder.fixedLiteralDecoder();
            distances = HuffmanDecoder.fixedDistanceDecoder();
            mode = HUFFMAN;
            break;
          case 2:
            dynHeader = new DeflateDecoder();
            mode = DYN_HEADER;
            break;
          default:
            throw new EncodingException(101, "Unknown block type " + type);
        }
        return true;
      case STORED_LEN:
        if ((storedLength = input.tryReadBits(16)) < 0)
          return false;
        mode = STORED_NLEN;
      case STORED_NLEN:
        int nlen = input.tryReadBits(16);
        if (nlen < 0)
          return false;
        if (nlen != (storedLength ^ 0xffff))
          throw new EncodingException(101, "Broken uncompressed block");
        mode = STORED;
      case STORED:
        storedLength -= window.readFrom(input, storedLength);
        if (storedLength == 0) {
          mode = BLOCKS;
          return true;
        }
        return !input.isAtEnd();
      case DYN_HEADER:
        if (!dynHeader.readHeader(input))
          return false;
        literals = dynHeader.getLiteralDecoder();
        distances = dynHeader.getDistanceDecoder();
        mode = HUFFMAN;
      case HUFFMAN:
      case HUFFMAN_LENBITS:
      case HUFFMAN_DIST:
      case HUFFMAN_DISTBITS:
        return decodeHuffman();
      default:
        return false;
    }
  }

  private boolean decodeHuffman() throws EncodingException
  {
    int free = window.available();
    while (free >= 258) {
      int symbol;
      switch (mode) {
        case HUFFMAN:
          while (((symbol = literals.decodeSymbol(input)) & ~0xff) == 0) {
            window.putByte(symbol);
            if (--free < 258)
              return true;
          }
          if (symbol < 257) {
            if (symbol < 0)
              return false;
            literals = distances = null;
            mode = BLOCKS;
            return true;
          }
          if (symbol - 257 >= LENGTH_BASE.length)
            throw new EncodingException(101, "Illegal length code");
          repLength = LENGTH_BASE[symbol - 257];
          neededBits = LENGTH_EXTRA[symbol - 257];
        case HUFFMAN_LENBITS:
          if (neededBits > 0) {
            mode = HUFFMAN_LENBITS;
            int bits = input.tryReadBits(neededBits);
            if (bits < 0)
              return false;
            repLength += bits;
          }
          mode = HUFFMAN_DIST;
        case HUFFMAN_DIST:
          symbol = distances.decodeSymbol(input);
          if (symbol < 0)
            return false;
          if (symbol >= DIST_BASE.length)
            throw new EncodingException(101, "Illegal distance code");
          repDist = DIST_BASE[symbol];
          neededBits = DIST_EXTRA[symbol];
        case HUFFMAN_DISTBITS:
          if (neededBits > 0) {
            mode = HUFFMAN_DISTBITS;
            int bits = input.tryReadBits(neededBits);
            if (bits < 0)
              return false;
            repDist += bits;
          }
          window.copyMatch(repLength, repDist);
          free -= repLength;
          mode = HUFFMAN;
          break;
        default:
          return false;
      }
    }
    return true;
  }
}
