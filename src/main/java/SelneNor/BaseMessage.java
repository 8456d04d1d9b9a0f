package SelneNor;

/**
 * Base of the DER element classes that read and write a DataStream. writeTo appends the
 * element to a stream, readFrom reads it back. A constructed element reads its contents with
 * readNested(), checks the element's tag with readHeader and reads its members; a primitive one
 * reads its value and checks the tag read with finishRead.
 * <p>
 * An element without a class of its own (new BaseMessage()) is kept whole: its contents and tag
 * as read, written back as they were.
 */
class BaseMessage {

    /** The tag of the element; 0 accepts any tag when reading. */
    int tag;
    /** Tags some element kinds keep under their own names for their own encoding. */
    int length, messageType, fieldType, size, typeCode, type, padByte, blockId, blockSize;

    /** An OPTIONAL element marked absent is not written. */
    boolean present = true;
    boolean enabled = true;

    /** Contents of an element kept whole. */
    byte[] contents;

    public BaseMessage() {
    }

    public void setTag(int tag) { this.tag = tag; }

    public void setPresent(boolean present) { this.present = present; this.enabled = present; }

    public boolean isPresent() { return present && enabled; }

    // ---------------------------------------------------------------- writing

    /** Appends the element kept whole. */
    public void writeTo(DataStream out) throws EncodingException {
        if (!isPresent())
            return;
        if (contents == null)
            throw new EncodingException(222, "No value to encode.");
        out.writeBytes(contents, tag);
    }

    public void encode(DataStream out) throws EncodingException { writeTo(out); }

    public void write(DataStream out) throws EncodingException { writeTo(out); }

    public void serialize(DataStream out) throws EncodingException { writeTo(out); }

    public void writeField(DataStream out) throws EncodingException { writeTo(out); }

    public void writeFields(DataStream out) throws EncodingException { writeTo(out); }

    public void writeRecord(DataStream out) throws EncodingException { writeTo(out); }

    /** The DER encoding of this element. */
    public byte[] toByteArray() throws EncodingException {
        DataStream out = new DataStream();
        writeTo(out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- reading

    /** Reads the next element whole. */
    public void readFrom(DataStream in) throws EncodingException {
        contents = in.readBytes();
        finishRead(in);
        tag = in.getLastTag();
    }

    public void decode(DataStream in) throws EncodingException { readFrom(in); }

    public void read(DataStream in) throws EncodingException { readFrom(in); }

    public void readField(DataStream in) throws EncodingException { readFrom(in); }

    public void readFields(DataStream in) throws EncodingException { readFrom(in); }

    public void readRecord(DataStream in) throws EncodingException { readFrom(in); }

    public void process(DataStream in) throws EncodingException { readFrom(in); }

    /** Checks the tag of an element opened with readNested against this element's tag. */
    protected void readHeader(DataStream element) throws EncodingException {
        if (tag != 0 && element.getTag() != tag)
            throw new EncodingException(446, "Error decoding: unexpected tag " + element.getTag() + ".");
    }

    protected void checkTag(DataStream element) throws EncodingException { readHeader(element); }

    protected void readTag(DataStream element) throws EncodingException { readHeader(element); }

    protected void readPrefix(DataStream element) throws EncodingException { readHeader(element); }

    protected void checkHeader(DataStream element) throws EncodingException { readHeader(element); }

    protected void parseHeader(DataStream element) throws EncodingException { readHeader(element); }

    protected void readFrameHeader(DataStream element) throws EncodingException { readHeader(element); }

    /** Checks the tag of the primitive element just read against this element's tag. */
    protected void finishRead(DataStream in) throws EncodingException {
        if (tag != 0 && in.getLastTag() != tag)
            throw new EncodingException(446, "Error decoding: unexpected tag " + in.getLastTag() + ".");
    }

    protected void readRemaining(DataStream in) throws EncodingException { finishRead(in); }
}
