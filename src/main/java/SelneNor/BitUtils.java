package SelneNor;

/**
 * Bit helpers for the Huffman tables.
 */
final class BitUtils
{
  private BitUtils()
  {
  }

  /** Reverses the order of the low 16 bits. */
  static int reverseBits(int value)
  {
    return Integer.reverse(value) >>> 16;
  }
}
