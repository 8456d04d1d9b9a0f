package SelneNor;

/**
 * A growing array of bytes.
 */
public class ByteArrayBuilder {
  private byte[] data = new byte[256];
  private int length = 0;

  private void ensure(int more) {
    if (length + more > data.length) {
      byte[] bigger = new byte[Math.max(data.length * 2, length + more)];
      System.arraycopy(data, 0, bigger, 0, length);
      data = bigger;
    }
  }

  public ByteArrayBuilder append(byte[] bytes, int offset, int count) {
    ensure(count);
    System.arraycopy(bytes, offset, data, length, count);
    length += count;
    return this;
  }

  public ByteArrayBuilder append(byte[] bytes) {
    return append(bytes, 0, bytes.length);
  }

  public ByteArrayBuilder appendBytes(byte[] bytes) {
    return append(bytes);
  }

  public ByteArrayBuilder appendByte(int b) {
    ensure(1);
    data[length++] = (byte) b;
    return this;
  }

  public int length() {
    return length;
  }

  /** A copy of the bytes from start (inclusive) to end (exclusive). */
  public byte[] copyRange(int start, int end) {
    if (start < 0 || end > length || start > end)
      throw new IndexOutOfBoundsException("Range " + start + ".." + end + " outside 0.." + length);
    byte[] out = new byte[end - start];
    System.arraycopy(data, start, out, 0, out.length);
    return out;
  }

  public byte[] toByteArray() {
    return copyRange(0, length);
  }
}
