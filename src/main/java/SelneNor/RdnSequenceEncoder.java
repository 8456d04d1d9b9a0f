/*
 * Encodes a tag-0x30 sequence whose items must all be RelativeDistinguishedName objects, and
 * supplies that type when elements are decoded.
 */
package SelneNor;

class RdnSequenceEncoder extends BaseSequence {

  public RdnSequenceEncoder() {
    tag = 0x30;
  }

  @Override
  public void encode(ByteWriter ostream) throws EncodingException {
    ByteWriter stream = new ByteWriter();
    for (int i = 0; i < items.size(); i++) {
      // Any other item type stops encoding with code 222 before anything is written to ostream.
      if (!(items.get(i) instanceof RelativeDistinguishedName))
        throw new EncodingException(222,
            "Type validation error in RDNSequence.");

      ((RelativeDistinguishedName) items.get(i)).writeTo(stream);
    }
    stream.wrap(tag);
    ostream.write(stream.toByteArray());
  }

  @Override
  protected BaseSequenceParser createElement() {
    return new RelativeDistinguishedName();
  }
}
