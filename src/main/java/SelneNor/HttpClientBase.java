package SelneNor;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

/**
 * HTTP/1.1 client over SocketClientBase: sends a request (with its header fields, a body given
 * whole or chunked), reads the response through a ResponseReader, answers Basic and Digest
 * challenges of the server and of a proxy, follows redirections, goes through an HTTP proxy
 * (with CONNECT for https) and keeps the connection for the next request where it may.
 * Secure (https) connections use TLS through TlsSocketFactory.
 */
public class HttpClientBase extends SocketClientBase
{
  public static final int AUTH_BASIC = 0;
  public static final int AUTH_DIGEST = 1;
  public static final int AUTH_PROPRIETARY = 2;
  public static final int AUTH_NONE = 3;

  private String url = "";
  private String user = "";
  private String password = "";
  private String authorization = "";
  private int authScheme = AUTH_BASIC;
  private String userAgent = "";
  private String contentType = "";
  private boolean chunkedRequest = false;
  private boolean followRedirects = true;
  private boolean implicitMode = true;
  private boolean blocking = true;
  private boolean paused = false;
  private boolean keepConnection = true;
  private int bufferSize = 16384;
  private Vector requestHeaders = new Vector();
  private ProxySettings proxy = null;

  /** Whether the response body is kept (getResponseBody) besides being given to onTransfer. */
  protected boolean keepBody = true;

  private volatile boolean done = true;
  /** An asynchronous request enabled but not yet started (isDone starts it). */
  private volatile Thread pending;
  private String connectedTo = null;
  private int statusCode = 0;
  private String statusLine = "";
  private Vector responseHeaders = new Vector();
  private ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
  private long transferred = 0;
  private long expected = -1;

  public HttpClientBase(Object client, Object context)
  {
    super(client, context);
    defaultRemotePort = 80;
    setLineMode(true);
  }

  // Settings

  public void setUrl(String url) throws EncodingException
  {
    parse(url);
    this.url = url;
  }

  public void setUser(String user)
  {
    this.user = user == null ? "" : user;
  }

  public void setPassword(String password)
  {
    this.password = password == null ? "" : password;
  }

  /** The user and password (and client certificate, if it has one) of a credentials record; null clears them. */
  public void setCredentials(CertificateRecord credentials)
  {
    setUser(credentials == null ? "" : credentials.getUser());
    setPassword(credentials == null ? "" : credentials.getPassword());
    clientCertificate = credentials != null && credentials.getPrivateKey() != null ? credentials : null;
  }

  /** AUTH_BASIC (sent with the first request), AUTH_DIGEST (on the server's challenge), AUTH_PROPRIETARY or AUTH_NONE. */
  public void setAuthScheme(int scheme) throws EncodingException
  {
    if (scheme < AUTH_BASIC || scheme > AUTH_NONE)
      throw new EncodingException(202, "Invalid authentication scheme: " + scheme + ".");
    authScheme = scheme;
  }

  /** An Authorization value sent as it is (AUTH_PROPRIETARY). */
  public void setAuthorization(String value)
  {
    authorization = value == null ? "" : value;
    authScheme = AUTH_PROPRIETARY;
  }

  public void setContentType(String type)
  {
    contentType = type == null ? "" : type;
  }

  /** Sends request bodies with the chunked transfer coding. */
  public void setChunkedRequest(boolean on)
  {
    chunkedRequest = on;
  }

  /** A field sent with every request; a null or empty value removes it. */
  public void setRequestHeader(String name, String value)
  {
    for (int i = requestHeaders.size() - 1; i >= 0; i--)
      if (((HeaderEntry) requestHeaders.elementAt(i)).matchesName(name))
        requestHeaders.removeElementAt(i);
    if (value != null && value.length() > 0)
      requestHeaders.addElement(new HeaderEntry(name, value));
  }

  public void setProxy(ProxySettings proxy)
  {
    this.proxy = proxy;
  }

  /** When on, the URL's scheme decides whether TLS is used (https) at each request. */
  public void setImplicitMode(boolean on)
  {
    implicitMode = on;
  }

  public void setBufferSize(int size) throws EncodingException
  {
    if (size <= 0)
      throw new EncodingException(202, "Buffer size must be positive.");
    bufferSize = size;
  }

