package SelneNor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes data to its target as it is; the base of the compressing streams.
 */
class PlainOutputStream extends OutputStream
{
  protected OutputStream out;
  protected boolean closeUnderlying = true;
  protected int level = 6;

  PlainOutputStream(OutputStream out)
  {
    this.out = out;
  }

  public void setCloseUnderlying(boolean value)
  {
    closeUnderlying = value;
  }

  public void setLevel(int level)
  {
    this.level = level;
  }

  @Override
  public void write(int b) throws IOException
  {
    write(new byte[] { (byte) b }, 0, 1);
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException
  {
    out.write(buffer, offset, count);
  }

  @Override
  public void flush() throws IOException
  {
    out.flush();
  }

  @Override
  public void close() throws IOException
  {
    out.flush();
    if (closeUnderlying)
      out.close();
  }
}
