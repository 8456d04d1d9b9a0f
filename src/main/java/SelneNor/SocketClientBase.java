package SelneNor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP client connection: connects (optionally over TLS), sends bytes and lines, and reads
 * replies either line by line in the calling thread (line mode) or from a reader thread that
 * hands each block received to onDataIn. The on* methods are the events a protocol overrides.
 */
public class SocketClientBase extends ConfigurableBase
{
  protected Object client;

  private String remoteHost = "";
  private int remotePort = 0;
  protected int defaultRemotePort = 0;
  private String localHost = "";

  /** The timeout (seconds) in force for the current operation; 0 waits without end. */
  protected int timeout = 60;
  private int configuredTimeout = 60;

  protected String lineTerminator = "\r\n";
  protected String lastReply = "";
  protected final Object stateLock = new Object();
  protected long bytesTransferred = 0;

  private String delimiter = "\r\n";
  private boolean lineMode = false;
  private boolean secure = false;
  private boolean keepAlive = false;
  private boolean busy = false;

  /** The certificate (with its key) the client authenticates with over TLS, if any. */
  protected CertificateRecord clientCertificate = null;

  /** The firewall the connection goes through: FIREWALL_NONE, _TUNNEL (HTTP CONNECT), _SOCKS4 or _SOCKS5. */
  public static final int FIREWALL_NONE = 0, FIREWALL_TUNNEL = 1, FIREWALL_SOCKS4 = 2, FIREWALL_SOCKS5 = 3;
  private int firewallType = FIREWALL_NONE;
  private String firewallHost = "";
  private int firewallPort = 0;
  private String firewallUser = "";
  private String firewallPassword = "";

  protected Socket socket = null;
  protected InputStream input = null;
  protected OutputStream output = null;
  private Thread readerThread = null;

  public SocketClientBase(Object client, Object context)
  {
    super(context);
    this.client = client;
  }

  public void setClient(Object client)
  {
    this.client = client;
  }

  public String getRemoteHost()
  {
    return remoteHost;
  }

  public void setRemoteHost(String host) throws EncodingException
  {
    host = host == null ? "" : host.trim();
    if (isConnected() && !host.equalsIgnoreCase(remoteHost))
      throw new EncodingException(306, "Cannot change the remote host while connected.");
    remoteHost = host;
  }

  public int getRemotePort()
  {
    return remotePort > 0 ? remotePort : defaultRemotePort;
  }

  public void setRemotePort(int port) throws EncodingException
  {
    if (port < 0 || port > 65535)
      throw new EncodingException(202, "Port number out of range: " + port + ".");
    if (isConnected() && port != getRemotePort())
      throw new EncodingException(306, "Cannot change the remote port while connected.");
    remotePort = port;
  }

  public String getLocalHost()
  {
    if (localHost.length() == 0 && socket != null)
      return socket.getLocalAddress().getHostAddress();
    return localHost;
  }

  public void setLocalHost(String host) throws EncodingException
  {
    localHost = host == null ? "" : host.trim();
  }

  public int getTimeout()
  {
    return configuredTimeout;
  }

  public void setTimeout(int seconds) throws EncodingException
  {
    if (seconds < 0)
      throw new EncodingException(202, "Timeout cannot be negative.");
    configuredTimeout = seconds;
    timeout = seconds;
  }

  /** Sets the timeout of the operation starting now from the configured one. */
  void applyTimeout()
  {
    timeout = getTimeout();
  }

  public void setKeepAlive(boolean on) throws EncodingException
  {
    keepAlive = on;
    try
    {
      if (socket != null)
        socket.setKeepAlive(on);
    }
    catch (IOException e)
    {
      throw new EncodingException(e);
    }
  }

  public void setDelimiter(String delimiter)
  {
    this.delimiter = delimiter == null || delimiter.length() == 0 ? "\r\n" : delimiter;
  }

  /** In line mode the replies are read by the caller (waitForReply); otherwise a thread reads them. */
  public void setLineMode(boolean on)
  {
    lineMode = on;
  }

