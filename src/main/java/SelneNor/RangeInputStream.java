package SelneNor;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class wraps an InputStream to return only a range of it: it skips a
 * byte offset and then returns at most a given number of bytes (-1 for no
 * limit).  Closing the underlying stream is optional.
 */
class RangeInputStream extends InputStream
{
	private InputStream source;
	private long remaining;
	private IOException pendingError = null;
	private boolean closeUnderlying = true;

	RangeInputStream(InputStream source, long byteOfs, long byteCount,
		boolean closeUnderlying) {
		this.source = source;
		try
		{
			// Attempt to skip to the offset
			long toSkip = byteOfs;
			// skip may return 0 before end of stream. A single read tells a stalled skip from EOF,
			// and EOF before the offset is reported on the first read.
			while (toSkip > 0) {
				long skipped = source.skip(toSkip);
				if (skipped <= 0) {
					if (source.read() == -1) {
						pendingError = new IOException();
						break;
					}
					skipped = 1;
				}
				toSkip -= skipped;
			}
		}
		catch (IOException ioe)
		{
			pendingError = ioe;
		}
		remaining = byteCount;
		this.closeUnderlying = closeUnderlying;
	}

	@Override
	public int read() throws IOException {
		if (pendingError != null)
			throw pendingError;

		// -1 means no limit.
		if (remaining == -1)
			return source.read();

		if (remaining > 0) {
			remaining--;
			return source.read();
		}
		else
			return -1;
	}

	@Override
	public void close() throws IOException {
		// Close the underlying stream if requested.
		if (closeUnderlying)
			source.close();
	}
}
