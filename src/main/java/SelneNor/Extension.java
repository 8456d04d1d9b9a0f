package SelneNor;

/**
 * A certificate extension: SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE,
 * extnValue OCTET STRING }.
 */
class Extension extends BaseSequenceParser {

    ObjectId extnId = new ObjectId();
    BaseSequenceParser critical = new BaseSequenceParser();
    ByteArrayField extnValue = new ByteArrayField();
    private boolean criticalChecked = false;

    public Extension() {
        tag = 0x30;
        critical.tag = 1;
        critical.setPresent(false);
    }

    @Override
    public void encode(ByteWriter out) throws EncodingException {
        ByteWriter contents = new ByteWriter();
        extnId.encode(contents);
        if (critical.isPresent())
            critical.encode(contents);
        extnValue.encode(contents);
        contents.wrap(tag);
        out.write(contents.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] b, int index) {
        index = extnId.decode(b, index);
        if (!extnId.decoded)
            return index;
        if (!criticalChecked) {
            if (index >= b.length)
                return index;
            critical.setPresent(peekTag(b, index) == 1);
            criticalChecked = true;
        }
        if (critical.isPresent()) {
            index = critical.decode(b, index);
            if (!critical.decoded)
                return index;
        }
        index = extnValue.decode(b, index);
        if (!extnValue.decoded)
            return index;
        return finishDecode(b, index);
    }
}
