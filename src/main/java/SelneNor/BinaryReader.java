package SelneNor;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * position is the index of the last byte read. It starts at -1, and every read begins at position
 * + 1.
 */
public class BinaryReader implements ByteReader {
    private static Charset ASCII_CHARSET = Charset.forName("ascii");
    private static Charset UTF16LE_CHARSET = Charset.forName("UTF-16LE");
    /**
     * Stands in for a null input, so reads never have to check for null data.
     */
    private byte[] EMPTY = new byte[0];
    private byte[] data;
    private int position;
    private int limit;
    private int mark = -1;

    public BinaryReader(byte[] data) {
        position = -1;
        if (data != null) {
            this.data = data;
            limit = data.length;
        } else {
            this.data = EMPTY;
            limit = 0;
        }
    }

    public void mark() {
        // Marking before anything has been read stores -1, which reset then treats as no mark.
        mark = position;
    }

    public void reset() {
        // reset restores only a mark taken after a read. It always clears the mark, so a second
        // reset does nothing.
        if (mark > -1) {
            position = mark;
        }
        mark = -1;
    }

    /**
     * Set the position to read from, subsequent read methods will start
     * at the given position.
     *
     * @param newPosition the new position
     */
    public void seek(int newPosition) {
        // Stored as newPosition - 1 so the next read starts exactly at newPosition.
        position = newPosition - 1;
    }

    /**
     * Returns the current reader position.
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Returns the number of bytes remaining in this stream.
     *
     * @return the number of bytes remaining
     */
    public int remaining() {
        // For example, limit 10 and position 3 gives 6 bytes left. A failed read can make this
        // negative.
        return (limit - (position + 1));
    }

    /**
     * Returns true if there is at least one more byte to read.
     *
     * @return true if there is at least one more byte to read.
     */
    public boolean hasRemaining() {
        return (position + 1) < limit;
    }

    /**
     * Read an unsigned byte from this stream.
     *
     * @return the unsigned byte as an int
     */
    public int readUnsignedByte() throws IOException {
        int value;
        // The position advances even when the read fails at the end, so it can pass limit.
        position++;
        if (position < limit) {
            value = 0xFF & data[position];
        } else {
            value = -1;
            throwEndOfData();
        }
        return value;
    }

    // readUnsignedShortLE
    // readUnsignedMediumLE
    // readIntLE
    // readLongLE
    // readFloatLE
    // readDoubleLE

    /**
     * Get an unsigned short from the buffer in little endian
     * format.
     *
     * @return the short as an int
     */
    public int readUnsignedShortLE() throws IOException {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        // Bytes 01 02 give 0x0201.
        return (b2 << 8) | b1;
    }

    /**
     * Get an unsigned 24-bit value from the buffer in little endian
     * format.
     *
     * @return the value as an int
     */
    public int readUnsignedMediumLE() throws IOException {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b3 = readUnsignedByte();
        // Bytes 01 02 03 give 0x030201.
        return (b3 << 16) | (b2 << 8) | b1;
    }

