package SelneNor;

/**
 * Reads bits least-significant first from a byte array. Refills take two bytes at a time, so the
 * unread span between readPos and endPos is kept at an even length. setBuffer and readBytes move
 * any odd leftover byte into bitBuffer.
 */
public class BitReader
{
    private byte[] buffer;
    private int readPos = 0;
    private int endPos = 0;
    private int bitBuffer = 0;
    private int bitCount = 0;

    /**
     * Returns the low count bits without consuming them, or -1 when they cannot be supplied. Only
     * one refill of at most 16 bits happens per call, so count should not exceed bitCount + 16.
     */
    public int peekBits(int count)
    {
        if (bitCount < count)
        {
            if (readPos == endPos) { return -1; }
            // Only one byte is left: if it still cannot cover count, fail without consuming it.
            if (readPos == endPos - 1)
            {
                if (bitCount + 8 < count) { return -1; }
                bitBuffer |= (buffer[readPos++] & 0xff) << bitCount;
                bitCount += 8;
            }
            else
            {
                bitBuffer |= (buffer[readPos++] & 0xff |
                    (buffer[readPos++] & 0xff) << 8) << bitCount;
                bitCount += 16;
            }
        }
        // Masks off the requested low bits, e.g. bitBuffer 0b1011 with count 3 gives 0b011 = 3.
        return bitBuffer & (1 << count) - 1;
    }

    public void skipBits(int count)
    {
        // Does not check that count is at most bitCount.
        bitBuffer >>= count;
        bitCount -= count;
    }

    public int readBits(int count) throws EncodingException
    {
        int value = peekBits(count);
        if (value != -1)
        {
            skipBits(count);
        }
        return value;
    }

    public int tryReadBits(int count)
    {
        int value = peekBits(count);
        if (value != -1)
        {
            skipBits(count);
        }
        return value;
    }

    public int getBufferedBits()
    {
        return bitCount;
    }

    public int remainingBytes()
    {
        // Counts only whole bytes held in bitBuffer; a partial byte's bits are not counted.
        return endPos - readPos + (bitCount >> 3);
    }

    public void alignToByte()
    {
        // Drops bitCount % 8 bits, e.g. bitCount 13 drops 5 bits and leaves 8.
        bitBuffer >>= bitCount & 7;
        bitCount &= 0xFFF8;
    }

    public boolean isAtEnd()
    {
        return readPos == endPos;
    }

    public int readBytes(byte[] dest, int position, int count)
    {
        int total = 0;
        // Buffered whole bytes go out first. This expects bitCount to be a multiple of 8, as after
        // alignToByte.
        while (bitCount > 0 && count > 0)
        {
            dest[(position++)] = (byte)bitBuffer;
            bitBuffer >>= 8;
            bitCount -= 8;
            count--;
            total++;
        }
        if (count == 0) return total;
        int remaining = endPos - readPos;
        if (count > remaining) count = remaining;
        System.arraycopy(buffer,
            readPos, dest, position,
            count);
        readPos += count;
        // If an odd number of bytes remain, one is moved into bitBuffer so that later two-byte
        // refills in peekBits stay in bounds.
        if ((readPos - endPos & 0x1) != 0)
        {
            bitBuffer = buffer[(readPos++)] & 0xff;
            bitCount = 8;
        }
        return total + count;
    }

    /**
     * Unread bytes of the current buffer are copied in front of the new data, and bits already in
     * bitBuffer are kept.
     */
    public void setBuffer(byte[] data, int idx, int len) throws EncodingException
    {
        if (readPos < endPos)
        {
            byte[] combined = new byte[len + endPos - readPos];
            System.arraycopy(buffer, readPos,
                combined, 0, endPos -
                readPos);
            System.arraycopy(data, idx,
                combined, endPos -
                readPos, len);
            data = combined;
            len = combined.length;
            idx = 0;
        }
        int total = idx + len;
        if ((idx < 0) || (total > data.length) || (idx > total))
        {
            throw new EncodingException(199,
                "Argument out of range");
        }
        // For an odd length, the first byte goes into bitBuffer so the remaining span is even.
        if ((len & 0x1) != 0)
        {
            bitBuffer |= (data[(idx++)] & 0xff) << bitCount;
            bitCount += 8;
        }
        buffer = data;
        readPos = idx;
        endPos = total;
    }

    public void dropBits(int count) { skipBits(count); }

    public int nextBits(int count) { return tryReadBits(count); }

    public int availableBits() { return getBufferedBits(); }

    public int getAvailableBits() { return getBufferedBits(); }

    public int remaining() { return remainingBytes(); }

    public int read(byte[] dest, int position, int count) { return readBytes(dest, position, count); }

    public boolean isEmpty() { return isAtEnd(); }
}