  /** When blocking, setEnabled(false) waits until the transfer broken off has ended. */
  public void setBlocking(boolean on)
  {
    blocking = on;
  }

  /** paused holds a transfer between blocks until cleared; keepConnection keeps it open after the response. */
  public void setWaitMode(boolean paused, boolean keepConnection)
  {
    this.paused = paused;
    this.keepConnection = keepConnection;
  }

  /**
   * On: the request to the URL starts (POST where a body is set with setPostData, else GET),
   * where isAsync() in a thread of its own once the owner asks isDone() (so that what it sets
   * after enabling, e.g. credentials, is sent), else at once; what goes wrong in the thread is
   * kept for throwLastError. Off: a transfer in progress is broken off.
   */
  @Override
  public void setEnabled(boolean on) throws EncodingException
  {
    if (!on)
    {
      if (pending != null)
      {
        pending = null;
        done = true;
      }
      if (!done)
      {
        closeSocket(true, false);
        if (blocking)
          waitDone();
      }
      return;
    }
    if (!done)
      throw new EncodingException(323, "Busy performing the current request.");
    final String method = postData != null ? "POST" : "GET";
    final String target = url;
    if (isAsync())
    {
      done = false;
      setError(null);
      Thread t = new Thread("http " + target)
      {
        @Override
        public void run()
        {
          try
          {
            perform(method, target, postData);
          }
          catch (EncodingException e)
          {
            reportError(e);
          }
        }
      };
      t.setDaemon(true);
      pending = t;
    }
    else
      perform(method, target, postData);
  }

  private void waitDone() throws EncodingException
  {
    synchronized (stateLock)
    {
      while (!done)
      {
        try
        {
          stateLock.wait();
        }
        catch (InterruptedException e)
        {
          throw new EncodingException(e, 700, "Interrupted.");
        }
      }
    }
  }

  private byte[] postData = null;

  public void setPostData(byte[] data)
  {
    postData = data;
  }

  /** Clears what the last request left: status, header fields, body. */
  public void prepare()
  {
    statusCode = 0;
    statusLine = "";
    responseHeaders = new Vector();
    responseBody.reset();
    transferred = 0;
    expected = -1;
  }

  public boolean isDone()
  {
    Thread t = pending;
    pending = null;
    if (t != null)
      t.start();
    return done;
  }

  public void pause(int milliseconds) throws EncodingException
  {
    try
    {
      Thread.sleep(milliseconds);
    }
    catch (InterruptedException e)
    {
      throw new EncodingException(e, 700, "Interrupted.");
    }
  }

  // Requests

  public byte[] get(String url) throws EncodingException
  {
    return perform("GET", url, null);
  }

  public byte[] post(String url, byte[] body) throws EncodingException
  {
    return perform("POST", url, body);
  }

