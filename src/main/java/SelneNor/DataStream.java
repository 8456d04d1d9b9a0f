package SelneNor;

/**
 * A DER stream for the element classes built on BaseMessage.
 * <p>
 * Writing: an element writes its members into a new DataStream, sets the stream's tag, and
 * hands (octets, offset, length, tag) to its parent's write, which appends the element: tag,
 * DER length and contents. Primitive values are appended with write(value, tag).
 * <p>
 * Reading: a DataStream over encoded octets gives its elements in order. Opening the next
 * element (readNested and its kin) moves past it and returns a stream over its contents whose
 * tag is the element's; readBytes/readString/readInt read a primitive element and keep its tag
 * as the last tag read.
 */
class DataStream {

    private byte[] buf;
    private int count;
    private int pos;
    private int end;
    /** Tag of the element this stream holds the contents of. */
    private int tag;
    private int lastTag = -1;

    public DataStream() {
        buf = new byte[64];
    }

    public DataStream(byte[] encoded) {
        buf = encoded == null ? new byte[0] : encoded;
        count = end = buf.length;
    }

    private DataStream(byte[] b, int from, int to, int tag) {
        buf = b;
        pos = from;
        end = count = to;
        this.tag = tag;
    }

    // ---------------------------------------------------------------- writing

    private void put(byte[] b, int off, int len) {
        if (count + len > buf.length) {
            byte[] grown = new byte[Math.max(buf.length * 2, count + len)];
            System.arraycopy(buf, 0, grown, 0, count);
            buf = grown;
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
        end = count;
    }

    /** Appends the element with the given tag whose contents are b[off..off+len). */
    public void write(byte[] b, int off, int len, int tag) {
        byte[] h = ByteWriter.header(tag, len);
        put(h, 0, h.length);
        put(b, off, len);
    }

    public void write(int tag, byte[] b, int off, int len) { write(b, off, len, tag); }

    public void writeElement(int tag, byte[] b, int off, int len) { write(b, off, len, tag); }

    /** Appends a primitive element. */
    public void writeBytes(byte[] contents, int tag) {
        if (contents == null)
            contents = new byte[0];
        write(contents, 0, contents.length, tag);
    }

    /** Appends a string element: an OBJECT IDENTIFIER (tag 6) in dotted form, else its characters. */
    public void write(String value, int tag) {
        writeBytes((tag & 0xC0) == 0 && (tag & 0x1F) == 6 ? ByteWriter.encodeOid(value) : ByteWriter.stringBytes(value, tag), tag);
    }

    public void writeInt(int value, int tag) {
        ByteWriter w = new ByteWriter();
        w.writeInteger(value, tag);
        byte[] b = w.toByteArray();
        put(b, 0, b.length);
    }

    public void writeBoolean(boolean value) {
        writeBytes(new byte[] { (byte) (value ? 0xFF : 0) }, 1);
    }

    /** Appends an element with no contents (such as NULL). */
    public void writeHeader(int tag) {
        write(new byte[0], 0, 0, tag);
    }

    /** Sets the tag of the element whose contents were written here. */
    public void setTag(int tag) { this.tag = tag; }

    /** The octets written (the contents of the element). */
    public byte[] getBytes() { return buf; }

    public byte[] getBuffer() { return buf; }

    public byte[] getData() { return buf; }

    public byte[] getFirst() { return buf; }

    public int getOffset() { return 0; }

    public int getStart() { return 0; }

    public int getSecond() { return 0; }

    public int getLength() { return count; }

    public int getEnd() { return count; }

    public int getThird() { return count; }

    /** The tag of the element. */
    public int getTag() { return tag; }

    public int getFlags() { return tag; }

    public int getSize() { return tag; }

    public int getCount() { return tag; }

    public int getPadding() { return tag; }

    public int getCapacity() { return tag; }

    public int getMark() { return tag; }

    public int getBitOffset() { return tag; }

    public int getPosition() { return tag; }

    public int getFourth() { return tag; }

    /** The encoding of the elements written. */
    public byte[] toByteArray() {
        byte[] out = new byte[count];
        System.arraycopy(buf, 0, out, 0, count);
        return out;
    }

    // ---------------------------------------------------------------- reading

    public boolean atEnd() { return pos >= end; }

    /** Tag of the next element, -1 at the end. */
    public int peekTag() { return atEnd() ? -1 : buf[pos] & 0xFF; }

    /** The tag of the element last read. */
    public int getLastTag() { return lastTag; }

    /** Moves past the next element; returns {contents offset, contents length}. */
    private int[] next() {
        if (atEnd())
            throw new EncodingException(446, "Error decoding: no more data.");
        int[] h = ByteWriter.readHeader(buf, pos, end);
        if (h == null)
            throw new EncodingException(446, "Error decoding.");
        int from = pos + h[0];
        int len = h[1];
        int after;
        if (len < 0) {
            int eoc = BaseSequenceParser.endOfContents(java.util.Arrays.copyOf(buf, end), from);
            if (eoc < 0)
                throw new EncodingException(446, "Error decoding: end of contents missing.");
            len = eoc - from;
            after = eoc + 2;
        } else
            after = from + len;
        if (after > end)
            throw new EncodingException(446, "Error decoding: truncated element.");
        lastTag = buf[pos] & 0xFF;
        pos = after;
        return new int[] { from, len };
    }

    /** Reads the next element; returns a stream over its contents, its tag that of the element. */
    public DataStream readNested() {
        int t = peekTag();
        int[] c = next();
        return new DataStream(buf, c[0], c[0] + c[1], t);
    }

    /** Ends the reading of an element's contents, passing over what was left unread. */
    public void close() { pos = end; }

    /** Ends the reading of an element's contents, which must all have been read. */
    public void checkEnd() {
        if (!atEnd())
            throw new EncodingException(446, "Error decoding: unexpected data at the end of an element.");
    }

    /** Reads the next element and returns its contents. */
    public byte[] readBytes() {
        int[] c = next();
        byte[] out = new byte[c[1]];
        System.arraycopy(buf, c[0], out, 0, c[1]);
        return out;
    }

    public void skip() { next(); }

    /** Reads the next element as a string: an OBJECT IDENTIFIER in dotted form, else its characters. */
    public String readString() {
        byte[] b = readBytes();
        return (lastTag & 0xC0) == 0 && (lastTag & 0x1F) == 6 ? ByteWriter.decodeOid(b) : ByteWriter.stringOf(b, lastTag);
    }

    public String readOid() {
        byte[] b = readBytes();
        if ((lastTag & 0x1F) != 6)
            throw new EncodingException(446, "Error decoding: object identifier expected.");
        return ByteWriter.decodeOid(b);
    }

    public int readInt() {
        byte[] b = readBytes();
        if (b.length > 4)
            throw new EncodingException(446, "Error decoding.");
        int v = b.length > 0 && b[0] < 0 ? -1 : 0;
        for (int i = 0; i < b.length; i++)
            v = (v << 8) | (b[i] & 0xFF);
        return v;
    }

    /** True, after reading it, when the next element is a NULL or a FALSE standing for no value. */
    public boolean isNull() {
        int t = peekTag();
        if (t == 5 || (t == 1 && pos + 2 < end && buf[pos + 1] == 1 && buf[pos + 2] == 0)) {
            next();
            return true;
        }
        return false;
    }
}
