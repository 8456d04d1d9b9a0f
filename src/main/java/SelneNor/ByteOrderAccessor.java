package SelneNor;

/**
 * A ByteOrderAccessor is a codec which reads and writes integral values
 * of a given number of bytes within a byte array.
 */
class ByteOrderAccessor extends ByteCodec {
    /**
     * Writes <b><i>value</i></b> into the specified array at the given
     * starting offset using the specified number of bytes.
     *
     * @param value     the value to be stored within the array
     * @param array     the array the value is to be stored into
     * @param offset    the starting location for storing the value
     * @param size      the number of bytes to store
     */
    @Override
    public void write(final long value, final byte[] array,
                      final int offset, final int size) {
        // write and read must stay paired with the matching StringUtils2 helpers so a value
        // written here reads back unchanged.
        StringUtils2.writeLongLE(value, array, offset, size);
    }

    /**
     * Returns the value contained within the specified array starting at
     * <b><i>offset</i></b> using the specified <b><i>size</i></b> number
     * of bytes.
     *
     * @param array     the array containing the desired value
     * @param offset    the starting location within the array where the
     *                  value is to be found
     * @param size      the number of bytes to be considered
     * @return          the value read from the array
     */
    @Override
    public long read(final byte[] array, final int offset, final int size) {
        // Reads exactly "size" bytes starting at "offset", using the same layout that write uses.
        return StringUtils2.readLongLE(array, offset, size);
    }
}
