/*
 * Writes bytes to a file and, when the split size is positive, rolls over to a new file each time
 * the current one reaches that many bytes. Part names replace a run of '?' in the path with a
 * zero-padded counter. openFile closes the previous stream before creating the next one. A split
 * size of 0 or less writes a single file.
 */
package SelneNor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class SplittingFileOutputStream extends OutputStream
{
  OutputStream stream = null;
  private boolean overwrite = false;
  private String path = "";
  private long splitSize = 0L;
  private long bytesWritten = 0L;
  private int fileIndex = 0;

  public SplittingFileOutputStream(String outputPath, long maxFileSize, boolean replace) throws EncodingException
  {
    this.splitSize = maxFileSize;
    path = outputPath;
    overwrite = replace;
    openFile(outputPath);
  }

  private void openFile(String outputPath) throws EncodingException
  {
    try
    {
      if (stream != null)
      {
        stream.close();
      }
    }
    catch (IOException e)
    {
      throw new EncodingException(304, "Error closing file \"" + outputPath + "\".");
    }

    bytesWritten = 0L;
    String path = outputPath;
    // a run of '?' in the name is replaced by the zero-padded part number
    if ((splitSize > 0L) && (outputPath.indexOf("?") > 0))
    {
      // The check above uses indexOf > 0, so a '?' at the very start of the path is not numbered.
      // Without a usable '?', each rollover opens the same path again.
      int index = outputPath.indexOf("?");
      int length = 0;
      for (int i = index; (i < outputPath.length()) && (outputPath.charAt(i) == '?'); i++) {
        length++;
      }
      String fileIndex = "" + this.fileIndex;
      // For example, "part???.bin" with index 7 becomes "part007.bin". An index wider than the run
      // is kept whole, so 1234 becomes "part1234.bin".
      while (length > fileIndex.length()) {
        fileIndex = "0" + fileIndex;
      }
      path = outputPath.substring(0, index) + fileIndex + outputPath.substring(index + length);

      this.fileIndex += 1;
    }

    // Existence is checked before opening, so with overwrite false an existing file aborts with
    // error 8 before anything is truncated.
    boolean canWrite = new File(path).exists();
    if ((!overwrite) && (canWrite))
    {
      throw new EncodingException(8, "File \"" + path + "\" exists and Overwrite is set to false.");
    }
    try
    {
      stream = new BufferedOutputStream(new FileOutputStream(path));
    }
    catch (IOException e)
    {
      throw new EncodingException(3, "Cannot create file \"" + path + "\".");
    }
  }

  public void write(byte[] b) throws IOException
  {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    if (b == null)
      throw new NullPointerException();
    if ((off < 0) || (off > b.length) || (len < 0) || (off + len > b.length) || (off + len < 0))
    {
      throw new IndexOutOfBoundsException();
    }if (len == 0) {
      return;
    }
    while (len > 0)
    {
      int n = len;
      if (splitSize > 0L) {
        // Each chunk is cut at the room left in the current file. For example, split 100 with 90
        // bytes written and len 25 writes 10 bytes, rolls over, then writes 15 to the next part.
        n = (int)Math.min(len, splitSize - bytesWritten);
      }
      stream.write(b, off, n);
      off += n;
      len -= n;

      bytesWritten += n;
      if ((splitSize > 0L) && (bytesWritten >= splitSize))
      {
        openFile(path);
      }
    }
  }

  public void flush()
    throws IOException
  {
    stream.flush();
  }

  public void close() throws IOException
  {
    stream.close();
  }

  public void write(int b) throws EncodingException
  {
    // Single-byte writes roll over before writing, whereas the array path rolls over right after a
    // file fills.
    if ((splitSize > 0L) && (bytesWritten >= splitSize))
    {
      openFile(path);
    }

    try
    {
      stream.write(b);
    }
    catch (IOException e)
    {
      throw new EncodingException(3, "Cannot create file \"" + path + "\".");
    }

    bytesWritten += 1L;
  }

  public int getFileIndex()
  {
    return fileIndex;
  }
}
