/*
 * Holds a byte array as a message field with type tag 4, writes it to a DataStream with that tag,
 * and reads it back.
 */
package SelneNor;

class ByteArrayField2 extends BaseMessage
{
  byte[] data;
  public ByteArrayField2()
  {
    data = new byte[0];
    fieldType = 4;
  }
  
  public ByteArrayField2(byte[] data)
  {
    this.data = new byte[0];
    fieldType = 4;
    this.data = data;
  }

  @Override
  public void writeTo(DataStream stream) throws EncodingException
  {
    stream.writeBytes(data, fieldType);
  }

  @Override
  public void readFrom(DataStream stream) throws EncodingException
  {
    data = stream.readBytes();
    finishRead(stream);
  }
}
