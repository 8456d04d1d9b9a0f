/*
 * Encodes and decodes a tag-0x30 sequence made of an object identifier followed by a value in a
 * 0xa0-tagged content wrapper. encode writes both parts into a buffer, wraps the buffer with the
 * tag and copies the bytes out. decodeContent reads the OID first and uses it to pick the value
 * type: a VarcharValue for one known OID, an IntegerField for the other.
 */
package SelneNor;

class ContentTypeAttribute extends BaseSequenceParser {

  ObjectId contentTypeOid = new ObjectId();
  ContentData contentValue = new ContentData(0xa0);

  public ContentTypeAttribute() {
    tag = 0x30;
  }

  @Override
  public void encode(ByteWriter ostream) throws EncodingException {
    ByteWriter stream = new ByteWriter();
    contentTypeOid.writeTo(stream);
    contentValue.writeTo(stream);
    stream.wrap(tag);

    ostream.write(stream.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] array, int offset) {
    // decode the OID of the attribute; at this time only 2 possible values

    offset = contentTypeOid.decode(array, offset);
    // After each decode step, a false constructed flag stops decoding and returns the offset
    // reached so far.
    if (!contentTypeOid.constructed)
      return offset;

    Object value = null;

    // content type value OIDs
    // 1.3.6.1.4.1.311.20.2.3
    // 1.3.6.1.4.1.311.25.1

    if (contentTypeOid.value.equals("1.3.6.1.4.1.311.20.2.3")) {
      offset = contentValue.decode(array, offset, new VarcharValue());
      if (!contentValue.constructed)
        return offset;
    }
    else if (contentTypeOid.value.equals("1.3.6.1.4.1.311.25.1")) {
      offset = contentValue.decode(array, offset, new IntegerField());
      if (!contentValue.constructed)
        return offset;
    }
    else
      new EncodingException(224,
          "Unrecognized Content-Type object identifier " + contentTypeOid.value);

    return finishDecode(array, offset);
  }
}
