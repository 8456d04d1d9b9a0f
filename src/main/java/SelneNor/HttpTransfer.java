package SelneNor;

/**
 * An HTTP client that reports what happens to its client: the connection, status, header
 * fields, cookies and body blocks to a DataSink, the TLS progress and the server's certificate
 * to FileOperations.
 */
class HttpTransfer extends HttpClientBase
{
  /** Transfer mode: the body is kept (getResponseBody) and reported. */
  public static final int MODE_KEEP = 0;
  /** Transfer mode: the body is only reported (DataSink.writeBytes). */
  public static final int MODE_STREAM = 1;

  private DataSink sink;
  private FileOperations tls;

  public HttpTransfer(Object client, Object context)
  {
    super(client, context);
    sink = client instanceof DataSink ? (DataSink) client : null;
    tls = client instanceof FileOperations ? (FileOperations) client : null;
  }

  /** A setting "name=value" (or "name" to read it). */
  public String setConfig(String setting) throws EncodingException
  {
    return config(setting);
  }

  public void setTransferMode(int mode) throws EncodingException
  {
    if (mode != MODE_KEEP && mode != MODE_STREAM)
      throw new EncodingException(202, "Invalid transfer mode: " + mode + ".");
    keepBody = mode == MODE_KEEP;
  }

  @Override
  public void onConnected(int status, String description)
  {
    if (sink != null)
      sink.writeIntString(status, description);
  }

  @Override
  public void onDisconnected(int status, String description)
  {
    if (sink != null)
      sink.writeIntStringB(status, description);
  }

  @Override
  public void onError(int code, String description)
  {
    if (sink != null)
      sink.writeIntStringC(code, description);
  }

  @Override
  public void onProtocolMessage(String direction, int code, String text, String type)
  {
    if (sink != null)
      sink.writeStringIntStringB(direction, code, text);
  }

  @Override
  protected void onStatusLine(String httpVersion, int code, String description)
  {
    if (sink != null)
      sink.writeStringIntString(httpVersion, code, description);
  }

  @Override
  protected void onHeader(String name, String value)
  {
    if (sink == null)
      return;
    sink.writeStringPair(name, value);
    if (name.equalsIgnoreCase("Set-Cookie"))
    {
      // name=value; Expires=...; Domain=...; Path=...; Secure
      String[] parts = value.split(";");
      int eq = parts[0].indexOf('=');
      String cookie = eq < 0 ? parts[0].trim() : parts[0].substring(0, eq).trim();
      String cookieValue = eq < 0 ? "" : parts[0].substring(eq + 1).trim();
      String expires = "", domain = "", path = "";
      boolean secure = false;
      for (int i = 1; i < parts.length; i++)
      {
        String p = parts[i].trim();
        int e = p.indexOf('=');
        String k = e < 0 ? p : p.substring(0, e).trim();
        String v = e < 0 ? "" : p.substring(e + 1).trim();
        if (k.equalsIgnoreCase("expires"))
          expires = v;
        else if (k.equalsIgnoreCase("domain"))
          domain = v;
        else if (k.equalsIgnoreCase("path"))
          path = v;
        else if (k.equalsIgnoreCase("secure"))
          secure = true;
      }
      sink.writeFields(cookie, cookieValue, expires, domain, path, secure);
    }
  }

  @Override
  protected void onRedirect(String location, boolean[] accept)
  {
    if (sink != null)
      sink.writeBooleans(location, accept);
  }

  @Override
  protected void onStartTransfer(int direction)
  {
    if (sink != null)
      sink.writeIntB(direction);
  }

  @Override
  protected void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data)
  {
    if (sink != null)
      sink.writeBytes(direction, bytesTransferred, percentDone, data);
  }

  @Override
  protected void onEndTransfer(int direction)
  {
    if (sink != null)
      sink.writeInt(direction);
  }

  @Override
  protected void onServerCert(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
  {
    if (tls != null)
      tls.onData(certificate, subject, issuer, status, accept);
  }

  @Override
  public void debug(int level, String text)
  {
    if (tls != null)
      tls.onStart(text);
  }
}
