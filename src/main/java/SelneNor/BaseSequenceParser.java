package SelneNor;

/**
 * Base of the DER element codecs that encode into a ByteWriter and decode from a byte array.
 * <p>
 * Decoding goes by index: decode(b, i) reads the tag and length of the element at b[i], then
 * decodeContent(b, i) reads its contents. A constructed element overrides decodeContent to
 * decode its members one after another and ends with finishDecode, which checks that the
 * contents are used up (or reads the end-of-contents octets of the indefinite form) and marks
 * the element decoded. A primitive element keeps its contents octets in data, then
 * decodeValue() turns them into its value. When the bytes end before an element does, decode
 * returns where it stopped and the element stays undecoded.
 * <p>
 * The encoding is DER: encode(out) appends tag, length and contents to out. As decoded, the
 * element without a class of its own (new BaseSequenceParser()) is kept whole and written back
 * as it was read.
 */
class BaseSequenceParser {

    /** Tag written by encode. */
    int tag;
    /** Tags some element kinds keep under their own names for their own encoding. */
    int typeCode, size, bitLength, sqlType, bufferSize, blockSize, recordType, fillValue, padByte;

    /** Tag read by decoding. */
    int headerType = -1;
    /** Contents octets of a primitive element. */
    byte[] data;
    /** Contents length read from the header (recordLength, contentLength: the same). */
    int length, recordLength, contentLength;
    /** Octets taken by tag and length. */
    int headerLength;
    boolean indefiniteLength;
    /** Where the element starts and ends in the decoded bytes. */
    int startOffset = -1, endOffset = -1;

    /** Set together once the element is decoded; callers test whichever name they know. */
    boolean finished, decoded, parsed, complete, valid, matched, constructed;

    /** An OPTIONAL element marked absent is neither encoded nor decoded. */
    boolean present = true;
    boolean enabled = true;
    /** An element that is not required may be missing at the end of its parent's contents. */
    boolean required = true;
    /** A tagged element wraps the element it tags (EXPLICIT) or takes the place of its tag. */
    boolean explicit = true;

    private boolean headerDone;
    private int contentStart;

    /** End of the contents of the element being decoded around the current one, per thread. */
    private static final ThreadLocal<Integer> LIMIT = new ThreadLocal<Integer>();

    public BaseSequenceParser() {
    }

    // ---------------------------------------------------------------- presence and tag

    public void setTag(int tag) { this.tag = tag; }

    public void setContextTag(int tag) { this.tag = tag; }

    public void setPresent(boolean present) { this.present = present; this.enabled = present; }

    public boolean isPresent() { return present && enabled; }

    public void setRequired(boolean required) { this.required = required; }

    public void setExplicit(boolean explicit) { this.explicit = explicit; }

    // ---------------------------------------------------------------- encoding

    /** Writes the element: tag (the one read when it was decoded and no tag is set) and contents. */
    public void encode(ByteWriter out) throws EncodingException {
        if (!isPresent() || (data == null && !required))
            return;
        if (tag == 0 && headerType < 0)
            throw new EncodingException(222, "No value to encode.");
        out.write(data, tag != 0 ? tag : headerType);
    }

    public void writeTo(ByteWriter out) throws EncodingException { encode(out); }

    // ---------------------------------------------------------------- decoding

    /** Decodes a whole encoding. */
    public int parse(byte[] b) {
        int end = decode(b, 0);
        if (!finished)
            throw new EncodingException(446, "Error decoding: incomplete data.");
        return end;
    }

    /** Decodes the element at b[index]; returns the index reached. */
    public int decode(byte[] b, int index) throws EncodingException {
        if (finished)
            return index;
        if (!headerDone) {
            Integer limit = LIMIT.get();
            if (!required && (index >= b.length || (limit != null && index >= limit)
                    || (index + 1 < b.length && b[index] == 0 && b[index + 1] == 0))) {
                // an element that is not required and is missing
                markDone();
                return index;
            }
            int[] h = index < b.length ? ByteWriter.readHeader(b, index, b.length) : null;
            if (h == null)
                return index;
            startOffset = index;
            headerType = b[index] & 0xFF;
            headerLength = h[0];
            indefiniteLength = h[1] < 0;
            length = recordLength = contentLength = indefiniteLength ? 0 : h[1];
            contentStart = index + h[0];
            headerDone = true;
            index = contentStart;
        }
        Integer outer = LIMIT.get();
        LIMIT.set(indefiniteLength ? null : Integer.valueOf(contentStart + length));
        try {
            return decodeContent(b, index);
        } finally {
            LIMIT.set(outer);
        }
    }

