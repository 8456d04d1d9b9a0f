package SelneNor;

import java.io.IOException;
import java.util.Vector;

/**
 * Writes an HTTP response after its status line: the header fields, then the body, deflated
 * where compressed, in chunks where chunking is enabled, with the last chunk on finish.
 */
class ResponseBodyWriter extends DeflaterOutput
{
  /** The transfer coding: chunked when enabled, else the body goes as it is. */
  final Chunking chunking;

  private final WrappedOutputStream stream;
  private final WriterOptions options;
  private final Vector headers = new Vector();
  private String contentType;
  private long contentLength = -1;
  private boolean compressed = false;
  private boolean headersSent = false;
  private boolean finished = false;

  public ResponseBodyWriter(WrappedOutputStream out, WriterOptions options, String contentType)
  {
    super(new Chunking(out, options == null ? 8192 : options.getChunkSize()));
    this.chunking = (Chunking) this.out;
    this.stream = out;
    this.options = options == null ? new WriterOptions() : options;
    this.contentType = contentType == null ? "" : contentType;
    setLevel(this.options.getCompressionLevel());
  }

  public ResponseBodyWriter(WrappedOutputStream out, String contentType)
  {
    this(out, new WriterOptions(), contentType);
  }

  public void setContentLength(long length)
  {
    contentLength = length;
  }

  public void setContentType(String contentType)
  {
    this.contentType = contentType == null ? "" : contentType;
  }

  public void setCompressed(boolean compressed)
  {
    this.compressed = compressed;
  }

  public void writeHeader(HeaderEntry header) throws IOException
  {
    if (headersSent)
      throw new IOException("The header fields are already sent.");
    headers.addElement(header);
  }

  public void flushHeaders() throws IOException
  {
    if (headersSent)
      return;
    headersSent = true;
    StringBuffer sb = new StringBuffer();
    if (options.getStatusLine().length() > 0)
      sb.append(options.getStatusLine()).append("\r\n");
    if (contentType.length() > 0)
      sb.append("Content-Type: ").append(contentType).append("\r\n");
    if (compressed)
      sb.append("Content-Encoding: deflate\r\n");
    if (chunking.isEnabled())
      sb.append("Transfer-Encoding: chunked\r\n");
    else if (contentLength >= 0 && !compressed)
      sb.append("Content-Length: ").append(contentLength).append("\r\n");
    for (int i = 0; i < headers.size(); i++)
    {
      HeaderEntry h = (HeaderEntry) headers.elementAt(i);
      sb.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
    }
    sb.append("\r\n");
    stream.writeString(sb.toString());
  }

  public void write(byte[] data, int offset, int length) throws IOException
  {
    if (finished)
      throw new IOException("The response is finished.");
    flushHeaders();
    if (compressed)
      deflateAll(data, offset, length);
    else
      chunking.write(data, offset, length);
  }

  @Override
  public void finish() throws IOException
  {
    if (finished)
      return;
    flushHeaders();
    finished = true;
    if (compressed)
      super.finish();
    else
      chunking.finish();
  }

  public void close() throws IOException
  {
    finish();
    stream.close();
  }

  /** Frames what is written as chunks (size in hex, CRLF, data, CRLF) while enabled. */
  static class Chunking implements ByteSink2
  {
    private final WrappedOutputStream out;
    private final int chunkSize;
    private boolean enabled = false;

    Chunking(WrappedOutputStream out, int chunkSize)
    {
      this.out = out;
      this.chunkSize = chunkSize;
    }

    public void setEnabled(boolean enabled)
    {
      this.enabled = enabled;
    }

    public boolean isEnabled()
    {
      return enabled;
    }

    public void setFlushOnWrite(boolean on)
    {
      out.setFlushOnWrite(on);
    }

    public void write(byte[] data, int offset, int length) throws IOException
    {
      if (!enabled)
      {
        out.write(data, offset, length);
        return;
      }
      while (length > 0)
      {
        int n = Math.min(length, chunkSize);
        out.writeString(Integer.toHexString(n) + "\r\n");
        out.write(data, offset, n);
        out.writeString("\r\n");
        offset += n;
        length -= n;
      }
    }

    public void write(int b) throws IOException
    {
      write(new byte[] { (byte) b }, 0, 1);
    }

    public void flush() throws IOException
    {
      out.flush();
    }

    public void close() throws IOException
    {
      finish();
      out.close();
    }

    public void writeString(String text) throws IOException
    {
      byte[] b = text.getBytes("ISO-8859-1");
      write(b, 0, b.length);
    }

    public boolean containsString(String text) throws IOException
    {
      return out.containsString(text);
    }

    public void reset() throws IOException
    {
      out.reset();
    }

    public boolean markSupported()
    {
      return out.markSupported();
    }

    /** Writes the last (empty) chunk where chunking, and flushes. */
    public void finish() throws IOException
    {
      if (enabled)
        out.writeString("0\r\n\r\n");
      out.flush();
    }
  }
}
