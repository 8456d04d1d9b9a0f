/*
 * Encodes and decodes a record of three parts in fixed order: an EmptyBase, an RdnSequenceType and
 * an ElementCodec, all wrapped under one tag. encode writes the content into a scratch writer and
 * wraps it before copying it out. decodeContent parses the parts in the same order and returns at
 * the first invalid one, so later parts are not read.
 */
package SelneNor;

class CompositeRecordCodec extends BaseSequenceParser {

  EmptyBase emptyBase = new EmptyBase();
  RdnSequenceType rdnSequence = new RdnSequenceType();
  ElementCodec element;

  {
    // The arithmetic gives 16 | 32 | 0 = 48.
    tag = ( (48 & 0x1F)) |
        32 | (0 << 7);
  }

  public CompositeRecordCodec() {
    element = new ElementCodec();
  }

  public CompositeRecordCodec(ByteSink value) {
    element = new ElementCodec(value);
  }

  @Override
  public void encode(ByteWriter s) throws
      EncodingException {
    ByteWriter tmp = new ByteWriter();
    emptyBase.encode(tmp);
    rdnSequence.encode(tmp);
    element.encode(tmp);
    tmp.wrap(tag);
    s.write(tmp.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] b, int pos) {
    pos = emptyBase.parse(b, pos);
    if (!emptyBase.valid) {
      return pos;
    }

    pos = rdnSequence.parse(b, pos);
    if (!rdnSequence.valid) {
      return pos;
    }

    pos = element.parse(b, pos);
    if (!element.valid) {
      return pos;
    }

    return finishDecode(b, pos);
  }

}
