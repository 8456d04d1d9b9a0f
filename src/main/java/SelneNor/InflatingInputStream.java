package SelneNor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates raw DEFLATE data read from its source; subclasses read a header and check a trailer.
 */
class InflatingInputStream extends PlainInputStream
{
  protected InflateEngine inflater;
  protected byte[] buffer;
  protected long totalIn;
  private boolean ended;

  InflatingInputStream(InputStream input, InflateEngine inflater, int size)
  {
    super(input);
    this.inflater = inflater;
    this.buffer = new byte[size];
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException
  {
    if (len == 0)
      return 0;
    while (!ended) {
      int n = inflater.inflate(buf, off, len);
      if (n > 0)
        return n;
      if (inflater.finished()) {
        ended = true;
        verifyChecksum();
        break;
      }
      if (inflater.needsInput()) {
        int got = input.read(buffer, 0, buffer.length);
        if (got < 0)
          throw new EOFException("Unexpected end of compressed data.");
        totalIn += got;
        inflater.setInput(buffer, 0, got);
      }
    }
    return -1;
  }

  /** Checks the trailer once the compressed data has ended; the raw format has none. */
  protected void verifyChecksum() throws IOException
  {
  }

  /** Reads the bytes following the compressed data. */
  protected byte[] readTrailer(int length) throws IOException
  {
    byte[] trailer = new byte[length];
    int got = inflater.readRemaining(trailer, 0, length);
    while (got < length) {
      int n = input.read(trailer, got, length - got);
      if (n < 0)
        throw new EOFException("Unexpected end of compressed data.");
      got += n;
    }
    return trailer;
  }
}
