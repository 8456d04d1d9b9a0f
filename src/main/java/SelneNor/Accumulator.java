package SelneNor;

/**
 * A growing array of bytes, and two searches in byte arrays.
 */
class Accumulator
{
  private byte[] data = new byte[64];
  private int count = 0;

  private void ensure(int more)
  {
    if (count + more > data.length)
    {
      byte[] bigger = new byte[Math.max(data.length * 2, count + more)];
      System.arraycopy(data, 0, bigger, 0, count);
      data = bigger;
    }
  }

  public void add(byte b)
  {
    ensure(1);
    data[count++] = b;
  }

  public void appendByte(byte b)
  {
    add(b);
  }

  public void append(byte[] bytes, int offset, int length)
  {
    ensure(length);
    System.arraycopy(bytes, offset, data, count, length);
    count += length;
  }

  public void appendBytes(byte[] bytes)
  {
    append(bytes, 0, bytes.length);
  }

  public void append(byte[] bytes)
  {
    appendBytes(bytes);
  }

  public int size()
  {
    return count;
  }

  public int length()
  {
    return size();
  }

  public void clear()
  {
    count = 0;
  }

  public byte[] toByteArray()
  {
    byte[] r = new byte[count];
    System.arraycopy(data, 0, r, 0, count);
    return r;
  }

  public byte[] toBytes()
  {
    return toByteArray();
  }

  public byte[] toArray()
  {
    return toByteArray();
  }

  /** Whether the two arrays hold the same bytes (both null counts as equal). */
  public static boolean equal(byte[] a, byte[] b)
  {
    return java.util.Arrays.equals(a, b);
  }

  /** Whether length bytes of a from aOffset equal those of b from bOffset. */
  public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int length)
  {
    if (aOffset < 0 || bOffset < 0 || aOffset + length > a.length || bOffset + length > b.length)
      return false;
    for (int i = 0; i < length; i++)
      if (a[aOffset + i] != b[bOffset + i])
        return false;
    return true;
  }

  /** The first index of pattern in data, or -1. */
  public static int indexOfBytes(byte[] data, byte[] pattern)
  {
    for (int i = 0; i + pattern.length <= data.length; i++)
      if (regionEquals(data, i, pattern, 0, pattern.length))
        return i;
    return -1;
  }
}
