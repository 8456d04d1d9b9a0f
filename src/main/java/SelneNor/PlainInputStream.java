package SelneNor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads its source as it is; the base of the decompressing streams.
 */
class PlainInputStream extends InputStream
{
  protected InputStream input;
  protected boolean closeUnderlying = true;

  PlainInputStream(InputStream input)
  {
    this.input = input;
  }

  public void setCloseUnderlying(boolean value)
  {
    closeUnderlying = value;
  }

  @Override
  public int read() throws IOException
  {
    byte[] b = new byte[1];
    int n;
    while ((n = read(b, 0, 1)) == 0) {
    }
    return n < 0 ? -1 : b[0] & 0xff;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException
  {
    return input.read(buf, off, len);
  }

  @Override
  public void close() throws IOException
  {
    if (closeUnderlying)
      input.close();
  }
}