  public boolean isSecure()
  {
    return secure;
  }

  public void setSecure(boolean on)
  {
    secure = on;
  }

  public boolean isConnected()
  {
    Socket s = socket;
    return s != null && s.isConnected() && !s.isClosed();
  }

  public void setConnected(boolean on) throws EncodingException
  {
    if (on && !isConnected())
      connectAndWait();
    else if (!on && isConnected())
      closeSocket(true, true);
  }

  /** Connects to the remote host and port (over TLS when secure) and waits until it is done. */
  public void connectAndWait() throws EncodingException
  {
    applyTimeout();
    if (remoteHost.length() == 0)
      throw new EncodingException(304, "No remote host specified.");
    openSocket(remoteHost, getRemotePort());
    try
    {
      if (secure)
        startTls(remoteHost);
    }
    catch (EncodingException e)
    {
      closeSocket(false, false);
      throw e;
    }
    onConnected(0, "OK");
    if (!lineMode)
      startReader();
  }

  /** Connections go through the given firewall (FIREWALL_* type; port 0: 80 for a tunnel, 1080 for SOCKS). */
  public void setFirewall(int type, String host, int port, String user, String password)
  {
    firewallType = host == null || host.length() == 0 ? FIREWALL_NONE : type;
    firewallHost = host == null ? "" : host;
    firewallPort = port > 0 ? port : type == FIREWALL_TUNNEL ? 80 : 1080;
    firewallUser = user == null ? "" : user;
    firewallPassword = password == null ? "" : password;
  }

  /** Opens the plain TCP connection to the given host and port (through the firewall, if one is set). */
  protected void openSocket(String host, int port) throws EncodingException
  {
    Socket s = new Socket();
    try
    {
      if (localHost.length() > 0)
        s.bind(new InetSocketAddress(InetAddress.getByName(localHost), 0));
      s.setKeepAlive(keepAlive);
      boolean direct = firewallType == FIREWALL_NONE;
      s.connect(direct ? new InetSocketAddress(host, port) : new InetSocketAddress(firewallHost, firewallPort), timeout * 1000);
      s.setSoTimeout(timeout * 1000);
      socket = s;
      input = new BufferedInputStream(s.getInputStream());
      output = s.getOutputStream();
      lastReply = "";
      if (!direct)
        openThroughFirewall(host, port);
    }
    catch (IOException e)
    {
      try
      {
        s.close();
      }
      catch (IOException ignored)
      {
      }
      int code = e instanceof SocketTimeoutException ? 301 : 303;
      String msg = "Cannot connect to " + host + ":" + port + ": " + EncodingException.getMessage(e);
      onConnected(code, msg);
      throw new EncodingException(e, code, msg);
    }
  }

