package SelneNor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads gzip data (RFC 1952): the header, the deflated data, then the CRC-32 and size trailer.
 */
class GzipInputStream extends InflatingInputStream
{
  private final CrcChecksum crc = new CrcChecksum();
  private long size;

  GzipInputStream(InputStream input) throws IOException
  {
    super(input, new InflateEngine(), 4096);
    readHeader();
  }

  private int next() throws IOException
  {
    int b = input.read();
    if (b < 0)
      throw new EOFException("The gzip header is incomplete.");
    totalIn++;
    return b;
  }

  private void readHeader() throws IOException
  {
    if (next() != 0x1f || next() != 0x8b)
      throw new IOException("The stream is not in gzip format.");
    if (next() != 8)
      throw new IOException("Unsupported compression method.");
    int flags = next();
    for (int i = 0; i < 6; i++)
      next();
    if ((flags & 4) != 0) {
      int extra = next() | next() << 8;
      for (int i = 0; i < extra; i++)
        next();
    }
    if ((flags & 8) != 0)
      while (next() != 0) {
      }
    if ((flags & 16) != 0)
      while (next() != 0) {
      }
    if ((flags & 2) != 0) {
      next();
      next();
    }
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException
  {
    int n = super.read(buf, off, len);
    if (n > 0) {
      crc.update(buf, off, n);
      size += n;
    }
    return n;
  }

  @Override
  protected void verifyChecksum() throws IOException
  {
    byte[] t = readTrailer(8);
    int value = (t[0] & 0xff) | (t[1] & 0xff) << 8 | (t[2] & 0xff) << 16 | (t[3] & 0xff) << 24;
    int length = (t[4] & 0xff) | (t[5] & 0xff) << 8 | (t[6] & 0xff) << 16 | (t[7] & 0xff) << 24;
    if (value != crc.getValue())
      throw new EncodingException(127, "The CRC checksum is incorrect.");
    if (length != (int) size)
      throw new EncodingException(127, "The gzip size is incorrect.");
  }
}
