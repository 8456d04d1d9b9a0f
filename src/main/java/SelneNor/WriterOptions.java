package SelneNor;

/**
 * How a ResponseBodyWriter writes a response: the status line before the header fields (none
 * where the caller writes it), the chunk size and the compression level.
 */
class WriterOptions
{
  private String statusLine = "";
  private int chunkSize = 8192;
  private int compressionLevel = 6;

  public String getStatusLine()
  {
    return statusLine;
  }

  public void setStatusLine(String statusLine)
  {
    this.statusLine = statusLine == null ? "" : statusLine;
  }

  public int getChunkSize()
  {
    return chunkSize;
  }

  public void setChunkSize(int chunkSize)
  {
    if (chunkSize <= 0)
      throw new EncodingException(202, "Chunk size must be positive.");
    this.chunkSize = chunkSize;
  }

  public int getCompressionLevel()
  {
    return compressionLevel;
  }

  public void setCompressionLevel(int level)
  {
    compressionLevel = level;
  }
}
