package SelneNor;

/**
 * A DER INTEGER whose contents octets (big-endian two's complement) are kept in data.
 */
class BodyCodec extends BaseSequenceParser {

    public BodyCodec() {
        tag = 2;
    }

    @Override
    protected void decodeValue() {
        if (data.length == 0)
            throw new EncodingException(446, "Error decoding: empty INTEGER.");
    }
}