  /** Asks the firewall the socket is connected to for a connection to host:port. */
  private void openThroughFirewall(String host, int port) throws IOException
  {
    byte[] user = firewallUser.getBytes("UTF-8"), password = firewallPassword.getBytes("UTF-8"), name = host.getBytes("UTF-8");
    if (firewallType == FIREWALL_TUNNEL)
    {
      String auth = firewallUser.length() == 0 ? "" : "Proxy-Authorization: Basic "
          + java.util.Base64.getEncoder().encodeToString((firewallUser + ":" + firewallPassword).getBytes("UTF-8")) + "\r\n";
      output.write(("CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n" + auth + "\r\n").getBytes("ISO-8859-1"));
      output.flush();
      String status = readFirewallLine();
      for (String line = status; line.length() > 0; line = readFirewallLine())
        ;
      if (!status.matches("HTTP/\\d\\.\\d 2\\d\\d.*"))
        throw new IOException("The firewall refused the tunnel: " + status);
      return;
    }
    ByteArrayOutputStream rq = new ByteArrayOutputStream();
    if (firewallType == FIREWALL_SOCKS4)
    {
      // SOCKS4a: the firewall resolves the host name
      rq.write(new byte[] { 4, 1, (byte) (port >> 8), (byte) port, 0, 0, 0, 1 });
      rq.write(user);
      rq.write(0);
      rq.write(name);
      rq.write(0);
      output.write(rq.toByteArray());
      output.flush();
      byte[] reply = readFirewall(8);
      if (reply[1] != 0x5A)
        throw new IOException("The SOCKS4 firewall refused the connection (" + (reply[1] & 0xFF) + ").");
      return;
    }
    output.write(firewallUser.length() == 0 ? new byte[] { 5, 1, 0 } : new byte[] { 5, 2, 0, 2 });
    output.flush();
    byte[] method = readFirewall(2);
    if (method[1] == 2)
    {
      rq.write(1);
      rq.write(user.length);
      rq.write(user);
      rq.write(password.length);
      rq.write(password);
      output.write(rq.toByteArray());
      output.flush();
      if (readFirewall(2)[1] != 0)
        throw new IOException("The SOCKS5 firewall refused the user " + firewallUser + ".");
      rq.reset();
    }
    else if (method[1] != 0)
      throw new IOException("The SOCKS5 firewall accepts none of the authentication methods offered.");
    rq.write(new byte[] { 5, 1, 0, 3, (byte) name.length });
    rq.write(name);
    rq.write(new byte[] { (byte) (port >> 8), (byte) port });
    output.write(rq.toByteArray());
    output.flush();
    byte[] reply = readFirewall(4);
    if (reply[1] != 0)
      throw new IOException("The SOCKS5 firewall refused the connection (" + (reply[1] & 0xFF) + ").");
    int addressLength = reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : readFirewall(1)[0] & 0xFF;
    readFirewall(addressLength + 2);
  }

  private byte[] readFirewall(int n) throws IOException
  {
    byte[] b = new byte[n];
    for (int got = 0; got < n; )
    {
      int r = input.read(b, got, n - got);
      if (r < 0)
        throw new IOException("The firewall closed the connection.");
      got += r;
    }
    return b;
  }

  private String readFirewallLine() throws IOException
  {
    StringBuilder sb = new StringBuilder();
    for (int c; (c = input.read()) != '\n'; )
    {
      if (c < 0)
        throw new IOException("The firewall closed the connection.");
      if (c != '\r')
        sb.append((char) c);
    }
    return sb.toString();
  }

  /** Starts TLS on the open connection, checking the server's certificate for the given host name. */
  protected void startTls(String hostname) throws EncodingException
  {
    try
    {
      TlsSocketFactory tls = new TlsSocketFactory(this, lock);
      tls.clientCert = clientCertificate;
      tls.wrapSocket(socket, hostname, null, true);
      socket = tls.sslSocket;
      socket.setSoTimeout(timeout * 1000);
      input = new BufferedInputStream(socket.getInputStream());
      output = socket.getOutputStream();
    }
    catch (EncodingException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new EncodingException(e, 305, "TLS negotiation failed: " + EncodingException.getMessage(e));
    }
  }

