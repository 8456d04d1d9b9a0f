package SelneNor;

import java.io.IOException;

/**
 * The output of an HTTP response: header fields, then the body (given whole, chunked or
 * compressed).
 */
interface ResponseOutput
{
  void setContentLength(long length);

  void setContentType(String contentType);

  void setCompressed(boolean compressed);

  void setCompressionLevel(int level);

  void setChunked(boolean chunked);

  void writeHeader(HeaderEntry header) throws IOException;

  /** Sends the header fields (once); the body follows. */
  void flushHeaders() throws IOException;

  void write(byte[] data, int offset, int length) throws IOException;

  /** Ends the body (the last chunk, the end of the compressed data) without closing. */
  void finish() throws IOException;

  void close() throws IOException;
}
