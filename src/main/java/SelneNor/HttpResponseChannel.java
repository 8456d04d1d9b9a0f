package SelneNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * The response of a servlet request as a channel: fields are headers, lines and tagged values
 * are written to the body, and the body may be copied from a file or into one.
 */
public class HttpResponseChannel implements ReadWriteChannel {
  private final HttpServletResponse response;
  private OutputStream copy;
  private int position = 0;
  private int mode = 0;
  private boolean autoFlush = false;
  private boolean open = true;

  public HttpResponseChannel(HttpServletResponse response) {
    this.response = response;
  }

  @Override
  public void writeField(String name, String text) {
    response.setHeader(name, text);
  }

  @Override
  public void writeLine(String name, String text) {
    write(StringUtils2.toBytes((text == null ? "" : text) + "\r\n"));
  }

  @Override
  public void writeTag(int type, String text) {
    write(StringUtils2.toBytes(text == null ? "" : text));
  }

  private void write(byte[] bytes) {
    try {
      writeBytes(bytes, 0, bytes.length);
    } catch (IOException e) {
      open = false;
    }
  }

  @Override
  public void flush() {
    try {
      response.flushBuffer();
      if (copy != null)
        copy.flush();
    } catch (IOException e) {
      open = false;
    }
  }

  @Override
  public boolean isOpen() {
    return open;
  }

  @Override
  public void setMode(int mode) {
    this.mode = mode;
  }

  @Override
  public int getPosition() {
    return position;
  }

  /** Drops what was written and not sent yet, and writes the text in its place. */
  @Override
  public void seek(String text) {
    if (!response.isCommitted()) {
      response.resetBuffer();
      position = 0;
    }
    if (text != null)
      write(StringUtils2.toBytes(text));
  }

  /** Sends the content of a file as the body. */
  @Override
  public void openFile(String path) throws IOException {
    InputStream in = new FileInputStream(new File(path));
    try {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) > 0)
        writeBytes(buffer, 0, n);
    } finally {
      in.close();
    }
  }

  /** Copies what is written from now on into a file too. */
  @Override
  public void createFile(String path) throws IOException {
    if (copy != null)
      copy.close();
    copy = new FileOutputStream(path);
  }

  @Override
  public void writeBytes(byte[] buffer, int offset, int length) throws IOException {
    response.getOutputStream().write(buffer, offset, length);
    if (copy != null)
      copy.write(buffer, offset, length);
    position += length;
    if (autoFlush)
      flush();
  }

  @Override
  public void setAutoFlush(boolean autoFlush) {
    this.autoFlush = autoFlush;
  }

  @Override
  public String getName() {
    return "http-response";
  }

  public int getStatus() {
    return response.getStatus();
  }

  public void setStatus(int status) {
    response.setStatus(status);
  }

  @SuppressWarnings("deprecation")
  public void setStatus(int status, String message) {
    if (message == null)
      response.setStatus(status);
    else
      response.setStatus(status, message);
  }
}