  /** The TLS layer asks whether the server's certificate may be accepted; accept[0] holds the answer. */
  protected void onServerCert(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
  {
  }

  private void startReader()
  {
    final Socket s = socket;
    final InputStream in = input;
    readerThread = new Thread("socket reader " + remoteHost)
    {
      @Override
      public void run()
      {
        byte[] buf = new byte[8192];
        while (socket == s && !s.isClosed())
        {
          try
          {
            int n = in.read(buf);
            if (n < 0)
            {
              closeSocket(true, false);
              break;
            }
            bytesTransferred += n;
            byte[] block = new byte[n];
            System.arraycopy(buf, 0, block, 0, n);
            onDataIn(block, in.available() > 0);
          }
          catch (SocketTimeoutException idle)
          {
            // nothing arrived within the timeout: keep listening
          }
          catch (Exception e)
          {
            if (socket == s)
            {
              reportError(new EncodingException(e));
              closeSocket(true, false);
            }
            break;
          }
        }
      }
    };
    readerThread.setDaemon(true);
    readerThread.start();
  }

  public void disconnect() throws EncodingException
  {
    closeSocket(true, true);
  }

  /** Closes the connection; notify raises onDisconnected, graceful shuts the output down first. */
  public void closeSocket(boolean notify, boolean graceful) throws EncodingException
  {
    Socket s = socket;
    if (s == null)
      return;
    socket = null;
    readerThread = null;
    try
    {
      if (graceful && !s.isClosed() && !(s instanceof javax.net.ssl.SSLSocket))
        s.shutdownOutput();
    }
    catch (IOException ignored)
    {
    }
    try
    {
      s.close();
    }
    catch (IOException ignored)
    {
    }
    input = null;
    output = null;
    if (notify)
      onDisconnected(0, "OK");
    onClose();
  }

  /** Breaks off what the connection is doing. */
  public void interrupt() throws EncodingException
  {
    closeSocket(true, false);
  }

  public void reset() throws EncodingException
  {
    closeSocket(false, false);
    lastReply = "";
    remotePort = 0;
    bytesTransferred = 0;
  }

  public void write(byte[] data, int offset, int length) throws EncodingException
  {
    OutputStream out = output;
    if (out == null)
      throw new EncodingException(301, "Not connected.");
    try
    {
      out.write(data, offset, length);
      out.flush();
      bytesTransferred += length;
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 302, "Cannot send data: " + EncodingException.getMessage(e));
    }
  }

  /** Sends a protocol command as it is, at once. */
  public void writeCommand(byte[] command) throws EncodingException
  {
    write(command, 0, command.length);
  }

  /** Sends a line (unless it is null) with the given terminator, then reads the reply into lastReply. */
  public void writeLine(String line, String terminator) throws EncodingException
  {
    if (line != null)
    {
      byte[] data = toBytes(line + (terminator == null ? lineTerminator : terminator));
      write(data, 0, data.length);
      onProtocolMessage("out", 0, line, "");
    }
    waitForReply();
  }

  /** Reads the next reply line into lastReply. */
  public void waitForReply() throws EncodingException
  {
    String line = readLine();
    if (line == null)
    {
      closeSocket(true, false);
      throw new EncodingException(303, "Connection closed by the server.");
    }
    lastReply = line;
    onProtocolMessage("in", parseReplyCode(line), line, "");
  }

  private static int parseReplyCode(String line)
  {
    int i = 0;
    while (i < line.length() && i < 3 && Character.isDigit(line.charAt(i)))
      i++;
    return i == 3 ? Integer.parseInt(line.substring(0, 3)) : 0;
  }

