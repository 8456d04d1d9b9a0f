package SelneNor;

class VarcharValue extends BaseEncoder
{
  public VarcharValue()
  {
    this.sqlType = 12;
  }

  @Override
  public void encode(ByteWriter sink) throws EncodingException {
    sink.write(this.value, this.sqlType);
  }
}
