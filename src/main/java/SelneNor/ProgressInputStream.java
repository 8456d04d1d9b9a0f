/*
 * Wraps an input stream and turns bytes read into progress between startPercent and endPercent of
 * an expected total. Reports go to the listener while the stream holds a lock object the caller
 * supplies. The single-byte and array read methods pass their counts to countBytes, which reports
 * only after more than reportInterval further bytes.
 */
package SelneNor;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream
  extends InputStream
{
  private InputStream source;
  private long totalBytes;
  private long bytesRead = 0L;
  private int startPercent;
  private int endPercent;
  private long lastReported = 0L;
  private long reportInterval;
  private Object lock;
  private ProgressMonitor progressListener;
  
  /**
   * The interval is bytes per percentage point: 1000 bytes over 0 to 10 gives 100. An empty or
   * reversed range falls back to 1000000.
   */
  ProgressInputStream(InputStream source, long totalBytes, int startPercent, int endPercent, ProgressMonitor listener, Object lock)
  {
    this.source = source;
    this.totalBytes = totalBytes;
    this.startPercent = startPercent;
    this.endPercent = endPercent;
    this.progressListener = listener;
    this.lock = lock;
    // bytes to read between two progress updates
    this.reportInterval = (endPercent > startPercent ? this.totalBytes / (endPercent - startPercent) : 1000000L);
  }
  
  private void countBytes(int count)
  {
    this.bytesRead += count;
    // A report is due only once more than reportInterval bytes have passed since the last one.
    if (this.bytesRead - lastReported > this.reportInterval) {
      synchronized (this.lock)
      {
        // A zero total skips the percentage and so avoids dividing by zero, but lastReported is
        // still reset. For example, 250 of 1000 bytes over 0 to 10 reports 0 + 250 * 10 / 1000 =
        // 2.
        if (this.totalBytes != 0L) {
          this.progressListener.setProgress(startPercent + (int)(this.bytesRead * (endPercent - startPercent) / this.totalBytes));
        }
        this.lastReported = this.bytesRead;
      }
    }
  }
  
  @Override
  public int read()
    throws IOException
  {
    int i = this.source.read();
    countBytes(1);
    return i;
  }
  
  @Override
  public int read(byte[] buffer)
    throws IOException
  {
    int i = this.source.read(buffer);
    countBytes(i);
    return i;
  }
  
  @Override
  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    int i = this.source.read(buffer, offset, length);
    countBytes(i);
    return i;
  }
  
  @Override
  public long skip(long count)
    throws IOException
  {
    // Adds to the count without going through countBytes, so a skip never triggers a report by
    // itself.
    long l = this.source.skip(count);
    this.bytesRead += count;
    return l;
  }
  
  @Override
  public void close()
    throws IOException
  {
    this.source.close();
  }
}
