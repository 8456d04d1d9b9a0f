/*
 * Encoding writes both parts into a local buffer, wraps it using bitLength (48), then writes the
 * bytes out. Decoding reads the parts in the same order and returns early at the first invalid
 * one.
 */
package SelneNor;

class SequenceCodec extends BaseSequenceParser
{
  CodecPart first = new CodecPart();
  CodecPart second = new CodecPart();

  public SequenceCodec()
  {
    this.bitLength = 48;
  }

  @Override
  public void encode(ByteWriter out) throws EncodingException
  {
    ByteWriter local = new ByteWriter();

    this.first.encode(local);
    this.second.encode(local);
    local.wrap(this.bitLength);

    out.write(local.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] in, int pos)
  {
    pos = this.first.decode(in, pos);
    if (!this.first.valid)
      return pos;

    pos = this.second.decode(in, pos);
    if (!this.second.valid)
      return pos;

    return finishDecode(in, pos);
  }
}
