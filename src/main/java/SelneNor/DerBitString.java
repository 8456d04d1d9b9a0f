package SelneNor;

/**
 * A BIT STRING: bytes holds its contents, the count of unused bits first.
 */
class DerBitString extends BaseMessage {

    byte[] bytes = new byte[] { 0 };

    public DerBitString() {
        tag = 3;
    }

    @Override
    public void writeTo(DataStream out) throws EncodingException {
        out.writeBytes(bytes, tag);
    }

    @Override
    public void readFrom(DataStream in) throws EncodingException {
        bytes = in.readBytes();
        finishRead(in);
        if (bytes.length == 0)
            throw new EncodingException(446, "Error decoding: empty BIT STRING.");
    }
}