    public int parse(byte[] b, int index) { return decode(b, index); }

    /** Index just past the contents of a definite-length element. */
    protected int contentEnd() {
        return contentStart + length;
    }

    /** Reads the contents from b[index]; a primitive element keeps them in data. */
    protected int decodeContent(byte[] b, int index) {
        int end;
        if (indefiniteLength) {
            end = endOfContents(b, index);
            if (end < 0)
                return index;
            data = new byte[end - index];
            end += 2;
        } else {
            end = index + length;
            if (end > b.length)
                return index;
            data = new byte[length];
        }
        System.arraycopy(b, index, data, 0, data.length);
        if ((headerType & 0x20) != 0 && tag != 0 && (tag & 0x20) == 0)
            data = joinSegments(data);
        decodeValue();
        endOffset = end;
        markDone();
        return end;
    }

    /** Turns the contents octets of a primitive element into its value; they stay in data here. */
    protected void decodeValue() {
        if (data == null)
            throw new EncodingException(446, "Error decoding.");
    }

    /** Ends the contents of a constructed element at b[index]; returns the index after it. */
    protected int finishDecode(byte[] b, int index) {
        if (!headerDone) {
            // an element that decoded its own alternative (a CHOICE) has no contents of its own
        } else if (indefiniteLength) {
            if (index + 2 > b.length)
                return index;
            if (b[index] != 0 || b[index + 1] != 0)
                throw new EncodingException(446, "Error decoding: end of contents expected.");
            index += 2;
        } else if (index != contentStart + length)
            throw new EncodingException(446, "Error decoding: contents length mismatch.");
        endOffset = index;
        markDone();
        return index;
    }

    /** Forgets what was decoded, so that the element can decode again. */
    protected void reset() {
        headerDone = false;
        finished = decoded = parsed = complete = valid = matched = constructed = false;
        startOffset = endOffset = headerType = -1;
        data = null;
    }

    /** Marks the element decoded. */
    public void markComplete() { markDone(); }

    private void markDone() {
        finished = decoded = parsed = complete = valid = matched = constructed = true;
    }

    /** Checks that the contents of a constructed element kept in data are a row of whole elements. */
    protected void processAll() {
        if (data == null)
            throw new EncodingException(446, "Error decoding.");
        int at = 0;
        while (at < data.length) {
            BaseSequenceParser member = new BaseSequenceParser();
            at = member.decode(data, at);
            if (!member.finished)
                throw new EncodingException(446, "Error decoding: truncated element.");
        }
    }

    /** The tag octet at b[index]. */
    protected int peekTag(byte[] b, int index) { return b[index] & 0xFF; }

    /** Index of the end-of-contents octets closing contents that start at b[index], or -1. */
    static int endOfContents(byte[] b, int index) {
        while (index + 2 <= b.length) {
            if (b[index] == 0 && b[index + 1] == 0)
                return index;
            int[] h = ByteWriter.readHeader(b, index, b.length);
            if (h == null)
                return -1;
            int next;
            if (h[1] < 0) {
                int inner = endOfContents(b, index + h[0]);
                if (inner < 0)
                    return -1;
                next = inner + 2;
            } else
                next = index + h[0] + h[1];
            if (next > b.length)
                return -1;
            index = next;
        }
        return -1;
    }

    /** Contents of a primitive value sent in constructed form: its segments joined. */
    static byte[] joinSegments(byte[] contents) {
        ByteWriter joined = new ByteWriter();
        int at = 0;
        while (at < contents.length) {
            BaseSequenceParser segment = new BaseSequenceParser();
            segment.tag = 4;
            at = segment.decode(contents, at);
            if (!segment.finished)
                throw new EncodingException(446, "Error decoding: truncated segment.");
            joined.write(segment.data);
        }
        return joined.toByteArray();
    }
}
