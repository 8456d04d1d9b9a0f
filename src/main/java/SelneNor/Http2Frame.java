package SelneNor;

/**
 * An HTTP/2 frame (RFC 7540, 4.1): a 9-byte header (24-bit payload length, type, flags,
 * 31-bit stream identifier) followed by the payload.
 */
class Http2Frame {
    private int type;
    private int flags;
    private int streamId;
    private int length;
    private int offset;
    private byte[] payload = new byte[0];

    public void setType(int type) {
        this.type = type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags & 0xFF;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId & 0x7FFFFFFF;
    }

    /** The payload length, as read from the frame header or set with the payload. */
    public int getLength() {
        return length;
    }

    /** Where the payload starts in the data given to setData. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] data) {
        payload = data == null ? new byte[0] : data;
        length = payload.length;
    }

    public byte[] getData() {
        return payload;
    }

    public void setData(byte[] data) {
        byte[] d = data == null ? new byte[0] : data;
        byte[] p = new byte[d.length - offset];
        System.arraycopy(d, offset, p, 0, p.length);
        setPayload(p);
    }

    /** The whole frame: header and payload. */
    public byte[] toBytes() {
        if (length > 0xFFFFFF)
            throw new EncodingException(1, "FRAME_SIZE_ERROR: payload of " + length + " bytes.");
        FrameBuffer buf = new FrameBuffer();
        buf.writeInt8(length >>> 16);
        buf.writeInt8(length >>> 8);
        buf.writeInt8(length);
        buf.writeInt8(type);
        buf.writeInt8(flags);
        buf.writeInt32(streamId);
        buf.write(payload, 0, length);
        return buf.toByteArray();
    }

    public byte[] encode() {
        return toBytes();
    }

    /** Reads a whole frame: header and payload. */
    public void parse(byte[] raw) {
        FrameBuffer buf = new FrameBuffer(raw);
        int len = ((buf.readInt8() & 0xFF) << 16) | ((buf.readInt8() & 0xFF) << 8) | (buf.readInt8() & 0xFF);
        type = buf.readInt8() & 0xFF;
        flags = buf.readInt8() & 0xFF;
        streamId = buf.readInt32() & 0x7FFFFFFF;
        offset = 0;
        setPayload(buf.readBytes(len));
    }

    public void decode(byte[] raw) {
        parse(raw);
    }
}
