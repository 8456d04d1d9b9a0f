/*
 * Fixes the type code at 12 and writes data tagged with it.
 */
package SelneNor;

class VarcharValue extends BaseSequenceParser
{
  public VarcharValue()
  {
    this.sqlType = 12;
  }

  @Override
  public void encode(ByteWriter sink) throws EncodingException {
    sink.write(this.data, this.sqlType);
  }
}