    /**
     * Get an int from the buffer in little endian format.
     *
     * @return the int
     */
    public int readIntLE() throws IOException {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b3 = readUnsignedByte();
        int b4 = readUnsignedByte();
        // Bytes 01 02 03 04 give 0x04030201. A high byte of 0x80 or more gives a negative int.
        return (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
    }

    /**
     * Get an long from the buffer in little endian format.
     *
     * @return the long
     */
    public long readLongLE() throws IOException {
        // The bytes are widened to long first, so the 56-bit shift does not wrap at 32 bits.
        long b1 = readUnsignedByte();
        long b2 = readUnsignedByte();
        long b3 = readUnsignedByte();
        long b4 = readUnsignedByte();
        long b5 = readUnsignedByte();
        long b6 = readUnsignedByte();
        long b7 = readUnsignedByte();
        long b8 = readUnsignedByte();
        return (b8 << 56) | (b7 << 48) | (b6 << 40) | (b5 << 32) | (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
    }

    /**
     * Get a float from the buffer in little endian format.
     *
     * @return the float
     */
    public float readFloatLE() throws IOException {
        // readFloat already decodes little endian.
        return readFloat();
    }

    /**
     * Get a double from the buffer in little endian format.
     *
     * @return the double
     */
    public double readDoubleLE() throws IOException {
        return readDouble();
    }

    // readUnsignedShortBE
    // readUnsignedMediumBE
    // readIntBE
    // readLongBE
    // readFloatBE
    // readDoubleBE

    /**
     * Get an unsigned short from the buffer in big endian
     * format.
     *
     * @return the short as an int
     */
    public int readUnsignedShortBE() throws IOException {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        return (b1 << 8) | b2;
    }

    /**
     * Get an unsigned 24-bit value from the buffer in big endian
     * format.
     *
     * @return the value as an int
     */
    public int readUnsignedMediumBE() throws IOException {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b3 = readUnsignedByte();
        return (b1 << 16) | (b2 << 8) | b3;
    }

    /**
     * Get an int from the buffer in big endian
     * format.
     *
     * @return the int
     */
    public int readIntBE() throws IOException {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b3 = readUnsignedByte();
        int b4 = readUnsignedByte();
        // b1 << 24 makes the result negative when the first byte is 0x80 or more.
        return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
    }

    /**
     * Get an long from the buffer in big endian
     * format.
     *
     * @return the long
     */
    public long readLongBE() throws IOException {
        long b1 = readUnsignedByte();
        long b2 = readUnsignedByte();
        long b3 = readUnsignedByte();
        long b4 = readUnsignedByte();
        long b5 = readUnsignedByte();
        long b6 = readUnsignedByte();
        long b7 = readUnsignedByte();
        long b8 = readUnsignedByte();
        return (b1 << 56) | (b2 << 48) | (b3 << 40) | (b4 << 32) | (b5 << 24) | (b6 << 16) | (b7 << 8) | b8;
    }

    /**
     * Big endian floats are not decoded; nothing is read.
     *
     * @return always 0
     */
    public float readFloatBE() throws IOException {
        return 0;
    }

    /**
     * Big endian doubles are not decoded; nothing is read.
     *
     * @return always 0
     */
    public double readDoubleBE() throws IOException {
        return 0;
    }

    /**
     * Read a fixed number of bytes.
     *
     * @param lengthToRead the number of bytes to read
     * @return the bytes as a new array
     */
    public byte[] readBytes(int lengthToRead) {
        byte[] result = new byte[lengthToRead];
        // There is no bounds check here. Reading past limit makes arraycopy throw
        // IndexOutOfBoundsException before the position moves.
        System.arraycopy(data, position + 1, result, 0, result.length);
        position += result.length;
        return result;
    }

    /**
     * Read a specified number of bytes from this stream
     * as a String in the given charset.
     *
     * @param length  the number of bytes to read
     * @param charset the charset to decode with
     * @return the decoded String
     */
    public String readText(int length, Charset charset) throws IOException {
        String result = decodeString(data, position + 1, length, charset);
        position += length;
        return result;
    }

    /**
     * Read a fixed number of bytes into the start of a buffer.
     *
     * @param buffer the destination buffer
     * @param length the length to read
     * @return the number of bytes read
     */
    public int readBytesInto(byte[] buffer, int length) {
        System.arraycopy(data, position + 1, buffer, 0, length);
        position += length;
        return length;
    }

    /**
     * Read a specified number of characters from this stream
     * as an ASCII-encoded String.
     *
     * @param sz the number of bytes to read
     * @return An ASCII String
     */
    public String readAscii(int sz) throws IOException {
        String result;

        result = decodeString(data, position + 1, sz, ASCII_CHARSET);
        position += sz;
        return result;
    }

    /**
     * Read a specified number of characters from this stream
     * as a UTF-16 (LE)-encoded String.
     *
     * @param sz the number of bytes to read
     * @return A UTF-16 String
     */
    public String readUtf16(int sz) throws IOException {
        String result;

        result = decodeString(data, position + 1, sz, UTF16LE_CHARSET);
        position += sz;
        return result;
    }

    /**
     * Read all remaining bytes as a String in UTF-16 (LE) format.
     *
     * @return the string
     */
    public String readString() throws IOException {
        // Consumes every remaining byte. An odd count leaves a trailing byte for the UTF-16
        // decoder to handle.
        return readUtf16(remaining());
    }

    /**
     * Read a single-precision floating point value from this stream
     * as a Java float. The value is assumed to be declared in
     * Microsoft "little endian" format.
     *
     * @return a floating point value
     */
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readIntLE());
    }

    /**
     * Read a double-precision floating point value from this stream
     * as a Java double. The value is assumed to be declared in
     * Microsoft "little endian" format.
     *
     * @return a floating point value
     */
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLongLE());
    }

    public void skip(int n) {
        // Not checked against limit.
        position += n;
    }

    public byte[] readRemaining() {
        // If the position is already past limit, the length is negative and array creation throws.
        return readBytes(limit - (position + 1));
    }

    private void throwEndOfData() throws IOException {
        raiseError(null);
    }

    private void raiseError(Exception e) throws IOException {
        if (e != null) {
            String prefix = "";
            String message = e.getMessage();
            throw new IOException(message);
        } else {
            // A null exception means the end of the data was reached.
            throw new IOException(MessageFormatter.UNEXPECTED_END);
        }
    }

    public static String decodeString(byte[] buffer, int offset, int sz, Charset charset) throws IOException {
        if (buffer == null) {
            // Never null for this class's own buffer, which defaults to EMPTY.
            return null;
        }
        try {
            return new String(buffer, offset, sz, charset.name());
        } catch (Exception e) {
            throw new IOException(EncodingException.describe(e));
        }
    }

}
