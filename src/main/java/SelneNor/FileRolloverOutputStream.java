/*
 * Writes a byte stream across a series of files, each holding at most maxSize bytes, and opens the
 * next file as each one fills. openFile manages the shared state: it closes the current stream,
 * resets the byte count, builds the next file name from the pattern and advances fileIndex. A
 * maxSize of zero or less disables splitting, and the name is then used as given. The constructor
 * opens the first file, so name and overwrite errors show up at construction.
 */
package SelneNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class FileRolloverOutputStream extends OutputStream {
  FileOutputStream out = null;
  private boolean overwrite = false;
  private String fileName = "";
  private long maxSize = 0;
  private long bytesWritten = 0;
  /**
   * This is the index for the next numbered name, and it only advances when the name contains a
   * run of '?'.
   */
  private int fileIndex = 0;

  public FileRolloverOutputStream(String fileName, long maxSize, boolean
                                  overwrite) throws EncodingException {
    this.maxSize = maxSize;
    this.fileName = fileName;
    this.overwrite = overwrite;

    openFile(fileName);
  }

  private void openFile(String path) throws EncodingException {
    // Close previous output.
    try {
      if (out != null) {
        out.close();
      }
    }
    catch (IOException e) {
      throw new EncodingException(304,
                                         "Error closing file \"" +
                                         path +
                                         "\".");
    }
    bytesWritten = 0;

    // Adjust the file name: the run of '?' is replaced by the zero-padded file index.
    if (maxSize > 0 && path.indexOf('?') > 0) {
      // Build the suffix.
      int i = path.indexOf('?');
      // j counts the consecutive '?' characters starting at the first one, and only this first run
      // is replaced. For example, "log???.txt" with fileIndex 7 gives "log007.txt", while index
      // 1234 is wider than the run and gives "log1234.txt" unpadded. A '?' as the very first
      // character does not trigger numbering.
      int j = 0;
      for (int k = i; (k < path.length() &&
                       path.charAt(k) == '?'); k++) {
        j++;
      }
      String temp = "" + fileIndex;
      for (; j > temp.length(); ) {
        temp = '0' + temp;
      }

      path = path.substring(0, i) + temp +
          path.substring(i + j);
      fileIndex++;
    }

    // Check if file already exists and overwrite is off.
    boolean exists = new File(path).exists();
    // With overwrite off, an existing file at the computed name stops the stream with error code 8
    // instead of opening it.
    if (!overwrite && exists) {
      throw new EncodingException(8,
          "File \"" + path +
                                         "\" exists and Overwrite is set to false.");
    }

    // Open the file for write.
    try {
      out = new FileOutputStream(path);
    }
    catch (IOException e) {
      throw new EncodingException(3,
          "Cannot create file \"" + path +
                                         "\".");
    }
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    write(buffer, 0, buffer.length);
  }

  @Override
  public void write(byte[] buffer, int offset, int length) throws
      IOException {
    // These checks follow the OutputStream contract, and the test for a sum below zero catches
    // offset + length overflowing int.
    if (buffer == null) {
      throw new NullPointerException();
    }
    else if ( (offset < 0) || (offset > buffer.length) ||
             (length < 0) ||
             ( (offset + length) > buffer.length) ||
             ( (offset + length) < 0)) {
      throw new IndexOutOfBoundsException();
    }
    else if (length == 0) {
      return;
    }
    // Write one segment at a time.
    while (length > 0) {
      // Example: with maxSize 100 and 90 bytes already written, a length of 25 writes 10 bytes,
      // opens the next file, then writes the remaining 15 there.
      int i = length;
      if (maxSize > 0) {
        // Compute how many bytes to add to this file.
        i = (int) Math.min(length, maxSize - bytesWritten);
      }
      // Write this many bytes.
      out.write(buffer, offset, i);
      offset += i;
      length -= i;
      bytesWritten += i;
      // Create a new segment if over the limit.
      if (maxSize > 0 && bytesWritten >= maxSize) {
        // The next file is opened as soon as the limit is reached, even when no more bytes follow.
        openFile(fileName);
      }
    }
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void close() throws IOException {
    out.close();
  }

  @Override
  public void write(int value) throws EncodingException {
    // Unlike the array form, the single-byte write rolls over lazily, just before writing into a
    // full file.
    if (maxSize > 0 && bytesWritten >= maxSize) {
      openFile(fileName);
    }
    try {
      out.write(value);
    }
    catch (IOException e) {
      throw new EncodingException(3,
          "Cannot create file \"" + fileName +
                                         "\".");
    }
    bytesWritten++;
  }

  /**
   * Returns the number of numbered files opened so far, which is also the index the next one will
   * take.
   */
  public int getFileIndex() {
    return fileIndex;
  }
}
