/*
 * Holds a char array addressed by absolute positions offset by BASE_OFFSET. It reads and writes
 * single chars, runs of chars, and 16- and 32-bit values stored low byte first, one byte per char.
 */
package SelneNor;

class WindowBuffer
{
    private char[] buffer;
    private int size;

    /**
     * Position p maps to buffer[p - BASE_OFFSET]; a position below BASE_OFFSET or past the array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int BASE_OFFSET = 5439552;

    public WindowBuffer(int size)
    {
        this.size = size;
        // The array holds size plus 24 slots. startPointer sits at slot size and endPointer at
        // slot size+12, so both fall inside the extra slots.
        buffer = new char[size + 12 + 12];
    }

    public Pointer2 startPointer()
    {
        return new Pointer2(this, BASE_OFFSET + size);
    }
    
    public Pointer endPointer()
    {
        return new Pointer(this, BASE_OFFSET + size + 12);
    }

    public char[] readChars(int startIndex, int length)
    {
        char[] result = new char[length];

        for (int i = 0; i < length; i++)
        {
            result[i] = buffer[(startIndex + i) - BASE_OFFSET];
        }

        return result;
    }

    public void writeChars(int startIndex, char[] value)
    {
        for (int i = 0; i < value.length; i++)
        {
            buffer[(startIndex + i) - BASE_OFFSET] = value[i];
        }
    }

    public char charAt(int index)
    {
        return buffer[index - BASE_OFFSET];
    }

    public void setChar(int index, char value)
    {
        this.buffer[index - BASE_OFFSET] = value;
    }

    /**
     * Reads four chars as a little-endian value. For chars 0x78, 0x56, 0x34 and 0x12 at p to p+3
     * it returns 0x12345678, masked to an unsigned 32-bit range.
     */
    public long readInt(int startIndex)
    {
        char b1 = charAt(startIndex);
        startIndex++;
        char b2 = charAt(startIndex);
        startIndex++;
        char b3 = charAt(startIndex);
        startIndex++;
        char b4 = charAt(startIndex);

        // Get value of highest order byte
        long highOrder = b4 << 24;
        // Get value of third byte
        highOrder += b3 << 16;
        // Get value of second byte
        highOrder += b2 << 8;
        // Get value of lowest order byte
        highOrder += b1;

        return highOrder & 0x00000000FFFFFFFFL;
    }

    /**
     * Writes the low byte first, matching readInt's order, so a value written here reads back
     * unchanged.
     */
    public void writeInt(int startIndex, long value)
    {
        char b1 = (char) ((value >>> 24) & 0xFF);
        char b2 = (char) ((value >>> 16) & 0xFF);
        char b3 = (char) ((value >>> 8) & 0xFF);
        char b4 = (char) (value & 0xFF);

        setChar(startIndex, b4);
        startIndex++;
        setChar(startIndex, b3);
        startIndex++;
        setChar(startIndex, b2);
        startIndex++;
        setChar(startIndex, b1);
    }

    public int readShort(int startIndex)
    {
        char b1 = charAt(startIndex);
        startIndex++;
        char b2 = charAt(startIndex);

        // Get value of highest order byte
        int result = b2 << 8;
        // Get value of lowest order byte
        result += b1;

        return result & 0x0000FFFF;
    }

    public void writeShort(int startIndex, int value)
    {
        char b1 = (char) ((value >>> 8) & 0xFF);
        char b2 = (char) (value & 0xFF);

        setChar(startIndex, b2);
        startIndex++;
        setChar(startIndex, b1);
    }

    /**
     * Copies forward one char at a time. When the destination overlaps the source at a later
     * position, chars already written are read again, which repeats the copied pattern.
     */
    public void copy(Pointer destinationPtr, Pointer srcPtr, int length)
    {
        int sourceIndex = srcPtr.getPosition();
        int destIndex = destinationPtr.getPosition() ;

        for (int i=0; i<length; i++)
          buffer[destIndex+i - BASE_OFFSET] = buffer[sourceIndex+i - BASE_OFFSET];
    }
}
