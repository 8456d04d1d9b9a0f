package SelneNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An input and output stream filter for gzip and Zlib compression and decompression. To compress or decompress a byte array, set the Format property, and call Compress or Decompress, respectively.
 */
public class CompressionFilter extends OutputStreamBase {
  /**
   * Data should be read and written directly, with no compression or decompression.
   */
  public static int FORMAT_NONE = 0;
  /**
   * Data should be compressed and decompressed with gzip.
   */
  public static int FORMAT_GZIP = 1;
  /**
   * Data should be compressed and decompressed with Zlib.
   */
  public static int FORMAT_ZLIB = 2;

  /**
   * A code indicating how data should handled. Either FORMAT_NONE, FORMAT_GZIP, or FORMAT_ZLIB.
   */
  public int format = FORMAT_NONE;

  /**
   * Applied to every stream built by wrapOutput. Reading ignores it.
   */
  private int level = 4;

  /**
   * When false, the wrappers leave the wrapped stream open, so compress and decompress close their
   * byte array streams themselves.
   */
  private boolean closeStreams = false;

  /**
   * Creates a new instance of a CompressionFilter.
   *
   * @param inputStream
   *          Not used.
   * @param outputStream
   *          The output object passed to the base class.
   */
  public CompressionFilter(Object inputStream, Object outputStream) {
    // Only the output object reaches the base class. The input argument is never stored.
    super(outputStream);
  }

  /**
   * The compression level. Defaults to 4.
   */
  public int getLevel() {
    return level;
  }

  public void setLevel(int v) {
    level = v;
  }

  /**
   * Indicates whether underlying streams should be closed as well.
   */
  public boolean isCloseStreams() {
    return closeStreams;
  }

  public void setCloseStreams(boolean v) {
    closeStreams = v;
  }

  /**
   * A code indicating the format. Currently, FORMAT_NONE, FORMAT_GZIP, and FORMAT_ZLIB are supported. The default is FORMAT_NONE.
   */
  public int getFormat() {
    return format;
  }

  public void setFormat(int v) {
    format = v;
  }

  public void finish() throws EncodingException {
  }

  public void reset() throws EncodingException {
  }

  /**
   * Wraps the given stream, if necessary, to provide Compression / decompression.
   *
   * @param input
   *          The InputStream to be wrapped.
   * @return An InputStream object, or null if the format is not supported.
   */
  public InputStream wrapInput(InputStream input) throws EncodingException {
    try {
      PlainInputStream is = null;

      // The Zlib header is read before the stream is returned, so an IOException from it comes out
      // of this call as an EncodingException.
      if (format == FORMAT_ZLIB) {
        is = new ZlibInputStream2(input, false);
        ((ZlibInputStream2) is).readHeader();
      }
      else if (format == FORMAT_GZIP) {
        is = new GzipInputStream(input);
      }
      else if (format == FORMAT_NONE) {
        is = new PlainInputStream(input);
      }

      // A format code other than the three constants leaves is null, and null is returned.
      if (is != null)
        is.setCloseUnderlying(closeStreams);

      return is;
    } catch (IOException err) {
      throw new EncodingException(err);
    }
  }

  /**
   * Wraps the given stream, if necessary, to provide Compression/decompression.
   *
   * @param output
   *          An OutputStream.
   * @return An OutputStream, or null if the format is not supported.
   */
  public OutputStream wrapOutput(OutputStream output) throws EncodingException {
    PlainOutputStream os = null;

    // A format code other than the three constants yields null.
    if (format == FORMAT_ZLIB) {
      os = new ZlibOutputStream(output);
    }
    else if (format == FORMAT_GZIP) {
      os = new GzipOutputStream(output);
    }
    else if (format == FORMAT_NONE) {
      os = new PlainOutputStream(output);
    }

    if (os != null) {
      os.setCloseUnderlying(closeStreams);
      os.setLevel(level);
    }

    return os;
  }

  /**
   * Compresses the given data, with the format specified by the Format property.
   *
   * @param data The data to compress
   */
  public byte[] compress(byte[] data) throws EncodingException {
    try {
      // compress
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // data must not be null, since its length is read below.
      OutputStream gzos = wrapOutput(bos);
      gzos.write(data, 0, data.length);
      // Close before toByteArray so the wrapper writes out all of its output. A
      // ByteArrayOutputStream still returns its bytes after close.
      gzos.close();

      // When closeStreams is true, closing the wrapper has already closed bos.
      if (!closeStreams)
        bos.close();

      return bos.toByteArray();
    } catch (IOException err) {
      throw new EncodingException(err);
    }
  }

  /**
   * Decompresses the given data, with the format specified by the Format property.
   *
   * @param data The data to decompress
   */
  public byte[] decompress(byte[] data) throws EncodingException {
    try {
      // decompress
      ByteArrayInputStream bos = new ByteArrayInputStream(data);
      InputStream gzis = wrapInput(bos);

      byte[] bufRead = new byte[2000];
      int n;
      ByteArrayBuilder bldOut = new ByteArrayBuilder();

      // Only -1 ends the loop. A zero-length read appends nothing, and reading goes on.
      while (-1 != (n = gzis.read(bufRead, 0, bufRead.length))) {
        if (n > 0)
          bldOut.append(bufRead, 0, n);
      }

      gzis.close();

      if (!closeStreams)
        bos.close();

      return bldOut.toByteArray();
    } catch (IOException err) {
      throw new EncodingException(err);
    }
  }
}
