/*
 * Adapts a ResponseBodyWriter to OutputStream and ResponseOutput. Both public constructors wrap
 * the target stream and listener in a WrappedOutputStream before building the writer, and every
 * method forwards to that delegate.
 */
package SelneNor;

import java.io.IOException;
import java.io.OutputStream;

class ResponseOutputStream
  extends OutputStream
  implements ResponseOutput
{
  /**
   * Left unset by the no-argument constructor; until it is set, every forwarding call fails with a
   * NullPointerException.
   */
  protected ResponseBodyWriter delegate;
  
  public ResponseOutputStream() {}
  
  @Override
  public void setContentLength(long length)
  {
    this.delegate.setContentLength(length);
  }
  
  public ResponseOutputStream(OutputStream out, WriterOptions options, String contentType, OutputListener listener)
  {
    this.delegate = new ResponseBodyWriter(new WrappedOutputStream(out, listener), options, contentType);
  }
  
  public ResponseOutputStream(OutputStream out, String contentType, OutputListener listener)
  {
    this.delegate = new ResponseBodyWriter(new WrappedOutputStream(out, listener), contentType);
  }
  
  @Override
  public void setCompressed(boolean compressed)
  {
    this.delegate.setCompressed(compressed);
  }
  
  /**
   * The delegate is cast to DeflaterOutput, so this throws a ClassCastException unless the writer
   * is one.
   */
  @Override
  public void setCompressionLevel(int level)
  {
    ((DeflaterOutput)this.delegate).setLevel(level);
  }
  
  @Override
  public void setChunked(boolean chunked)
  {
    // Chunking is switched through the delegate's chunking field directly.
    this.delegate.chunking.setEnabled(chunked);
  }
  
  @Override
  public void writeHeader(HeaderEntry header)
    throws IOException
  {
    this.delegate.writeHeader(header);
  }
  
  @Override
  public void flushHeaders()
    throws IOException
  {
    this.delegate.flushHeaders();
  }
  
  @Override
  public void write(byte[] data, int offset, int length)
    throws IOException
  {
    this.delegate.write(data, offset, length);
  }
  
  /**
   * Only the low 8 bits are written, so 0x141 sends 0x41, and the byte goes through the same path
   * as array writes.
   */
  @Override
  public void write(int value)
    throws IOException
  {
    byte[] single = { (byte)value };
    write(single, 0, 1);
  }
  
  @Override
  public void finish()
    throws IOException
  {
    this.delegate.finish();
  }
  
  @Override
  public void close()
    throws IOException
  {
    this.delegate.close();
  }
  
  @Override
  public void setContentType(String contentType)
  {
    this.delegate.setContentType(contentType);
  }
}
