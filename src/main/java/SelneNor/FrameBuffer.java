package SelneNor;

import java.io.ByteArrayOutputStream;

/**
 * Byte buffer for HTTP/2 frames: written at its end, read from a cursor, numbers in network order.
 */
class FrameBuffer {
    private ByteArrayOutputStream out;
    private byte[] data;
    private int pos;

    public FrameBuffer() {
        out = new ByteArrayOutputStream();
    }

    public FrameBuffer(byte[] data) {
        this.data = data == null ? new byte[0] : data;
        this.pos = 0;
    }

    private ByteArrayOutputStream sink() {
        if (out == null) {
            out = new ByteArrayOutputStream();
            out.write(data, 0, data.length);
            data = null;
        }
        return out;
    }

    private byte[] source() {
        if (out != null) {
            data = out.toByteArray();
            out = null;
        }
        return data;
    }

    public void writeByte(byte b) {
        sink().write(b);
    }

    public void writeInt8(int v) {
        sink().write(v & 0xFF);
    }

    public void writeInt32(int v) {
        ByteArrayOutputStream s = sink();
        s.write((v >>> 24) & 0xFF);
        s.write((v >>> 16) & 0xFF);
        s.write((v >>> 8) & 0xFF);
        s.write(v & 0xFF);
    }

    public void writeBytes(byte[] b) {
        if (b != null) sink().write(b, 0, b.length);
    }

    public void write(byte[] b, int offset, int length) {
        sink().write(b, offset, length);
    }

    public byte[] toByteArray() {
        return out != null ? out.toByteArray() : data.clone();
    }

    public int position() {
        return pos;
    }

    private void need(int n) {
        if (n < 0 || pos + n > source().length)
            throw new EncodingException(1, "PROTOCOL_ERROR: frame data ends before " + n + " more bytes at " + pos + ".");
    }

    public byte readByte() {
        need(1);
        return data[pos++];
    }

    public byte readInt8() {
        return readByte();
    }

    public int readInt32() {
        need(4);
        int v = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
        pos += 4;
        return v;
    }

    public byte[] readBytes(int n) {
        need(n);
        byte[] r = new byte[n];
        System.arraycopy(data, pos, r, 0, n);
        pos += n;
        return r;
    }

    public byte[] readRemaining() {
        return readBytes(source().length - pos);
    }
}
