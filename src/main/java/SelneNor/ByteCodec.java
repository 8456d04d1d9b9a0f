package SelneNor;

/**
 * Scratch storage for bytes used while encoding or decoding.
 */
abstract class ByteCodec {
	/**
	 * Writes data to the codec at the specified position.
	 *
	 * @param nStart -
	 *            The starting offset within the codec
	 * @param byData -
	 *            the data we are going to write
	 * @param nIndex -
	 *            where in the data the starting location to write
	 * @param nBytes -
	 *            the number of bytes from the source data to write
	 */
	public abstract void write(long nStart, byte[] byData, int nIndex,
							   int nBytes);

	/**
	 * Reads data written to the codec.
	 *
	 * @param byData -
	 *            the byte array to place the output data in
	 * @param nIndex -
	 *            the location within byData to place the data we're reading
	 * @param nBytes -
	 *            the number of bytes to read from the codec
	 * @return the number of bytes read
	 */
	public abstract long read(byte[] byData, int nIndex, int nBytes);
}
