package SelneNor;

class IntegerField2 extends BaseSequenceParser {

  int value;

  public IntegerField2() {
    super();
    tag = 2;
  }

  @Override
  public void encode(ByteWriter sink) throws EncodingException {
    sink.writeInteger(value, tag);
  }

  /**
   * Decodes a big-endian signed integer of at most four bytes.
   */
  @Override
  protected void decodeValue() {
    // More than four bytes cannot fit in an int.
    if (length > 4) {
      throw new EncodingException(446,
          "Error decoding.");
    }
    // Sign-extend from the first byte.
    value = (data[0] &
                                                 0x80) != 0 ? -1 : 0;
    // Bytes FF 7F start from -1 and give 0xFFFFFF7F, which is -129.
    for (int x = 0; x < length; x++) {
      value = ( (value << 8) |
                                                    (data[x] & 0xff));
    }
  }
}
