package SelneNor;

/**
 * A CompressedData: SEQUENCE { version INTEGER, compressionAlgorithm AlgorithmIdentifier,
 * encapContentInfo ContentInfo }; the encapsulated content goes to the sink given.
 */
class EncryptedDataParser extends BaseSequenceParser {

    BodyCodec version = new BodyCodec();
    ChainedDecoder compressionAlgorithm = new ChainedDecoder();
    ContentInfo encapContent;

    public EncryptedDataParser() {
        this(null);
    }

    public EncryptedDataParser(ByteSink sink) {
        tag = 0x30;
        encapContent = new ContentInfo(sink);
    }

    @Override
    public void encode(ByteWriter out) throws EncodingException {
        ByteWriter contents = new ByteWriter();
        version.encode(contents);
        compressionAlgorithm.encode(contents);
        encapContent.encode(contents);
        contents.wrap(tag);
        out.write(contents.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] b, int index) {
        index = version.decode(b, index);
        if (!version.decoded)
            return index;
        index = compressionAlgorithm.decode(b, index);
        if (!compressionAlgorithm.decoded)
            return index;
        index = encapContent.decode(b, index);
        if (!encapContent.decoded)
            return index;
        return finishDecode(b, index);
    }
}
