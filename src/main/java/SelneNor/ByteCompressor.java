package SelneNor;

import java.io.UnsupportedEncodingException;

/**
 * A buffer of SSH-style binary data (RFC 4251): big-endian uint32 values and strings written as a
 * uint32 length followed by that many bytes. Reads go forward from the start of the data given
 * at construction; writes append.
 */
class ByteCompressor
{
  private byte[] data;
  private int count;
  private int position = 0;

  public ByteCompressor()
  {
    data = new byte[64];
    count = 0;
  }

  public ByteCompressor(byte[] data)
  {
    this.data = data == null ? new byte[0] : data;
    this.count = this.data.length;
  }

  public int readInt()
  {
    if (position + 4 > count)
      throw new EncodingException(280, "Unexpected end of key data.");
    int v = (data[position] & 0xff) << 24 | (data[position + 1] & 0xff) << 16 | (data[position + 2] & 0xff) << 8
        | (data[position + 3] & 0xff);
    position += 4;
    return v;
  }

  /** Reads a length-prefixed string of bytes. */
  public byte[] readBytes()
  {
    int length = readInt();
    if (length < 0 || position + length > count)
      throw new EncodingException(280, "Unexpected end of key data.");
    byte[] out = new byte[length];
    System.arraycopy(data, position, out, 0, length);
    position += length;
    return out;
  }

  public byte[] readBlob() { return readBytes(); }

  public byte[] nextBlock() { return readBytes(); }

  public byte[] getKeyBytes() { return readBytes(); }

  public String readString()
  {
    try {
      return new String(readBytes(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new EncodingException(e);
    }
  }

  private void ensure(int more)
  {
    if (count + more > data.length) {
      byte[] bigger = new byte[Math.max(data.length * 2, count + more)];
      System.arraycopy(data, 0, bigger, 0, count);
      data = bigger;
    }
  }

  public void writeInt(int value)
  {
    ensure(4);
    data[count++] = (byte) (value >>> 24);
    data[count++] = (byte) (value >>> 16);
    data[count++] = (byte) (value >>> 8);
    data[count++] = (byte) value;
  }

  /** Writes the bytes as a length-prefixed string. */
  public void writeBytes(byte[] bytes)
  {
    if (bytes == null)
      bytes = new byte[0];
    writeInt(bytes.length);
    ensure(bytes.length);
    System.arraycopy(bytes, 0, data, count, bytes.length);
    count += bytes.length;
  }

  public void writeString(String value)
  {
    try {
      writeBytes(value.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new EncodingException(e);
    }
  }

  public byte[] toByteArray()
  {
    byte[] out = new byte[count];
    System.arraycopy(data, 0, out, 0, count);
    return out;
  }
}
