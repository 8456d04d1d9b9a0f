package SelneNor;

import java.io.IOException;

/**
 * Reads a received message byte by byte from a position that moves as it reads.
 */
public interface ByteReader {
  int readUnsignedByte() throws IOException;

  byte[] readBytes(int length);

  void skip(int length);

  int remaining();

  boolean hasRemaining();
}
