package SelneNor;

/**
 * An explicitly tagged element, [n] EXPLICIT: the tag wraps the encoding of the element in
 * value. Set not explicit, the tag takes the place of the element's own (IMPLICIT). Decoding
 * reads into the element given, or keeps an element of any type whole.
 */
class ContentData extends BaseSequenceParser {

    /** The tagged element. */
    BaseSequenceParser value;

    public ContentData() {
        this(0xA0);
    }

    public ContentData(int tag) {
        this.tag = tag;
    }

    @Override
    public void encode(ByteWriter out) throws EncodingException {
        if (value == null)
            return;
        ByteWriter inner = new ByteWriter();
        value.encode(inner);
        byte[] encoded = inner.toByteArray();
        if (explicit) {
            out.write(encoded, tag);
        } else {
            encoded[0] = (byte) ((tag & 0xC0) | (encoded[0] & 0x20) | (tag & 0x1F));
            out.write(encoded);
        }
    }

    /** Decodes the tagged element into inner. */
    public int decode(byte[] b, int index, BaseSequenceParser inner) {
        if (value == null || value.startOffset < 0)
            value = inner;
        return decode(b, index);
    }

    public int decodeNested(byte[] b, int index, BaseSequenceParser inner) {
        return decode(b, index, inner);
    }

    @Override
    public int decode(byte[] b, int index) {
        if (explicit)
            return super.decode(b, index);
        // IMPLICIT: the element itself carries the tag
        if (finished)
            return index;
        if (value == null)
            value = new BaseSequenceParser();
        int end = value.decode(b, index);
        if (value.finished) {
            startOffset = value.startOffset;
            endOffset = value.endOffset;
            headerType = value.headerType;
            markComplete();
        }
        return end;
    }

    @Override
    protected int decodeContent(byte[] b, int index) {
        if (value == null)
            value = new BaseSequenceParser();
        index = value.decode(b, index);
        if (!value.finished)
            return index;
        return finishDecode(b, index);
    }
}