  /** Sends the request and returns the response body; a final status of 400 or more is thrown (the response stays readable). */
  public byte[] perform(String method, String url, byte[] body) throws EncodingException
  {
    synchronized (stateLock)
    {
      done = false;
    }
    try
    {
      return exchange(method, url, body);
    }
    finally
    {
      synchronized (stateLock)
      {
        done = true;
        stateLock.notifyAll();
      }
    }
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public String getStatusLine()
  {
    return statusLine;
  }

  /** The response's header fields, HeaderEntry items. */
  public Vector getResponseHeaders()
  {
    return responseHeaders;
  }

  public String getResponseHeader(String name)
  {
    HeaderEntry h = HttpHeaderParser.findHeader(responseHeaders, name);
    return h == null ? null : h.getValue();
  }

  public byte[] getResponseBody()
  {
    return responseBody.toByteArray();
  }

  @Override
  protected String accessParameter(KeyValueParameter param) throws EncodingException
  {
    if (param.matchesName("UserAgent"))
    {
      if (param.isFlagOnly())
        return userAgent;
      userAgent = param.getValue();
      return "";
    }
    if (param.matchesName("FollowRedirects"))
    {
      if (param.isFlagOnly())
        return "" + followRedirects;
      followRedirects = param.getBoolean();
      return "";
    }
    if (param.matchesName("KeepAlive"))
    {
      if (param.isFlagOnly())
        return "" + keepConnection;
      keepConnection = param.getBoolean();
      return "";
    }
    return super.accessParameter(param);
  }

  private static URI parse(String url) throws EncodingException
  {
    try
    {
      URI u = new URI(url == null ? "" : url.trim());
      String scheme = u.getScheme();
      if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) || u.getHost() == null)
        throw new EncodingException(202, "Invalid URL: \"" + url + "\" (http or https and a host are needed).");
      return u;
    }
    catch (URISyntaxException e)
    {
      throw new EncodingException(e, 202, "Invalid URL: \"" + url + "\": " + e.getMessage());
    }
  }

  private byte[] exchange(String method, String url, byte[] body) throws EncodingException
  {
    prepare();
    DigestAuthenticator digest = null;
    DigestAuthenticator proxyDigest = null;
    boolean basicTried = false;
    boolean proxyBasicTried = false;
    boolean foreign = false;
    String current = url;
    for (int round = 0; round < 20; round++)
    {
      URI u = parse(current);
      boolean https = u.getScheme().equalsIgnoreCase("https");
      if (implicitMode)
        setSecure(https);
      String host = u.getHost();
      int port = u.getPort() > 0 ? u.getPort() : (https ? 443 : 80);
      String path = u.getRawPath() == null || u.getRawPath().length() == 0 ? "/" : u.getRawPath();
      if (u.getRawQuery() != null)
        path += "?" + u.getRawQuery();
      boolean viaProxy = proxy != null && proxy.getHost().length() > 0;

      connect(host, port, viaProxy);

      OutgoingRequest req = new OutgoingRequest(method, viaProxy && !isSecure() ? u.getScheme() + "://" + host + ":" + port + path : path);
      boolean defaultPort = port == (isSecure() ? 443 : 80);
      req.setHeader("Host", defaultPort ? host : host + ":" + port);
      if (userAgent.length() > 0)
        req.setHeader("User-Agent", userAgent);
      if (digest != null)
      {
        digest.setRequest(method, path, body);
        req.setHeader("Authorization", digest.buildAuthorizationHeader());
      }
      else if (!foreign && authScheme == AUTH_PROPRIETARY && authorization.length() > 0)
        req.setHeader("Authorization", authorization);
      else if (!foreign && user.length() > 0 && (authScheme == AUTH_BASIC || basicTried))
      {
        req.setHeader("Authorization", basicAuthorization(user, password));
        basicTried = true;
      }
      if (viaProxy && !isSecure())
        req.setHeader("Proxy-Authorization", proxyAuthorization(proxyDigest, method, req.getTarget(), body));
      for (int i = 0; i < requestHeaders.size(); i++)
      {
        HeaderEntry h = (HeaderEntry) requestHeaders.elementAt(i);
        req.setHeader(h.getName(), h.getValue());
      }
      if (body != null)
      {
        if (contentType.length() > 0)
          req.setHeader("Content-Type", contentType);
        if (chunkedRequest)
          req.setHeader("Transfer-Encoding", "chunked");
        req.setBody(body);
      }

      ResponseReader reader = send(req, current);
      int code = reader.getStatusCode();

      if (code == 401 && user.length() > 0 && !foreign)
      {
        String challenge = challenge(reader, "WWW-Authenticate");
        if (challenge.regionMatches(true, 0, "Digest", 0, 6) && digest == null)
        {
          digest = new DigestAuthenticator();
          digest.setCredentials(user, password);
          digest.parseChallenge(challenge.substring(6).trim());
          prepare();
          continue;
        }
        if (challenge.regionMatches(true, 0, "Basic", 0, 5) && !basicTried && authScheme != AUTH_NONE)
        {
          basicTried = true;
          prepare();
          continue;
        }
      }
      if (code == 407 && viaProxy && proxy.getUser().length() > 0)
      {
        String challenge = challenge(reader, "Proxy-Authenticate");
        if (challenge.regionMatches(true, 0, "Digest", 0, 6) && proxyDigest == null)
        {
          proxyDigest = new DigestAuthenticator();
          proxyDigest.setCredentials(proxy.getUser(), proxy.getPassword());
          proxyDigest.parseChallenge(challenge.substring(6).trim());
          prepare();
          continue;
        }
        if (!proxyBasicTried && proxy.getAuthHeader().length() == 0)
        {
          proxyBasicTried = true;
          prepare();
          continue;
        }
      }
      String location = reader.getStatusCode() / 100 == 3 ? getResponseHeader("Location") : null;
      if (location != null && followRedirects && code != 304)
      {
        boolean[] accept = { true };
        String next = u.resolve(location.trim()).toString();
        onRedirect(next, accept);
        if (accept[0])
        {
          if (code == 303 || ((code == 301 || code == 302) && !method.equals("HEAD")))
          {
            if (!method.equals("GET") && !method.equals("HEAD"))
              body = null;
            method = method.equals("HEAD") ? "HEAD" : "GET";
          }
          if (!sameOrigin(u, parse(next)))
          {
            digest = null;
            basicTried = false;
          }
          foreign = !sameOrigin(parse(url), parse(next));
          current = next;
          prepare();
          continue;
        }
      }
      if (code >= 400 || (code >= 300 && code != 304))
        throw new EncodingException(151, "HTTP protocol error. " + code + " " + reader.getReasonPhrase());
      return getResponseBody();
    }
    throw new EncodingException(151, "Too many redirections or authentication rounds for " + url + ".");
  }

  private static boolean sameOrigin(URI a, URI b)
  {
    return a.getScheme().equalsIgnoreCase(b.getScheme()) && a.getHost().equalsIgnoreCase(b.getHost()) && a.getPort() == b.getPort();
  }

  private String challenge(ResponseReader reader, String field)
  {
    String found = "";
    Vector h = reader.getHeaders();
    for (int i = 0; i < h.size(); i++)
    {
      HeaderEntry e = (HeaderEntry) h.elementAt(i);
      if (!e.matchesName(field))
        continue;
      // a Digest challenge is preferred to a Basic one
      if (found.length() == 0 || e.getValue().regionMatches(true, 0, "Digest", 0, 6))
        found = e.getValue().trim();
    }
    return found;
  }

  static String basicAuthorization(String user, String password)
  {
    try
    {
      return "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      throw new EncodingException(e);
    }
  }

  private String proxyAuthorization(DigestAuthenticator proxyDigest, String method, String target, byte[] body)
  {
    if (proxyDigest != null)
    {
      proxyDigest.setRequest(method, target, body);
      return proxyDigest.buildAuthorizationHeader();
    }
    if (proxy.getAuthHeader().length() > 0)
      return proxy.getAuthHeader();
    return proxy.getUser().length() > 0 ? basicAuthorization(proxy.getUser(), proxy.getPassword()) : "";
  }

  /** Connects to the host (through the proxy, tunnelled with CONNECT for TLS) unless the open connection leads there. */
  private void connect(String host, int port, boolean viaProxy) throws EncodingException
  {
    String key = (isSecure() ? "https://" : "http://") + host + ":" + port + (viaProxy ? " via " + proxy.getHost() + ":" + proxy.getPort() : "");
    if (isConnected() && key.equals(connectedTo))
      return;
    if (isConnected())
      closeSocket(true, true);
    connectedTo = null;
    applyTimeout();
    if (!viaProxy)
    {
      openSocket(host, port);
      if (isSecure())
        startTls(host);
    }
    else
    {
      openSocket(proxy.getHost(), proxy.getPort());
      if (isSecure())
      {
        DigestAuthenticator proxyDigest = null;
        for (int round = 0; ; round++)
        {
          OutgoingRequest req = new OutgoingRequest("CONNECT", host + ":" + port);
          req.setHeader("Host", host + ":" + port);
          req.setHeader("Proxy-Authorization", proxyAuthorization(proxyDigest, "CONNECT", host + ":" + port, null));
          ResponseReader reader = send(req, "https://" + host + ":" + port);
          if (reader.getStatusCode() == 407 && round == 0 && proxy.getUser().length() > 0)
          {
            String c = challenge(reader, "Proxy-Authenticate");
            if (c.regionMatches(true, 0, "Digest", 0, 6))
            {
              proxyDigest = new DigestAuthenticator();
              proxyDigest.setCredentials(proxy.getUser(), proxy.getPassword());
              proxyDigest.parseChallenge(c.substring(6).trim());
              if (!isConnected())
                openSocket(proxy.getHost(), proxy.getPort());
              continue;
            }
          }
          if (reader.getStatusCode() / 100 != 2)
          {
            closeSocket(false, false);
            throw new EncodingException(151, "The proxy refused the tunnel: " + reader.getStatusLine());
          }
          break;
        }
        prepare();
        startTls(host);
      }
    }
    connectedTo = key;
    onConnected(0, "Connected to " + key + ".");
  }

  /** Sends one request on the open connection and reads its response. */
  private ResponseReader send(OutgoingRequest req, final String target) throws EncodingException
  {
    final ResponseReader reader = new ResponseReader(new ReaderContext()
    {
      public void trace(String direction, String line)
      {
        onProtocolMessage(direction, 0, line, "http");
      }
    });
    Exchange ex = new Exchange(target, reader);
    reader.setRequest(req);
    reader.setAccept("*");
    boolean tunnel = req.getMethod().equals("CONNECT");
    reader.setFlag(keepConnection || tunnel);
    reader.setOptions(ResponseReader.OPTION_DECODE_CONTENT);
    reader.setDataListener(ex);
    reader.setEventListener(ex);
    reader.execute(true);
    byte[] buf = new byte[bufferSize];
    while (!reader.isComplete())
    {
      while (paused)
        pause(20);
      int n = isConnected() ? readSome(buf, 0, buf.length) : -1;
      if (n < 0)
        reader.finish();
      else
        reader.write(buf, 0, n);
    }
    if (tunnel && reader.getStatusCode() / 100 == 2)
      return reader;
    boolean[] close = { reader.isCloseConnection() || !keepConnection };
    markDone(target, reader.getStatusCode(), close);
    if (close[0] && isConnected())
      closeSocket(true, true);
    if (!isConnected())
      connectedTo = null;
    return reader;
  }

  /** Follows one exchange for the client: sends the request's bytes, keeps the status, fields and body. */
  private class Exchange implements ResponseDataListener, ResponseEventListener
  {
    private final String target;
    private final ResponseReader reader;

    Exchange(String target, ResponseReader reader)
    {
      this.target = target;
      this.reader = reader;
    }

    public int onData(byte[] data, int offset, int length) throws EncodingException
    {
      byte[] block = new byte[length];
      System.arraycopy(data, offset, block, 0, length);
      transferred += length;
      if (keepBody)
        responseBody.write(data, offset, length);
      int percent = expected > 0 ? (int) Math.min(100, transferred * 100 / expected) : 0;
      onTransfer(1, transferred, percent, block);
      return 0;
    }

    public void onMessage(byte[] data, int offset, int length, int part, int last) throws EncodingException
    {
      byte[] block = new byte[length];
      System.arraycopy(data, offset, block, 0, length);
      HttpClientBase.this.onData(target, block, true);
      write(data, offset, length);
    }

    public void onRawData(byte[] data)
    {
    }

    public void onStatus(String line)
    {
      statusLine = line;
      statusCode = reader.getStatusCode();
      responseHeaders = reader.getHeaders();
      onStatusLine(reader.getHttpVersion(), reader.getStatusCode(), reader.getReasonPhrase());
    }

    public void onHeader(byte[] line, String name, String value, String section, boolean[] skip)
    {
      if (name.equalsIgnoreCase("Content-Length"))
      {
        try
        {
          expected = Long.parseLong(value.trim());
        }
        catch (NumberFormatException ignored)
        {
          expected = -1;
        }
      }
      HttpClientBase.this.onHeader(name, value);
    }

    public void onStart()
    {
      responseHeaders = reader.getHeaders();
      statusCode = reader.getStatusCode();
      onStartTransfer(1);
    }

    public void onEnd()
    {
      onEndTransfer(1);
    }

    public void onClose(boolean closeConnection)
    {
    }

    public void onError(EncodingException error)
    {
      reportError(error);
    }
  }

  // Events

  /** A block of bytes sent to the server for the URL; sync: sent from the caller's thread. */
  protected void onData(String url, byte[] data, boolean sync)
  {
  }

  /** Whether setEnabled(true) runs the request in a thread of its own. */
  protected boolean isAsync()
  {
    return false;
  }

  /** A response is complete; close[0] says whether the connection will be closed, and may be set. */
  protected void markDone(String url, int httpCode, boolean[] close)
  {
  }

  protected void onStatusLine(String httpVersion, int code, String description)
  {
  }

  protected void onHeader(String name, String value)
  {
  }

  protected void onRedirect(String location, boolean[] accept)
  {
  }

  protected void onStartTransfer(int direction)
  {
  }

  protected void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data)
  {
  }

  protected void onEndTransfer(int direction)
  {
  }
}
