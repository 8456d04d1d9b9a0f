package SelneNor;

/**
 * An X.509 Certificate: SEQUENCE { tbsCertificate TBSCertificate, signatureAlgorithm
 * AlgorithmIdentifier, signatureValue BIT STRING }.
 */
class DataWrapper extends BaseSequenceParser {

    TaggedStreamCodec tbsCertificate = new TaggedStreamCodec();
    ChainedDecoder signatureAlgorithm = new ChainedDecoder();
    BinaryValue signatureValue = new BinaryValue();

    public DataWrapper() {
        tag = 0x30;
    }

    /** Reads the certificate from its DER encoding. */
    public void setData(byte[] encoded) {
        tbsCertificate = new TaggedStreamCodec();
        signatureAlgorithm = new ChainedDecoder();
        signatureValue = new BinaryValue();
        reset();
        parse(encoded);
    }

    @Override
    public void encode(ByteWriter out) throws EncodingException {
        ByteWriter contents = new ByteWriter();
        tbsCertificate.encode(contents);
        signatureAlgorithm.encode(contents);
        signatureValue.encode(contents);
        contents.wrap(tag);
        out.write(contents.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] b, int index) {
        index = tbsCertificate.decode(b, index);
        if (!tbsCertificate.decoded)
            return index;
        index = signatureAlgorithm.decode(b, index);
        if (!signatureAlgorithm.decoded)
            return index;
        index = signatureValue.decode(b, index);
        if (!signatureValue.decoded)
            return index;
        return finishDecode(b, index);
    }
}
