package SelneNor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes gzip data (RFC 1952).
 */
class GzipOutputStream extends BufferedSink
{
  private final CrcChecksum crc = new CrcChecksum();
  private int size;

  GzipOutputStream(OutputStream out)
  {
    super(out);
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException
  {
    super.write(buffer, offset, count);
    crc.update(buffer, offset, count);
    size += count;
  }

  @Override
  protected void writeHeader() throws IOException
  {
    out.write(new byte[] { 0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 0xff });
  }

  @Override
  protected void writeTrailer() throws IOException
  {
    int value = crc.getValue();
    out.write(new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24),
        (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24) });
  }
}
