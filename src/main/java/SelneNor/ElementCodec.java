package SelneNor;

/**
 * An EncryptedContentInfo: SEQUENCE { contentType OBJECT IDENTIFIER, contentEncryptionAlgorithm
 * AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }. The encrypted
 * octets, once decoded, are also handed to the sink given.
 */
class ElementCodec extends BaseSequenceParser {

    ObjectId contentType = new ObjectId();
    ChainedDecoder contentEncryptionAlgorithm = new ChainedDecoder();
    DigestedDataParser encryptedContent;
    private boolean contentChecked = false;

    public ElementCodec() {
        this(null);
    }

    public ElementCodec(ByteSink sink) {
        tag = 0x30;
        encryptedContent = new DigestedDataParser(sink);
        encryptedContent.tag = 0x80;
        encryptedContent.setPresent(false);
    }

    @Override
    public void encode(ByteWriter out) throws EncodingException {
        ByteWriter contents = new ByteWriter();
        contentType.encode(contents);
        contentEncryptionAlgorithm.encode(contents);
        if (encryptedContent.isPresent())
            encryptedContent.encode(contents);
        contents.wrap(tag);
        out.write(contents.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] b, int index) {
        index = contentType.decode(b, index);
        if (!contentType.decoded)
            return index;
        index = contentEncryptionAlgorithm.decode(b, index);
        if (!contentEncryptionAlgorithm.decoded)
            return index;
        if (!contentChecked) {
            if (!indefiniteLength && index >= contentEnd()) {
                contentChecked = true;
                return finishDecode(b, index);
            }
            if (index >= b.length)
                return index;
            encryptedContent.setPresent((peekTag(b, index) & 0xDF) == 0x80);
            contentChecked = true;
        }
        if (encryptedContent.isPresent()) {
            index = encryptedContent.decode(b, index);
            if (!encryptedContent.decoded)
                return index;
        }
        return finishDecode(b, index);
    }
}
