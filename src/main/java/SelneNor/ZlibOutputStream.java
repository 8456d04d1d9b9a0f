/*
 * Output stream that feeds every byte passed to write into an Adler32Checksum. It writes a fixed
 * two-byte header and uses the checksum bytes as its trailer.
 */
package SelneNor;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibOutputStream extends BufferedSink
{
	private Adler32Checksum checksum;
	private static byte[] HEADER = { 120, -100 };

	public ZlibOutputStream(OutputStream out)
	{
		super(out);
		this.checksum = new Adler32Checksum();
	}

	public void write(byte[] buffer, int offset, int count)
		throws IOException
	{
		super.write(buffer, offset, count);
		// The checksum is updated after the base write with the same bytes, so it covers the data
		// in the order given.
		this.checksum.update(buffer, offset, count);
	}
	  
	protected void writeHeader()
		throws IOException
	{
		this.out.write(HEADER, 0, 2);
	}

	protected void writeTrailer()
		throws IOException
	{
		byte[] data = this.checksum.getBytes();
		this.out.write(data, 0, data.length);
	}
}
