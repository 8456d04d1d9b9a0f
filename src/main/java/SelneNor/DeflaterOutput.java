package SelneNor;

import java.io.IOException;

/**
 * Deflates data and writes it, optionally encrypted, to a destination sink.
 */
class DeflaterOutput {
	
	protected KeyStream cipher = null;
	private byte[] buffer = null;
	protected Compressor deflater = null;
	protected ByteSink2 out = null;

	/**
	 * Initializes this deflater.
	 * 
	 * @param forwardStream
	 *            Stream to forward the deflated data to
	 * @param deflater
	 *            The compressor to use
	 */
	public DeflaterOutput(ByteSink2 forwardStream,
			Compressor deflater) {
		super();
		this.out = forwardStream;
		// One 4096-byte buffer is reused for every chunk and is overwritten in place by
		// encryption.
		this.buffer = new byte[4096];
		this.deflater = deflater;
	}

	/**
	 * Initializes this deflater.
	 * 
	 * @param forwardStream
	 *            Stream to forward the deflated data to
	 */
	public DeflaterOutput(ByteSink2 forwardStream) {
		this(forwardStream, new DeflateCompressor());
	}

	/**
	 * Sets the compression level.
	 * 
	 * @param level
	 *            The compression level
	 */
	public void setLevel(int level) {
		if (deflater instanceof DeflateCompressor)
			((DeflateCompressor) deflater).setLevel(level);
	}

	/**
	 * Deflates a chunk of data.
	 * 
	 * @return Number of deflated bytes written
	 * @throws IOException
	 */
	private int deflateChunk() throws IOException {
		// The returned value is the count of compressed bytes placed in the buffer, at most 4096.
		int sourceprocessed = deflater.deflate(buffer, 0, buffer.length);
		writeEncrypted(buffer, sourceprocessed);
		return sourceprocessed;
	}

	/**
	 * Encrypts data if a cipher is set and writes it to the sink.
	 * 
	 * @param data
	 *            Array of data to write
	 * @param len
	 *            Amount of data to write
	 * @throws IOException
	 */
	public void writeEncrypted(byte[] data, int len) throws IOException {
		// encrypt if necessary
		if (cipher != null) {
			byte ek;
			for (int i = 0; i < len; i++) {
				// The keystream byte is XORed with the plain byte. The cipher is then updated with
				// the plain byte, so data[i] must not be overwritten before update.
				ek = (byte) (data[i] ^ cipher.nextByte());
				cipher.update(data[i]);
				// The caller's array is encrypted in place and no longer holds the plain bytes.
				data[i] = ek;
			}
		}

		// forward data
		if (len > 0)
			this.out.write(data, 0, len);
	}

	/**
	 * Deflates all data from an input buffer and tries to process as much of it
	 * as possible.
	 * 
	 * @param data
	 *            Input buffer
	 * @param start
	 *            Index to start processing in the input buffer
	 * @param count
	 *            Amount of data to be processed
	 * @throws IOException
	 */
	public void deflateAll(byte[] data, int start, int count)
			throws IOException {
		int l;

		while (count > 0) {
			// Input is fed in slices of at most 1000 bytes. For example, count 2500 goes as 1000,
			// 1000 and 500.
			if (count < 1000)
				l = count;
			else
				l = 1000;

			deflater.setInput(data, start, l);

			// A round that writes nothing while input is still pending throws, so this loop cannot
			// spin forever.
			while (!deflater.needsInput()) {
				if (deflateChunk() <= 0) {
					if (!deflater.needsInput())
						throw new IOException("Failed to deflate input.");
				}
			}
			start += l;
			count -= l;
		}
	}

	/**
	 * Finishes writing compressed data to the output stream without closing the
	 * underlying stream.
	 * 
	 * @throws IOException
	 */
	public void finish() throws IOException {
		deflater.finish();

		while (!deflater.finished()) {
			deflateChunk();
		}

		// The sink is finished but not closed.
		out.finish();
	}

	/**
	 * Finishes deflating and writes the remaining data.
	 * 
	 * @throws IOException
	 */
	public void finishAndFlush() throws IOException {
		// Signal the Deflater that we want to finish deflating the output
		// We'll assume that we won't get any more input.
		deflater.beginFinish();

		// Deflate until the deflater is empty
		while (!deflater.inputConsumed()) {
			if (deflateChunk() <= 0) {
				if (!deflater.inputConsumed())
					throw new EncodingException(199, "Unable to deflate all input.");
			}
		}

		// Write any remaining output
		int ritf = deflater.flushRemaining(buffer, 0, buffer.length);
		writeEncrypted(buffer, ritf);

		out.finish();
	}


	/**
	 * Flushes the destination sink.
	 * 
	 * @throws IOException
	 */
	public void flush() throws IOException {
		this.out.flush();
	}
	// Little-endian writers
	protected void writeShort(int s) throws IOException {
		// Low byte first. These writers go straight to out, bypassing the cipher.
		// writeInt(0x12345678) writes 78 56 34 12.
		out.writeByte((byte) s);
		out.writeByte((byte) (s >> 8));
	}

	protected void writeInt(int s) throws IOException {
		writeShort(s);
		writeShort(s >> 16);
	}
	
	protected void writeLong(long s) throws IOException {
		writeInt((int)s);
		writeInt((int)(s >> 32));
	}

}
