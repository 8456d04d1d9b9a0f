/*
 * Reads the dynamic-Huffman header of a DEFLATE block from a BitReader and turns it into code
 * lengths for the literal/length and distance alphabets. readHeader is a resumable state machine:
 * phase, pos and subState survive between calls. When a read returns -1, readHeader returns false,
 * and a later call continues where it stopped. After it returns true, getLiteralDecoder and
 * getDistanceDecoder build HuffmanDecoders from the split lengths.
 */
package SelneNor;

public class DeflateDecoder {
    
    /**
     * Gives the order in which the header lists the 3-bit lengths of the 19 code-length symbols;
     * entry pos names the symbol that the pos-th value belongs to.
     */
    public int[] getCodeLengthOrder() {
        int[] retrn = new int[19];
        retrn[0] = 16;
        retrn[1] = 17;
        retrn[2] = 18;
        retrn[3] = 0;
        retrn[4] = 8;
        retrn[5] = 7;
        retrn[6] = 9;
        retrn[7] = 6;
        retrn[8] = 10;
        retrn[9] = 5;
        retrn[10] = 11;
        retrn[11] = 4;
        retrn[12] = 12;
        retrn[13] = 3;
        retrn[14] = 13;
        retrn[15] = 2;
        retrn[16] = 14;
        retrn[17] = 1;
        retrn[18] = 15;
        return retrn;
    }
    
  /**
   * Static, and refilled from getCodeLengthOrder on every construction; it is all zeros until the
   * first instance exists.
   */
  private static int[] CODE_LENGTH_ORDER = new int[19];

  private int literalCount; // number of Literal/Length codes
  private int distanceCount; // number of Distance codes


  private byte[] literalLengths;
  private byte[] distanceLengths;
  private byte[] allLengths;

  private byte[] codeLengthLengths;
  private HuffmanDecoder codeLengthDecoder;

  int pos;
  int symbol;

    byte pending = 0;

  /**
   * phase is the next header field to read (0 to 4) and pos indexes the array being filled.
   * subState 6 means a new symbol must be decoded; 7 means symbol holds a decoded symbol whose
   * repeat bits are still unread.
   */
  int phase;
  int subState;
  int codeLengthCount; // number of Code Length codes

  public DeflateDecoder() {
      CODE_LENGTH_ORDER = getCodeLengthOrder();
    phase = 0;
  }


    /**
     * Decodes entries until <code>lengths</code> is filled. Returns
     * true iff all lengths have been decoded.
     */
    boolean decodeLengths(BitReader input, byte[] lengths,
                                 HuffmanDecoder decoder) throws ArrayIndexOutOfBoundsException {
        // Symbols 0 to 15 are literal lengths, and 16, 17 and 18 are repeats. If nextBits returns
        // -1, repeat becomes 3-1=2 (or 11-1=10), so the method returns false with subState still
        // 7, and the next call retries the same symbol without decoding it again.
        while (pos < lengths.length) {
            if (subState == 6) {
                symbol = decoder.decodeSymbol(input);
                if (symbol == -1) {
                    return false;
                }
                subState = 7;
            }
            switch (symbol) {
                case 16: {
                    /* Copy previous code length 3-6 times
                     * (read 2 bits)
                     */
                    byte lastLength = lengths[pos-1];
                    int repeat = 3 + (input.nextBits(2));
                    if(repeat == 2){
                        return false;
                    }

                    subState = 6;

                    // Symbol 16 at pos 0, or any repeat that runs past the end of lengths, throws
                    // ArrayIndexOutOfBoundsException, which readHeader turns into
                    // EncodingException 101.
                    for (int i=0; i<repeat; i++) {
                        lengths[pos++] = lastLength;
                    }
                    break;
                }
                case 17: {
                    /* Repeat zero 3-10 times
                     * (read 3 bits)
                     */
                    int repeat = 3 + (input.nextBits(3));
                    if(repeat == 2){
                        return false;
                    }

                    subState = 6;

                    for (int i=0; i<repeat; i++) {
                        lengths[pos++] = 0;
                    }
                    break;
                }
                case 18: {
                    /* Repeat zero 11-138 times
                     * (read 7 bits)
                     */
                    int repeat = 11 + (input.nextBits(7));
                    if(repeat == 10){
                        return false;
                    }
                    subState = 6;
                    for (int i=0; i<repeat; i++) {
                        lengths[pos++] = 0;
                    }
                    break;
                }
                default:
                    lengths[pos++] = (byte) symbol;
                    subState = 6;
                    break;
            }
        }
        return true;
    }

  public boolean readHeader(BitReader input) throws EncodingException {
    try{
      // The cases fall through, so one call can run from phase 0 to the end. Each phase is
      // advanced only after its field has been read.
      for(;;) switch (phase) {
        case 0:
          int count = input.readBits(5);
          if (count == -1) {
            return false;
          }
          // For example, a 5-bit count of 29 gives 286 literal/length codes. The distance count is
          // count+1 (1 to 32) and the code-length count is count+4 (4 to 19).
          literalCount = count + 257;
          phase = 1;
        case 1:
          count = input.readBits(5);
          if (count == -1) {
            return false;
          }
          distanceCount = count + 1;
          phase = 2;
          allLengths = new byte[literalCount + distanceCount];
        case 2:
          count = input.readBits(4);
          if (count == -1) {
            return false;
          }
          codeLengthCount = count + 4;
          codeLengthLengths = new byte[19];

          pos = 0;
          phase = 3;
        case 3:
          while (pos < codeLengthCount) {
            int val = input.nextBits(3);
            if (val == -1) {
              return false;
            }
            // Each value is stored under the symbol that CODE_LENGTH_ORDER names, so symbols the
            // header does not send keep length 0.
            codeLengthLengths[CODE_LENGTH_ORDER[pos]] = (byte) val;
            pos++;
          }
          codeLengthDecoder = new HuffmanDecoder(codeLengthLengths);

          pos = 0;
          phase = 4;
          subState = 6;
        case 4:
          // Both alphabets are decoded as one run into allLengths, so a repeat may cross from
          // literal lengths into distance lengths; the two are split only afterwards.
          if (!decodeLengths(input, allLengths,
                  codeLengthDecoder)) {
            return false;
          }
          literalLengths = new byte[literalCount];
          distanceLengths = new byte[distanceCount];

          System.arraycopy(allLengths, 0, literalLengths, 0,
                  literalLengths.length);
          System.arraycopy(allLengths, literalLengths.length,
                  distanceLengths, 0, distanceLengths.length);
        default:
          return true;
      }
    }catch(Exception e){
        if(e instanceof EncodingException)
            throw (EncodingException)e;
        throw new EncodingException(101, "Error in file header");
    }
  }

  public HuffmanDecoder getLiteralDecoder() throws EncodingException {
    return new HuffmanDecoder(literalLengths);
  }

  public HuffmanDecoder getDistanceDecoder() throws EncodingException {
    return new HuffmanDecoder(distanceLengths);
  }
}
