package SelneNor;

import java.io.UnsupportedEncodingException;

/**
 * A DER octet buffer. Built empty, elements (tag, length, contents) and raw octets are appended
 * to it; once given a tag (wrap and its kin), what it holds is the contents of one element with
 * that tag, and toByteArray() returns that element. Built over
 * encoded octets, it reads the elements back one after another: readBytes() returns the contents
 * of the next element and readTag() the tag of the element last read.
 */
class ByteWriter implements ByteSink {

    private byte[] buf;
    private int count;
    private int pos;
    private int lastTag = -1;
    /** Tag of the element the contents belong to, -1 for plain octets. */
    private int wrapTag = -1;

    public ByteWriter() {
        buf = new byte[64];
    }

    public ByteWriter(byte[] encoded) {
        buf = encoded == null ? new byte[0] : encoded;
        count = buf.length;
    }

    // ---------------------------------------------------------------- writing

    public void write(byte[] data, int offset, int length) {
        if (count + length > buf.length) {
            byte[] grown = new byte[Math.max(buf.length * 2, count + length)];
            System.arraycopy(buf, 0, grown, 0, count);
            buf = grown;
        }
        System.arraycopy(data, offset, buf, count, length);
        count += length;
    }

    /** Appends raw octets (an element already encoded). */
    public void write(byte[] data) {
        write(data, 0, data.length);
    }

    public void writeByte(int b) {
        write(new byte[] { (byte) b });
    }

    /** Appends one element: tag, DER length and the contents. */
    public void write(byte[] contents, int tag) {
        if (contents == null)
            contents = new byte[0];
        write(header(tag, contents.length));
        write(contents);
    }

    /** Appends a string element: an OBJECT IDENTIFIER (tag 6) in dotted form, else its characters. */
    public void write(String value, int tag) {
        write((tag & 0xC0) == 0 && (tag & 0x1F) == 6 ? encodeOid(value) : stringBytes(value, tag), tag);
    }

    /** Appends an integer element in the fewest two's complement octets. */
    public void writeInteger(int value, int tag) {
        int n = 4;
        while (n > 1 && ((value >> (8 * n - 9)) == 0 || (value >> (8 * n - 9)) == -1))
            n--;
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (value >> (8 * (n - 1 - i)));
        write(b, tag);
    }

    /** Makes what is written here the contents of one element with the given tag. */
    public void wrap(int tag) {
        wrapTag = tag;
    }

    /** Closes what was written as a SEQUENCE. */
    public void finish() { wrap(0x30); }

    /** The octets written, or the element they are the contents of once a tag is set. */
    public byte[] toByteArray() {
        byte[] h = wrapTag < 0 ? new byte[0] : header(wrapTag, count);
        byte[] out = new byte[h.length + count];
        System.arraycopy(h, 0, out, 0, h.length);
        System.arraycopy(buf, 0, out, h.length, count);
        return out;
    }

    // ---------------------------------------------------------------- reading

    public boolean isAtEnd() { return pos >= count; }

    public boolean hasRemaining() { return !isAtEnd(); }

    public boolean hasPublicValue() { return !isAtEnd(); }

    /** The tag of the element last read. */
    public int readTag() { return lastTag; }

    public int getTag() { return lastTag; }

    public int readInt() { return lastTag; }

    /** Reads the next element and returns its contents. */
    public byte[] readBytes() {
        if (pos >= count)
            throw new EncodingException(446, "Error decoding: no more data.");
        int tag = buf[pos] & 0xFF;
        int[] h = readHeader(buf, pos, count);
        if (h == null || h[1] < 0 || pos + h[0] + h[1] > count)
            throw new EncodingException(446, "Error decoding.");
        byte[] contents = new byte[h[1]];
        System.arraycopy(buf, pos + h[0], contents, 0, h[1]);
        pos += h[0] + h[1];
        lastTag = tag;
        return contents;
    }

    /** Reads the next element as a string: an OBJECT IDENTIFIER in dotted form, else its characters. */
    public String readString() {
        byte[] contents = readBytes();
        return (lastTag & 0xC0) == 0 && (lastTag & 0x1F) == 6 ? decodeOid(contents) : stringOf(contents, lastTag);
    }

    public String readObjectIdentifier() {
        byte[] contents = readBytes();
        if ((lastTag & 0x1F) != 6)
            throw new EncodingException(446, "Error decoding: object identifier expected.");
        return decodeOid(contents);
    }

