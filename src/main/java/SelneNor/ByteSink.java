/*
 * Receives a slice of a byte array, given by offset and length.
 */
package SelneNor;

public interface ByteSink {
   void write(byte[] data, int offset, int length);
}
