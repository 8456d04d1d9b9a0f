package SelneNor;

/**
 * An RSA public key: SEQUENCE { modulus INTEGER, publicExponent INTEGER }, the integers' octets
 * kept whole.
 */
class RsaPublicKey extends BaseMessage {

    ValueElement modulus = new ValueElement();
    ValueElement publicExponent = new ValueElement();

    public RsaPublicKey() {
        tag = 0x30;
    }

    @Override
    public void writeTo(DataStream out) throws EncodingException {
        DataStream contents = new DataStream();
        modulus.writeTo(contents);
        publicExponent.writeTo(contents);
        contents.setTag(tag);
        out.write(contents.getBytes(), contents.getOffset(), contents.getLength(), contents.getTag());
    }

    @Override
    public void readFrom(DataStream in) throws EncodingException {
        DataStream contents = in.readNested();
        readHeader(contents);
        modulus.readFrom(contents);
        publicExponent.readFrom(contents);
        contents.checkEnd();
    }
}
