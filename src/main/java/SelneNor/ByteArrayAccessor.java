/*
 * Implements ByteOrderAccessor by passing each long read or write, at offset over length bytes, to
 * StringUtils2's readLong and writeLong.
 */
package SelneNor;

class ByteArrayAccessor
  extends ByteOrderAccessor
{
  @Override
  public void write(long value, byte[] buffer, int offset, int length)
  {
    StringUtils2.writeLong(value, buffer, offset, length);
  }
  
  @Override
  public long read(byte[] buffer, int offset, int length)
  {
    return StringUtils2.readLong(buffer, offset, length);
  }
}
