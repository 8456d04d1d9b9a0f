package SelneNor;

import java.io.ByteArrayOutputStream;

/**
 * Gathers the parts of a message to be digested in one piece: digest returns them joined.
 */
public class DigestAccumulator {
  private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

  public void update(byte[] data) {
    parts.write(data, 0, data.length);
  }

  /** The parts given so far, in order; the accumulator starts over. */
  public byte[] digest() {
    byte[] all = parts.toByteArray();
    parts.reset();
    return all;
  }
}
