package SelneNor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream over another one that tells a listener of everything written (as
 * ISO-8859-1 text), and that a writer can forward bytes to (ByteSink2).
 */
class WrappedOutputStream extends OutputStream implements ByteSink2
{
  public static final int OUTPUT_TEXT = 0;

  private OutputStream out;
  private OutputListener listener;
  private boolean flushOnWrite = false;

  public WrappedOutputStream(OutputStream out, OutputListener listener)
  {
    this.out = out;
    this.listener = listener;
  }

  public void setFlushOnWrite(boolean on)
  {
    flushOnWrite = on;
  }

  @Override
  public void write(byte[] data, int offset, int length) throws IOException
  {
    out.write(data, offset, length);
    if (flushOnWrite)
      out.flush();
    if (listener != null && length > 0)
      listener.onOutput(OUTPUT_TEXT, new String(data, offset, length, "ISO-8859-1"));
  }

  @Override
  public void write(int b) throws IOException
  {
    write(new byte[] { (byte) b }, 0, 1);
  }

  @Override
  public void flush() throws IOException
  {
    out.flush();
  }

  @Override
  public void close() throws IOException
  {
    out.close();
  }

  public void writeString(String text) throws IOException
  {
    byte[] b = text.getBytes("ISO-8859-1");
    write(b, 0, b.length);
  }

  /** What was written is not kept: nothing can be found in it. */
  public boolean containsString(String text) throws IOException
  {
    return false;
  }

  /** A stream cannot take back what it wrote. */
  public void reset() throws IOException
  {
    throw new IOException("An output stream cannot be reset.");
  }

  public boolean markSupported()
  {
    return false;
  }

  public void finish() throws IOException
  {
    out.flush();
  }
}
