/*
 * Encodes a list under tag 0x31: each item is encoded in order into a buffer, which is then
 * wrapped with the tag and written out. createElement makes decoding build SignerInfo elements.
 */
package SelneNor;

/**
 * A list of SignerInfo objects.
 */
class SignerInfos extends BaseSequence {

  public SignerInfos() {

    tag = 0x31;

  }

  public void encode(ByteWriter dataStream) throws EncodingException {

    ByteWriter buffer = new ByteWriter();

    for (int i = 0; i < items.size(); i++) {

      // The first item that is not a SignerInfo throws EncodingException 222, and nothing reaches
      // dataStream.
      if (items.get(i) instanceof SignerInfo == false) {

        throw new EncodingException(222,
            "Type validation error in SignerInfos.");

      } else {

        ((SignerInfo) items.get(i)).encode(buffer);

      }

    }

    buffer.wrap(tag);
    dataStream.write(buffer.toByteArray());

  }

  protected BaseSequenceParser createElement() {
    return new SignerInfo();
  }

}
