/*
 * Encodes and decodes a two-part structure under tag 0x30: a byte-array field followed by an
 * integer field. encode writes both into a temporary buffer, wraps it with the tag and appends it
 * to the stream. decodeContent reads them in the same order and stops at the first part that does
 * not decode.
 */
package SelneNor;

class SequenceWrapper extends BaseSequenceParser {

  ByteArrayField byteField = new ByteArrayField();
  IntegerField2 intField = new IntegerField2();

  public SequenceWrapper() {

    tag = 0x30;

  }

  public void encode(ByteWriter dataStream) throws EncodingException {

    ByteWriter buffer = new ByteWriter();

    byteField.encode(buffer);
    intField.writeTo(buffer);

    buffer.wrap(tag);
    dataStream.write(buffer.toByteArray());

  }

  protected int decodeContent(byte[] stream, int start) {

    start = byteField.decode(stream, start);

    if (byteField.decoded) {
      start = intField.decode(stream, start);
    } else {
      return start;
    }

    if (intField.decoded) {
      // finishDecode runs only after both fields have decoded.
      start = finishDecode(stream, start);
    } else {
      return start;
    }

    return start;

  }

}
