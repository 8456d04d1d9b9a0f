/*
 * Pairs a byte array with an int count that starts at zero.
 */
package SelneNor;

class ByteChunk
{
  byte[] data;
  int count = 0;
}
