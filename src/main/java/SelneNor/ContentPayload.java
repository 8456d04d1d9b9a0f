package SelneNor;

/**
 * An explicitly tagged member, [n] EXPLICIT: the tag wraps the encoding of the element in
 * content. Decoding reads into the element given, or keeps an element of any type whole.
 */
class ContentPayload extends BaseMessage {

    /** The tagged element. */
    BaseMessage content;

    public ContentPayload() {
        this(0xA0);
    }

    public ContentPayload(int tag) {
        this.tag = tag;
    }

    @Override
    public void writeTo(DataStream out) throws EncodingException {
        if (content == null)
            throw new EncodingException(222, "No value to encode.");
        DataStream inner = new DataStream();
        content.writeTo(inner);
        inner.setTag(tag);
        out.write(inner.getBytes(), inner.getOffset(), inner.getLength(), inner.getTag());
    }

    @Override
    public void readFrom(DataStream in) throws EncodingException {
        readFrom(in, new BaseMessage());
    }

    /** Reads the tagged element into element. */
    public void readFrom(DataStream in, BaseMessage element) throws EncodingException {
        DataStream inner = in.readNested();
        readHeader(inner);
        content = element;
        content.readFrom(inner);
        inner.checkEnd();
    }

    public void decode(DataStream in, BaseMessage element) throws EncodingException {
        readFrom(in, element);
    }

    public void decrypt(DataStream in, BaseMessage element) throws EncodingException {
        readFrom(in, element);
    }
}
