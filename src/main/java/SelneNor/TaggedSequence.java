package SelneNor;

/**
 * A sequence of three optional fields.
 */
class TaggedSequence extends BaseSequenceParser {

  FieldParser creditLines;

  FieldParser debitLines;

  FieldParser memoLines;

  /**
   * Default Constructor.
   */
  public TaggedSequence() {
  creditLines = new FieldParser();
  debitLines = new FieldParser();
  memoLines = new FieldParser();

  // 48 is 0x30, the ASN.1 tag of a constructed SEQUENCE.
  tag = 48;
  }

  /**
   * Encodes the fields and writes them to dest.
   *
   * @param dest Stream to write to
   * @throws EncodingException if there is a problem encoding to the stream
   */
  @Override
  public void encode(ByteWriter dest) throws EncodingException {
  ByteWriter tmp = new ByteWriter();

  // Fields are written as credit, debit, memo, the order decodeContent reads them in.
  creditLines.encode(tmp);
  debitLines.encode(tmp);
  memoLines.encode(tmp);

  tmp.wrap(tag);
  dest.write(tmp.toByteArray());
  }

  /**
   * Parses the fields in a data buffer, stopping at the first one not present.
   *
   * @param buffer The buffer to parse
   * @param pos The starting position in the buffer
   */
  @Override
  protected int decodeContent(byte[] buffer, int pos) {
  pos = creditLines.parse(buffer, pos);
  // The first absent field ends parsing; later fields stay unread and finishDecode runs only when
  // all three are present.
  if (!creditLines.present) return pos;

  pos = debitLines.parse(buffer, pos);
  if (!debitLines.present) return pos;

  pos = memoLines.parse(buffer, pos);
  if (!memoLines.present) return pos;

  pos = finishDecode(buffer, pos);
  return pos;
  }
}
