/*
 * Holds shared state and mode dispatch for block ciphers, leaving the per-mode block routines,
 * doFinal and processSingle to subclasses. The constructor copies the key and sizes the buffers
 * from the block size. transform checks bounds, trims the length to whole blocks for every mode
 * except 3, 4 and 5, and passes it to processBlocks, which picks the routine by mode number. Mode
 * 5 holds up to two blocks of trailing input in ctsBuffer between calls so the final blocks can be
 * handled at the end.
 */
package SelneNor;

abstract class CipherBase implements CipherStream {
	protected boolean ready  = false;
	protected boolean done   = false;
	protected int blockSize  = 0;
	protected int outputSize = 0;
	
	protected byte[] inputBuffer = null;
	protected byte[] keyBytes = null;
	
	protected int mode = 2;
	protected int padding = 1;

	protected CipherBase(byte[] keyBytes, int blockSize, int outputSize, int mode, int padding) {
		this.blockSize = blockSize;
		this.outputSize = outputSize;
		this.mode = mode;
		this.padding = padding;

		// Copying the key keeps later changes to the caller's array from reaching the cipher.
		this.keyBytes = (keyBytes != null) ? keyBytes.clone() : null;
		// One-block input buffer and a two-block holding buffer; the latter replaces the empty
		// array from the field initializer, because initializers run before the constructor body.
		inputBuffer = new byte[this.blockSize];
		ctsBuffer = new byte[2 * this.blockSize];
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public int getBlockSize() {
		return blockSize;
	}

	@Override
	public int getOutputSize() {
		return outputSize;
	}

	@Override
	public int transform(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws Exception {
		// The output check uses inputLen, so the output range must be at least as long as the
		// input range.
		if (inputOffset + inputLen > input.length)
			throw new Exception("Input offset and length combination goes beyond bounds of array.");
		if (outputOffset + inputLen > output.length)
			throw new Exception("Output offset and length combination goes beyond bounds of array.");
		
		// modes 5, 4 and 3 work on partial blocks; the others only on whole blocks
		if (mode != 4 && mode != 3 && mode != 5)
			inputLen = (inputLen / blockSize) * blockSize;

		// With blockSize 16 and inputLen 40 in mode 2, 32 bytes are processed and 32 is returned,
		// so the caller knows 8 bytes remain.
		return processBlocks(input, inputOffset, inputLen, output, outputOffset);
	}

	public int processBlocks(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws Exception
	{
		if (mode == 2)
			cbcBlocks(input, inputOffset, inputLen, output, outputOffset);
		else if (mode == 1)
			ecbBlocks(input, inputOffset, inputLen, output, outputOffset);
		else if (mode == 3)
			cfbBlocks(input, inputOffset, inputLen, output, outputOffset);
		else if (mode == 4)
			ofbBlocks(input, inputOffset, inputLen, output, outputOffset);
		else if (mode == 5)
			inputLen = processAll(input, inputOffset, inputLen, output, outputOffset);
		// Number of bytes consumed; in mode 5 it is the amount processAll wrote, which may be 0.
		return inputLen;
	}

	/**
	 * Mode 5 (ciphertext stealing): keeps back the last two blocks (or block and a part) in ctsBuffer
	 * for the final call and runs the chained mode over the rest.
	 */
	protected int processAll(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws Exception
	{
		// With blockSize 8, nothing held and 20 new bytes: 20 > 16 so amount becomes 8, then 12 is
		// not > 16; the first 8 bytes of the joined data go through ecbBlocks and 12 are held
		// back.
		int amount = 0;
		while (ctsLength + inputLen - amount > 2 * blockSize)
			amount += blockSize;
		if (amount > 0) {
			byte[] all = new byte[ctsLength + inputLen];
			System.arraycopy(ctsBuffer, 0, all, 0, ctsLength);
			System.arraycopy(input, inputOffset, all, ctsLength, inputLen);
			ecbBlocks(all, 0, amount, output, outputOffset);
			ctsLength = all.length - amount;
			System.arraycopy(all, amount, ctsBuffer, 0, ctsLength);
		} else {
			// While the held and new data fit in two blocks, nothing is output and the input is
			// only appended.
			System.arraycopy(input, inputOffset, ctsBuffer, ctsLength, inputLen);
			ctsLength += inputLen;
		}
		return amount;
	}

	protected byte[] ctsBuffer = new byte[0];
	/**
	 * Count of held-back bytes at the start of ctsBuffer, never above two blocks after processAll
	 * returns.
	 */
	protected int ctsLength = 0;
	/** Set by ciphers that take the whole input as one block. */
	protected boolean singleBlock = false;

	protected abstract void processSingle(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws Exception;

	@Override
	public abstract byte[] doFinal(byte[] input, int inputOffset, int inputLen) throws Exception;
	protected abstract void cbcBlocks(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws Exception;
	protected abstract void ecbBlocks(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws Exception;
	protected abstract void cfbBlocks(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws Exception;
	protected abstract void ofbBlocks(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws Exception;
}
