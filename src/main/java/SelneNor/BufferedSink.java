package SelneNor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Deflates what is written to it; subclasses frame the data with a header and a trailer.
 */
class BufferedSink extends PlainOutputStream
{
  private DeflateCompressor deflater;
  private final byte[] chunk = new byte[4096];
  private boolean closed;

  BufferedSink(OutputStream out)
  {
    super(out);
  }

  private void start() throws IOException
  {
    if (deflater == null) {
      deflater = new DeflateCompressor();
      deflater.setLevel(level);
      writeHeader();
    }
  }

  @Override
  public void write(byte[] buffer, int offset, int count) throws IOException
  {
    if (closed)
      throw new IOException("The stream is closed.");
    start();
    deflater.setInput(buffer, offset, count);
    while (!deflater.needsInput())
      drain();
  }

  private int drain() throws IOException
  {
    int n = deflater.deflate(chunk, 0, chunk.length);
    if (n > 0)
      out.write(chunk, 0, n);
    return n;
  }

  @Override
  public void close() throws IOException
  {
    if (closed)
      return;
    start();
    deflater.finish();
    while (!deflater.finished())
      drain();
    writeTrailer();
    closed = true;
    super.close();
  }

  protected void writeHeader() throws IOException
  {
  }

  protected void writeTrailer() throws IOException
  {
  }
}