    /** Reads a BIT STRING and returns its octets without the unused-bits count. */
    public byte[] readBitString() {
        byte[] contents = readBytes();
        if (contents.length == 0)
            return contents;
        byte[] bits = new byte[contents.length - 1];
        System.arraycopy(contents, 1, bits, 0, bits.length);
        return bits;
    }

    public int readInteger() {
        byte[] contents = readBytes();
        int v = contents.length > 0 && contents[0] < 0 ? -1 : 0;
        for (int i = 0; i < contents.length; i++)
            v = (v << 8) | (contents[i] & 0xFF);
        return v;
    }

    /** Reads the next element and returns a reader over its contents. */
    public ByteWriter nextElement() { return new ByteWriter(readBytes()); }

    /** Steps to the next element: into it when it is constructed, past it when primitive. */
    public void enterSequence() {
        if (pos >= count)
            throw new EncodingException(446, "Error decoding: no more data.");
        if ((buf[pos] & 0x20) == 0) {
            readBytes();
            return;
        }
        int[] h = readHeader(buf, pos, count);
        if (h == null)
            throw new EncodingException(446, "Error decoding.");
        lastTag = buf[pos] & 0xFF;
        pos += h[0];
    }

    /** Passes over the next element. */
    public void skipElement() { readBytes(); }

    // ---------------------------------------------------------------- DER helpers

    /** Tag octet and DER length octets for an element with len contents octets. */
    static byte[] header(int tag, int len) {
        if (len < 0x80)
            return new byte[] { (byte) tag, (byte) len };
        int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
        byte[] h = new byte[2 + n];
        h[0] = (byte) tag;
        h[1] = (byte) (0x80 | n);
        for (int i = 0; i < n; i++)
            h[2 + i] = (byte) (len >> (8 * (n - 1 - i)));
        return h;
    }

    /**
     * Reads the header at b[at]: returns {header length, contents length}, the contents length
     * being -1 for the indefinite form, or null when the header is not complete before end.
     */
    static int[] readHeader(byte[] b, int at, int end) {
        if (at + 2 > end)
            return null;
        int first = b[at + 1] & 0xFF;
        if (first < 0x80)
            return new int[] { 2, first };
        if (first == 0x80)
            return new int[] { 2, -1 };
        int n = first & 0x7F;
        if (n > 4)
            throw new EncodingException(446, "Error decoding: length too long.");
        if (at + 2 + n > end)
            return null;
        int len = 0;
        for (int i = 0; i < n; i++)
            len = (len << 8) | (b[at + 2 + i] & 0xFF);
        if (len < 0)
            throw new EncodingException(446, "Error decoding: length too long.");
        return new int[] { 2 + n, len };
    }

    static byte[] encodeOid(String oid) {
        String[] parts = oid.split("\\.");
        if (parts.length < 2)
            throw new EncodingException(446, "Invalid object identifier: " + oid);
        ByteWriter out = new ByteWriter();
        long[] arcs = new long[parts.length - 1];
        arcs[0] = Long.parseLong(parts[0]) * 40 + Long.parseLong(parts[1]);
        for (int i = 2; i < parts.length; i++)
            arcs[i - 1] = Long.parseLong(parts[i]);
        for (int i = 0; i < arcs.length; i++) {
            long v = arcs[i];
            int n = 1;
            while ((v >> (7 * n)) != 0)
                n++;
            for (int k = n - 1; k >= 0; k--)
                out.writeByte((int) ((v >> (7 * k)) & 0x7F) | (k > 0 ? 0x80 : 0));
        }
        return out.toByteArray();
    }

    static String decodeOid(byte[] b) {
        StringBuffer sb = new StringBuffer();
        long v = 0;
        boolean first = true;
        for (int i = 0; i < b.length; i++) {
            v = (v << 7) | (b[i] & 0x7F);
            if ((b[i] & 0x80) != 0)
                continue;
            if (first) {
                long top = v < 80 ? v / 40 : 2;
                sb.append(top).append('.').append(v - top * 40);
                first = false;
            } else
                sb.append('.').append(v);
            v = 0;
        }
        return sb.toString();
    }

    /** Octets of a string element: UTF-8 for UTF8String (12), else one octet a character. */
    static byte[] stringBytes(String s, int tag) {
        try {
            return s.getBytes((tag & 0x1F) == 12 ? "UTF-8" : "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new EncodingException(e);
        }
    }

    static String stringOf(byte[] b, int tag) {
        try {
            return new String(b, (tag & 0x1F) == 12 ? "UTF-8" : "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new EncodingException(e);
        }
    }
}
