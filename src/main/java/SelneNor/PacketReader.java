package SelneNor;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads the payload of a MySQL protocol packet: little-endian integers, bytes, NUL-terminated
 * and length-encoded strings and length-encoded integers.
 */
public class PacketReader {
  private final byte[] data;
  private int position;

  public PacketReader(byte[] data) {
    this.data = data;
    this.position = 0;
  }

  private void need(int count) throws IOException {
    if (position + count > data.length)
      throw new IOException(MessageFormatter.UNEXPECTED_END);
  }

  public boolean hasRemaining() {
    return position < data.length;
  }

  public int remaining() {
    return data.length - position;
  }

  public int readByte() throws IOException {
    need(1);
    return data[position++] & 0xFF;
  }

  public int readShort() throws IOException {
    return readByte() | (readByte() << 8);
  }

  public int readInt3() throws IOException {
    return readShort() | (readByte() << 16);
  }

  public int readInt() throws IOException {
    return readShort() | (readShort() << 16);
  }

  public long readLong() throws IOException {
    return (readInt() & 0xFFFFFFFFL) | ((long) readInt() << 32);
  }

  public byte[] readBytes(int count) throws IOException {
    need(count);
    byte[] result = new byte[count];
    System.arraycopy(data, position, result, 0, count);
    position += count;
    return result;
  }

  public void skip(int count) throws IOException {
    need(count);
    position += count;
  }

  /** A length-encoded integer; -1 for the NULL marker 0xFB. */
  public long readLengthEncoded() throws IOException {
    int first = readByte();
    if (first < 0xFB)
      return first;
    if (first == 0xFB)
      return -1;
    if (first == 0xFC)
      return readShort();
    if (first == 0xFD)
      return readInt3();
    return readLong();
  }

  /** Text up to a NUL byte (or the end of the packet), the NUL skipped. */
  public String readNullTerminated(Charset charset) throws IOException {
    int start = position;
    while (position < data.length && data[position] != 0)
      position++;
    String text = new String(data, start, position - start, charset == null ? CharsetInfo.UTF8 : charset);
    if (position < data.length)
      position++;
    return text;
  }

  /** The rest of the packet. */
  public byte[] readRemaining() throws IOException {
    return readBytes(remaining());
  }

  public static float toFloat(byte[] data) {
    return Float.intBitsToFloat((data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 24));
  }

  public static double toDouble(byte[] data) {
    long bits = 0;
    for (int i = 7; i >= 0; i--)
      bits = (bits << 8) | (data[i] & 0xFF);
    return Double.longBitsToDouble(bits);
  }
}
