/*
 * Buffers up to 16384 literals and matches for one DEFLATE block while counting how often each
 * symbol occurs, then writes them as one dynamic-Huffman block. Callers add symbols until
 * addLiteral or addMatch returns true, then call flushBlock. It builds both main trees from the
 * counts, feeds their code lengths into the code-length tree, and writes the header, then the
 * trees, then the data. reset drops the pending block and the trees.
 */
package SelneNor;

/**
 * Converts input to DEFLATE blocks.
 */
public class DeflateEncoder 
{
   BitLengthTree literalTree, distanceTree;
   BitLengthTree bitLengthTree;
   /**
    * Header order of the code-length-code lengths as DEFLATE defines it; zero lengths at the end
    * of this order are left out of the header.
    */
   byte[] bitLengthOrder = new byte[19];
   byte[] literalBytes;
   /**
    * Zero marks a literal; otherwise the matching literalBytes slot holds the match length minus
    * 3.
    */
   short[] distances;
   int count;
   

   public DeflateEncoder()
   {
      bitLengthOrder[0] = 16;
      bitLengthOrder[1] = 17;
      bitLengthOrder[2] = 18;
      bitLengthOrder[3] = 0;
      bitLengthOrder[4] = 8;
      bitLengthOrder[5] = 7;
      bitLengthOrder[6] = 9;
      bitLengthOrder[7] = 6;
      bitLengthOrder[8] = 10;
      bitLengthOrder[9] = 5;
      bitLengthOrder[10] = 11;
      bitLengthOrder[11] = 4;
      bitLengthOrder[12] = 12;
      bitLengthOrder[13] = 3;
      bitLengthOrder[14] = 13;
      bitLengthOrder[15] = 2;
      bitLengthOrder[16] = 14;
      bitLengthOrder[17] = 1;
      bitLengthOrder[18] = 15;

      
      literalTree = new BitLengthTree(286, 15);
      distanceTree = new BitLengthTree(30, 15);
      bitLengthTree = new BitLengthTree(19, 7);

      literalBytes = new byte[32768 >> 1];
      distances = new short[32768 >> 1];
      count = 0;
   }

   /**
    * Throw away any pending data.
    */
   public void reset()
   {
      literalTree = new BitLengthTree(286, 15);
      distanceTree = new BitLengthTree(30, 15);
      bitLengthTree = new BitLengthTree(19, 7);

      for (int i = 0; i < (32768 >> 1); i++)
      {
         literalBytes[i] = 0;
         distances[i] = 0;
      }
      count = 0;
   }

   /**
    * Takes a match length already reduced by 3 (0 to 255); each halving while it is 8 or more adds
    * 4 to the code. Example: 10 halves once to 5 with code 261, giving 266; 255 is the special
    * case 285.
    */
   private int lengthCode(int length)
   {
      if (length == 255) return 285;

      int code = 257;
      while (length >= 8)
      {
         code += 4;
         length >>= 1;
      }
      return code + length;
   }

   /**
    * Works on the zero-based distance, shifting it down in steps while adding to the code.
    * Example: distance 5 becomes 4, which exceeds 3, so the code gains 2 and 4 shifts to 2, giving
    * 4.
    */
   private int distanceCode(int distance)
   {
      distance--;

      int code = 0;
      if (distance > 0x1ff)
      {
         code += 16;
         distance >>= 8;
      }
      if (distance > 0x1f)
      {
         code += 8;
         distance >>= 4;
      }
      if (distance > 0x7)
      {
         code += 4;
         distance >>= 2;
      }
      if (distance > 0x3)
      {
         code += 2;
         distance >>= 1;
      }

      return code + distance;
   }

   /**
    * Add a literal byte.
    *
    * @param c The byte, 0 - 255.
    * @return True if full. Always check the return value and send the
    * buffer if the return value is true.
    */
   public boolean addLiteral(int c)
   {
      literalBytes[count] = (byte) c;
      distances[count] = 0;
      count++;
      literalTree.freqs[c]++;
      // Returns true when the last slot is filled; another add before reset would index past the
      // array end.
      return count == (32768 >> 1);
   }

   /**
    * Add a matched phrase.
    *
    * @return True if full. Always check the return value and send the
    * buffer if the return value is true.
    */
   public boolean addMatch(int length, int distance)
   {
      literalBytes[count] = (byte) (length - 3);
      distances[count] = (short) distance;
      count++;
      literalTree.freqs[lengthCode(length - 3)]++;
      distanceTree.freqs[distanceCode(distance)]++;
      return count == (32768 >> 1);
   }

   public void flushBlock(BitBuffer output, boolean eofFlag) throws EncodingException
   {
      // Counts the end-of-block symbol once so it gets a code; it is written after the data.
      literalTree.freqs[256]++;
      literalTree.buildTree();
      distanceTree.buildTree();

      literalTree.buildCodes();
      distanceTree.buildCodes();

      literalTree.calcBitLengthFreqs(bitLengthTree);
      distanceTree.calcBitLengthFreqs(bitLengthTree);

      bitLengthTree.buildTree();

      // Keeps at least 4 entries; once a nonzero length is found blCount becomes i + 1, which ends
      // the loop, so only trailing zeros are trimmed.
      int blCount = 4;
      for (int i = 18; i > blCount; i--)
      {
         if (bitLengthTree.lengths[bitLengthOrder[i]] != 0)
            blCount = i + 1;
      }

      //Header
      output.writeBits(eofFlag ? 1 : 0, 1);
      output.writeBits(2, 2);
      output.writeBits(literalTree.getNumCodes() - 257, 5);
      output.writeBits(distanceTree.getNumCodes() - 1, 5);
      output.writeBits(blCount - 4, 4);

      for (int i = 0; i < blCount; i++)
      {
         output.writeBits(bitLengthTree.lengths[bitLengthOrder[i]], 3);
      }

      //Tree
      literalTree.writeTree(output, bitLengthTree);
      distanceTree.writeTree(output, bitLengthTree);

      literalTree.setOutput(output);
      distanceTree.setOutput(output);

      //Data
      for (int i = 0; i < count; i++)
      {
         if (distances[i] == 0)
         {
            literalTree.writeSymbol(literalBytes[i] & 0xFF);
         }
         else
         {
            int code, bitCount, bits;
            int length = literalBytes[i] & 0xFF;
            int distance = distances[i] & 0xffff;
            code = lengthCode(length);
            int fcode = distanceCode(distance);

            literalTree.writeSymbol(code);

            //Repeat
            if (code >= 261 && code <= 284)
            {
               // Length symbols 261 to 284 carry (code - 261) / 4 extra bits of the reduced
               // length; symbol 266 carries 1 bit, 0 for reduced length 10.
               bitCount = (code - 261) / 4;
               bits = length & ((1 << bitCount) - 1);
               output.writeBits(bits, bitCount);
            }

            distanceTree.writeSymbol(fcode);

            if (fcode >= 4)
            {
               // Distance symbols from 4 up carry (fcode - 2) / 2 extra bits of the zero-based
               // distance; symbol 4 with distance 5 writes 1 bit, 0.
               bitCount = (fcode - 2) / 2;
               bits = (distance - 1) & ((1 << bitCount) - 1);
               output.writeBits(bits, bitCount);
            }
         }
      }
      // Ends the block; count and the symbol counts stay as they are, and only reset clears them.
      literalTree.writeSymbol(256); //EOF
   }

}
