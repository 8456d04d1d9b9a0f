package SelneNor;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads the little-endian values of a TDS message (RPC parameters, login fields): unsigned bytes
 * and shorts, 4- and 8-byte integers, floats and strings of a given byte length.
 */
public class ValueReader extends BinaryReader {

  public ValueReader(byte[] data) {
    super(data);
  }

  /** The next byte, unsigned (0..255). */
  public int readByte() throws IOException {
    return readUnsignedByte();
  }

  public int readUShort() throws IOException {
    return readUnsignedShortLE();
  }

  public int readInt() throws IOException {
    return readIntLE();
  }

  public long readLongValue() throws IOException {
    return readLongLE();
  }

  public float readFloatValue() throws IOException {
    return readFloat();
  }

  public double readDoubleValue() throws IOException {
    return readDouble();
  }

  /** Reads a string of the given length in bytes. */
  public String readString(int byteLength, Charset charset) throws IOException {
    if (byteLength > remaining())
      throw new IOException(MessageFormatter.UNEXPECTED_END);
    return readText(byteLength, charset);
  }

  @Override
  public byte[] readBytes(int length) {
    if (length < 0 || length > remaining())
      throw new IllegalStateException(MessageFormatter.UNEXPECTED_END);
    return super.readBytes(length);
  }
}
