package SelneNor;

class ByteArrayAccessor
  extends ByteOrderAccessor
{
  @Override
  public void putLong(long value, byte[] buffer, int offset, int length)
  {
    CodecUtils.writeLong(value, buffer, offset, length);
  }
  
  @Override
  public long getLong(byte[] buffer, int offset, int length)
  {
    return CodecUtils.readLong(buffer, offset, length);
  }
}
