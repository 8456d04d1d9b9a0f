package SelneNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * The HTTP/1.1 client side of an exchange, apart from any transport: execute() turns the
 * request into bytes (given to the data listener's onMessage to send), and write() takes the
 * bytes of the response as they come, reading the status line, the header fields and the body
 * (by Content-Length, chunked, or up to the end of the connection, which finish() marks).
 */
class ResponseReader
{
  /** Option: the body is given in one piece once it is complete. */
  public static final int OPTION_WHOLE_BODY = 64;
  /** Option: a gzip or deflate Content-Encoding is taken off the body. */
  public static final int OPTION_DECODE_CONTENT = 128;

  private static final int STATUS = 0, HEADERS = 1, BODY_LENGTH = 2, CHUNK_SIZE = 3, CHUNK_DATA = 4, CHUNK_END = 5,
      TRAILERS = 6, BODY_TO_CLOSE = 7, DONE = 8;

  private final boolean raw;
  private ReaderContext context;
  private OutgoingRequest request;
  private int options = 0;
  private String accept = "";
  private boolean keepAlive = true;
  private ResponseDataListener dataListener;
  private ResponseEventListener eventListener;

  private int state = DONE;
  private ByteArrayOutputStream line = new ByteArrayOutputStream();
  private ByteArrayOutputStream body = new ByteArrayOutputStream();
  private long remaining;
  private boolean bufferBody;
  private String contentEncoding;
  private String statusLine = "";
  private String httpVersion = "";
  private int statusCode = 0;
  private String reasonPhrase = "";
  private Vector headers = new Vector();
  private boolean closeConnection;

  /** raw: the body is given as it comes, with its transfer coding. */
  public ResponseReader(boolean raw)
  {
    this.raw = raw;
  }

  public ResponseReader(ReaderContext context)
  {
    this(false);
    this.context = context;
  }

  public void setRequest(OutgoingRequest request)
  {
    this.request = request;
  }

  public void setOptions(int options)
  {
    this.options = options;
  }

  /** The media types accepted ("*" for any); empty sends no Accept field. */
  public void setAccept(String accept)
  {
    this.accept = accept == null ? "" : accept;
  }

  /** Whether the connection may stay open after the response; if not, the request says "Connection: close". */
  public void setFlag(boolean keepAlive)
  {
    this.keepAlive = keepAlive;
  }

  public void setDataListener(ResponseDataListener listener)
  {
    this.dataListener = listener;
  }

  public void setEventListener(ResponseEventListener listener)
  {
    this.eventListener = listener;
  }

  /** Gets ready for the response and, if send, gives the request's bytes to onMessage. */
  public void execute(boolean send) throws EncodingException
  {
    state = STATUS;
    line.reset();
    body.reset();
    headers = new Vector();
    statusLine = "";
    httpVersion = "";
    statusCode = 0;
    reasonPhrase = "";
    closeConnection = !keepAlive;
    if (!send)
      return;
    if (request == null)
      throw new EncodingException(202, "No request to send.");
    byte[] content = request.getBody();
    boolean chunked = "chunked".equalsIgnoreCase(request.getHeader("Transfer-Encoding"));
    StringBuffer head = new StringBuffer();
    head.append(request.getMethod()).append(' ').append(request.getTarget()).append(" HTTP/1.1\r\n");
    trace("out", head.substring(0, head.length() - 2));
    Vector fields = (Vector) request.getHeaders().clone();
    if (accept.length() > 0 && HttpHeaderParser.findHeader(fields, "Accept") == null)
      fields.addElement(new HeaderEntry("Accept", accept.equals("*") ? "*/*" : accept));
    if (!keepAlive && HttpHeaderParser.findHeader(fields, "Connection") == null)
      fields.addElement(new HeaderEntry("Connection", "close"));
    if (content != null && !chunked && HttpHeaderParser.findHeader(fields, "Content-Length") == null)
      fields.addElement(new HeaderEntry("Content-Length", "" + content.length));
    for (int i = 0; i < fields.size(); i++)
    {
      HeaderEntry h = (HeaderEntry) fields.elementAt(i);
      head.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
      trace("out", h.getName() + ": " + h.getValue());
    }
    head.append("\r\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] h = latin1(head.toString());
    out.write(h, 0, h.length);
    if (content != null && content.length > 0)
    {
      if (chunked)
      {
        byte[] size = latin1(Integer.toHexString(content.length) + "\r\n");
        out.write(size, 0, size.length);
        out.write(content, 0, content.length);
        out.write('\r');
        out.write('\n');
      }
      else
        out.write(content, 0, content.length);
    }
    if (chunked)
    {
      byte[] last = latin1("0\r\n\r\n");
      out.write(last, 0, last.length);
    }
    byte[] all = out.toByteArray();
    if (dataListener != null)
      dataListener.onMessage(all, 0, all.length, 0, 1);
  }

  /** Takes bytes of the response. */
  public void write(byte[] data, int offset, int length) throws EncodingException
  {
    if (length <= 0)
      return;
    if (dataListener != null)
    {
      byte[] copy = new byte[length];
      System.arraycopy(data, offset, copy, 0, length);
      dataListener.onRawData(copy);
    }
    int i = offset;
    int end = offset + length;
    try
    {
      while (i < end && state != DONE)
      {
        switch (state)
        {
        case STATUS:
        case HEADERS:
        case CHUNK_SIZE:
        case CHUNK_END:
        case TRAILERS:
          byte b = data[i++];
          if (b == '\n')
          {
            String text = latin1(line.toByteArray());
            if (text.endsWith("\r"))
              text = text.substring(0, text.length() - 1);
            line.reset();
            onLine(text);
          }
          else
            line.write(b);
          break;
        case BODY_LENGTH:
        case CHUNK_DATA:
          int n = (int) Math.min(remaining, end - i);
          deliver(data, i, n);
          i += n;
          remaining -= n;
          if (remaining == 0)
          {
            if (state == BODY_LENGTH)
              complete();
            else
              state = CHUNK_END;
          }
          break;
        case BODY_TO_CLOSE:
          deliver(data, i, end - i);
          i = end;
          break;
        }
      }
    }
    catch (EncodingException e)
    {
      state = DONE;
      if (eventListener != null)
        eventListener.onError(e);
      throw e;
    }
  }

  /** The end of the connection: completes a body read up to it; elsewhere the response is cut short. */
  public void finish() throws EncodingException
  {
    if (state == BODY_TO_CLOSE)
      complete();
    else if (state != DONE)
    {
      state = DONE;
      EncodingException e = new EncodingException(303, "The connection closed before the response was complete.");
      if (eventListener != null)
        eventListener.onError(e);
      throw e;
    }
  }

  public boolean isComplete()
  {
    return state == DONE;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public String getStatusLine()
  {
    return statusLine;
  }

  public String getReasonPhrase()
  {
    return reasonPhrase;
  }

  public String getHttpVersion()
  {
    return httpVersion;
  }

  /** The header fields of the response, HeaderEntry items. */
  public Vector getHeaders()
  {
    return headers;
  }

  public boolean isCloseConnection()
  {
    return closeConnection;
  }

  private void onLine(String text) throws EncodingException
  {
    switch (state)
    {
    case STATUS:
      if (text.length() == 0)
        return;
      if (!text.startsWith("HTTP/"))
        throw new EncodingException(151, "Invalid HTTP status line: " + text);
      trace("in", text);
      statusLine = text;
      int sp = text.indexOf(' ');
      int sp2 = sp < 0 ? -1 : text.indexOf(' ', sp + 1);
      httpVersion = sp < 0 ? text.substring(5) : text.substring(5, sp);
      try
      {
        statusCode = Integer.parseInt((sp2 < 0 ? text.substring(sp + 1) : text.substring(sp + 1, sp2)).trim());
      }
      catch (RuntimeException e)
      {
        throw new EncodingException(151, "Invalid HTTP status line: " + text);
      }
      reasonPhrase = sp2 < 0 ? "" : text.substring(sp2 + 1);
      if (httpVersion.equals("1.0") && keepAlive)
        closeConnection = true;
      headers = new Vector();
      if (eventListener != null)
        eventListener.onStatus(text);
      state = HEADERS;
      return;
    case HEADERS:
    case TRAILERS:
      if (text.length() > 0)
      {
        if ((text.charAt(0) == ' ' || text.charAt(0) == '\t') && headers.size() > 0)
        {
          HeaderEntry last = (HeaderEntry) headers.lastElement();
          last.setValue(last.getValue() + " " + text.trim());
          return;
        }
        trace("in", text);
        String name = HttpHeaderParser.getHeaderName(text).trim();
        String value = HttpHeaderParser.getHeaderValue(text).trim();
        boolean[] skip = { false };
        if (eventListener != null)
          eventListener.onHeader(latin1(text), name, value, state == HEADERS ? "response" : "trailer", skip);
        if (!skip[0])
          headers.addElement(new HeaderEntry(name, value));
        return;
      }
      if (state == TRAILERS)
      {
        complete();
        return;
      }
      startBody();
      return;
    case CHUNK_SIZE:
      String size = text;
      int semi = size.indexOf(';');
      if (semi >= 0)
        size = size.substring(0, semi);
      try
      {
        remaining = Long.parseLong(size.trim(), 16);
      }
      catch (NumberFormatException e)
      {
        throw new EncodingException(151, "Invalid chunk size: " + text);
      }
      state = remaining == 0 ? TRAILERS : CHUNK_DATA;
      return;
    case CHUNK_END:
      if (text.length() != 0)
        throw new EncodingException(151, "Chunk data not followed by a line end.");
      state = CHUNK_SIZE;
      return;
    }
  }

  private void startBody() throws EncodingException
  {
    if (statusCode >= 100 && statusCode < 200)
    {
      // an interim response (100 Continue): the real one follows
      state = STATUS;
      return;
    }
    String connection = header("Connection");
    if (connection != null && connection.equalsIgnoreCase("close"))
      closeConnection = true;
    if (connection != null && connection.equalsIgnoreCase("keep-alive") && keepAlive)
      closeConnection = false;
    contentEncoding = header("Content-Encoding");
    boolean decode = !raw && (options & OPTION_DECODE_CONTENT) != 0 && contentEncoding != null
        && (contentEncoding.equalsIgnoreCase("gzip") || contentEncoding.equalsIgnoreCase("deflate"));
    if (!decode)
      contentEncoding = null;
    bufferBody = (options & OPTION_WHOLE_BODY) != 0 || contentEncoding != null;
    body.reset();
    if (eventListener != null)
    {
      eventListener.onStart();
      eventListener.onClose(closeConnection);
    }
    String te = header("Transfer-Encoding");
    String cl = header("Content-Length");
    boolean noBody = statusCode == 204 || statusCode == 304
        || (request != null && request.getMethod().equals("HEAD"))
        || (request != null && request.getMethod().equals("CONNECT") && statusCode / 100 == 2);
    if (noBody)
      complete();
    else if (te != null && te.toLowerCase().endsWith("chunked"))
      state = raw ? BODY_TO_CLOSE : CHUNK_SIZE;
    else if (cl != null)
    {
      try
      {
        remaining = Long.parseLong(cl.trim());
      }
      catch (NumberFormatException e)
      {
        throw new EncodingException(151, "Invalid Content-Length: " + cl);
      }
      state = BODY_LENGTH;
      if (remaining == 0)
        complete();
    }
    else
    {
      closeConnection = true;
      state = BODY_TO_CLOSE;
    }
  }

  private String header(String name)
  {
    HeaderEntry h = HttpHeaderParser.findHeader(headers, name);
    return h == null ? null : h.getValue();
  }

  private void deliver(byte[] data, int offset, int length) throws EncodingException
  {
    if (length <= 0)
      return;
    if (bufferBody)
      body.write(data, offset, length);
    else if (dataListener != null && dataListener.onData(data, offset, length) != 0)
    {
      state = DONE;
      throw new EncodingException(152, "Transfer stopped by the receiver.");
    }
  }

  private void complete() throws EncodingException
  {
    state = DONE;
    if (bufferBody)
    {
      byte[] all = body.toByteArray();
      if (contentEncoding != null)
        all = decodeContent(all, contentEncoding);
      if (dataListener != null)
        dataListener.onData(all, 0, all.length);
    }
    if (eventListener != null)
      eventListener.onEnd();
  }

  private static byte[] decodeContent(byte[] data, String encoding) throws EncodingException
  {
    try
    {
      InputStream in = encoding.equalsIgnoreCase("gzip") ? new GZIPInputStream(new ByteArrayInputStream(data))
          : new InflaterInputStream(new ByteArrayInputStream(data));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n = in.read(buf); n > 0; n = in.read(buf))
        out.write(buf, 0, n);
      in.close();
      return out.toByteArray();
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 153, "Cannot decode the " + encoding + " content: " + EncodingException.getMessage(e));
    }
  }

  private void trace(String direction, String text)
  {
    if (context != null)
      context.trace(direction, text);
  }

  private static byte[] latin1(String s)
  {
    try
    {
      return s.getBytes("ISO-8859-1");
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      throw new EncodingException(e);
    }
  }

  private static String latin1(byte[] b)
  {
    try
    {
      return new String(b, "ISO-8859-1");
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      throw new EncodingException(e);
    }
  }
}
