package SelneNor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Collects the tokens of a TDS response; numbers are written little-endian as TDS wants them.
 */
public class ResponseBuffer extends ByteArrayOutputStream {

  public ResponseBuffer() {
    super(512);
  }

  public void writeByte(int value) {
    write(value & 0xFF);
  }

  public void writeShort(int value) {
    write(value & 0xFF);
    write((value >>> 8) & 0xFF);
  }

  public void writeInt(int value) {
    writeShort(value);
    writeShort(value >>> 16);
  }

  public void writeLong(long value) {
    writeInt((int) value);
    writeInt((int) (value >>> 32));
  }

  /** Writes four bytes in network (big-endian) order. */
  public void writeIntBigEndian(int value) {
    write((value >>> 24) & 0xFF);
    write((value >>> 16) & 0xFF);
    write((value >>> 8) & 0xFF);
    write(value & 0xFF);
  }

  @Override
  public void write(byte[] data) {
    write(data, 0, data.length);
  }

  /** A B_VARCHAR: the length in characters (one byte) and the UTF-16LE text. */
  public void writeByteLengthString(String text) {
    String s = text == null ? "" : text;
    if (s.length() > 255)
      s = s.substring(0, 255);
    writeByte(s.length());
    write(s.getBytes(Encodings.DEFAULT));
  }

  /** A US_VARCHAR: the length in characters (two bytes) and the UTF-16LE text. */
  public void writeShortLengthString(String text) {
    String s = text == null ? "" : text;
    if (s.length() > 0xFFFF)
      s = s.substring(0, 0xFFFF);
    writeShort(s.length());
    write(s.getBytes(Encodings.DEFAULT));
  }

  /** Takes what was written and empties the buffer. */
  public byte[] take() {
    byte[] data = toByteArray();
    reset();
    return data;
  }

  public static byte[] encode(String text, Charset charset) throws IOException {
    if (text == null)
      throw new IOException("The text to encode is null.");
    return text.getBytes(charset);
  }
}