  /** Reads up to the delimiter (not returned); null at the end of the stream. */
  protected String readLine() throws EncodingException
  {
    InputStream in = input;
    if (in == null)
      throw new EncodingException(301, "Not connected.");
    byte[] delim = toBytes(delimiter);
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try
    {
      while (true)
      {
        int b = in.read();
        if (b < 0)
          return buf.size() == 0 ? null : fromBytes(buf.toByteArray());
        bytesTransferred++;
        buf.write(b);
        if (endsWith(buf, delim))
        {
          byte[] all = buf.toByteArray();
          byte[] line = new byte[all.length - delim.length];
          System.arraycopy(all, 0, line, 0, line.length);
          return fromBytes(line);
        }
      }
    }
    catch (SocketTimeoutException e)
    {
      throw new EncodingException(e, 201, "Timeout while waiting for the server.");
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 302, "Cannot read from the server: " + EncodingException.getMessage(e));
    }
  }

  private static boolean endsWith(ByteArrayOutputStream buf, byte[] tail)
  {
    if (buf.size() < tail.length)
      return false;
    byte[] all = buf.toByteArray();
    for (int i = 0; i < tail.length; i++)
      if (all[all.length - tail.length + i] != tail[i])
        return false;
    return true;
  }

  /** Reads up to data.length bytes as they come; -1 at the end of the stream. */
  protected int readSome(byte[] data, int offset, int length) throws EncodingException
  {
    InputStream in = input;
    if (in == null)
      throw new EncodingException(301, "Not connected.");
    try
    {
      int n = in.read(data, offset, length);
      if (n > 0)
        bytesTransferred += n;
      return n;
    }
    catch (SocketTimeoutException e)
    {
      throw new EncodingException(e, 201, "Timeout while waiting for the server.");
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 302, "Cannot read from the server: " + EncodingException.getMessage(e));
    }
  }

  protected byte[] toBytes(String text)
  {
    String cs = getCharset();
    try
    {
      return cs == null || cs.length() == 0 ? text.getBytes("ISO-8859-1") : text.getBytes(cs);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new EncodingException(202, "Unsupported charset \"" + cs + "\".");
    }
  }

  protected String fromBytes(byte[] data)
  {
    String cs = getCharset();
    try
    {
      return cs == null || cs.length() == 0 ? new String(data, "ISO-8859-1") : new String(data, cs);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new EncodingException(202, "Unsupported charset \"" + cs + "\".");
    }
  }

  /** Marks the start of an operation: clears the last error and sets the timeout. */
  void beginOperation()
  {
    synchronized (stateLock)
    {
      busy = true;
    }
    setError(null);
    applyTimeout();
  }

  public void endOperation()
  {
    synchronized (stateLock)
    {
      busy = false;
      stateLock.notifyAll();
    }
  }

  /** Waits until the operation in progress (if any) ends. */
  public void waitIdle() throws EncodingException
  {
    synchronized (stateLock)
    {
      while (busy)
      {
        try
        {
          stateLock.wait();
        }
        catch (InterruptedException e)
        {
          throw new EncodingException(e, 700, "Interrupted while waiting.");
        }
      }
    }
  }

  public void throwLastError() throws EncodingException
  {
    throwPendingErrors();
  }

  /** Keeps the first error for the running operation to throw, and raises onError. */
  public void reportError(EncodingException error)
  {
    setError(error);
    setStatusFrom(error);
  }

  @Override
  public void setStatus(int code, String message)
  {
    if (code != 0)
      onError(code, message);
  }

  /** Reads or sets a configuration setting; a name alone (no "=") reads it. */
  protected String accessParameter(KeyValueParameter param) throws EncodingException
  {
    if (param.matchesName("RemoteHost"))
    {
      if (param.isFlagOnly())
        return getRemoteHost();
      setRemoteHost(param.getValue());
    }
    else if (param.matchesName("RemotePort"))
    {
      if (param.isFlagOnly())
        return "" + getRemotePort();
      setRemotePort(param.getInt());
    }
    else if (param.matchesName("LocalHost"))
    {
      if (param.isFlagOnly())
        return getLocalHost();
      setLocalHost(param.getValue());
    }
    else if (param.matchesName("KeepAlive"))
    {
      if (param.isFlagOnly())
        return "" + keepAlive;
      setKeepAlive(param.getBoolean());
    }
    else if (param.matchesName("UseSSL"))
    {
      if (param.isFlagOnly())
        return "" + secure;
      setSecure(param.getBoolean());
    }
    else
      return applyConfig(param);
    return "";
  }

  public String config(String setting) throws EncodingException
  {
    return accessParameter(new KeyValueParameter(setting));
  }

  // Events: the protocols override them.

  public void onDataIn(byte[] data, boolean more)
  {
  }

  public void onConnected(int status, String description)
  {
  }

  public void onDisconnected(int status, String description)
  {
  }

  /** A command sent ("out") or a reply received ("in"), for tracing. */
  public void onProtocolMessage(String direction, int code, String text, String type)
  {
  }

  public void onError(int code, String description)
  {
  }

  public void onClose()
  {
  }

  public void debug(int level, String text)
  {
  }
}
