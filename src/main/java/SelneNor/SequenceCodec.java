package SelneNor;

class SequenceCodec extends BaseEncoder
{
  CodecPart first = new CodecPart();
  CodecPart second = new CodecPart();

  public SequenceCodec()
  {
    this.bitLength = 48;
  }

  @Override
  public void writeTo(ByteWriter out) throws EncodingException
  {
    ByteWriter local = new ByteWriter();

    this.first.write(local);
    this.second.write(local);
    local.writeBits(this.bitLength);

    out.write(local.toByteArray());
  }

  @Override
  protected int decode(byte[] in, int pos)
  {
    pos = this.first.read(in, pos);
    if (!this.first.valid)
      return pos;

    pos = this.second.read(in, pos);
    if (!this.second.valid)
      return pos;

    return decodeTail(in, pos);
  }
}
