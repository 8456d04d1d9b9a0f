package SelneNor;

/**
 * A list of SignerInfo objects.
 */
class SignerInfos extends BaseSequence {

  public SignerInfos() {

    tag = 0x31;

  }

  public void encode(EncodingSink dataStream) throws EncodingException {

    EncodingSink buffer = new EncodingSink();

    for (int i = 0; i < items.size(); i++) {

      if (items.get(i) instanceof SignerInfo == false) {

        throw new EncodingException(222,
            "Type validation error in SignerInfos.");

      } else {

        ((SignerInfo) items.get(i)).encode(buffer);

      }

    }

    buffer.writeTag(tag);
    dataStream.writeBytes(buffer.toBytes());

  }

  protected BaseSequenceParser newElement() {
    return new SignerInfo();
  }

}
