package SelneNor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Syslog over UDP: sends messages in the BSD format (RFC 3164) to a host, and, while active,
 * listens on the local port and hands every message received (RFC 5424 or RFC 3164) to the
 * client's writeRecord.
 */
class SyslogCore extends ConfigurableBase
{
  private Object client;
  private String host = "";
  private int port = 514;
  private int localPort = 514;
  private boolean broadcast = false;
  private String syslogIdent = "";
  private DatagramSocket socket = null;
  private Thread receiver = null;

  public SyslogCore(Object client, Object context)
  {
    super(context);
    this.client = client;
  }

  public boolean isActive()
  {
    return socket != null;
  }

  /** On: binds the local port and receives; off: stops receiving. */
  public void setActive(boolean active) throws EncodingException
  {
    if (active == isActive())
      return;
    if (!active)
    {
      DatagramSocket s = socket;
      socket = null;
      receiver = null;
      s.close();
      return;
    }
    try
    {
      final DatagramSocket s = new DatagramSocket(null);
      s.setReuseAddress(true);
      s.bind(new InetSocketAddress(localPort));
      s.setBroadcast(broadcast);
      socket = s;
      receiver = new Thread("syslog " + localPort)
      {
        @Override
        public void run()
        {
          byte[] buf = new byte[65536];
          while (socket == s)
          {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try
            {
              s.receive(p);
              received(p);
            }
            catch (IOException e)
            {
              if (socket == s)
                error(new EncodingException(e, 302, "Cannot receive: " + EncodingException.getMessage(e)));
            }
          }
        }
      };
      receiver.setDaemon(true);
      receiver.start();
    }
    catch (SocketException e)
    {
      throw new EncodingException(e, 303, "Cannot listen on port " + localPort + ": " + EncodingException.getMessage(e));
    }
  }

  public void open() throws EncodingException
  {
    setActive(true);
  }

  public void close() throws EncodingException
  {
    setActive(false);
  }

  public void shutdown() throws EncodingException
  {
    setActive(false);
    cleanup(true);
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host) throws EncodingException
  {
    this.host = host == null ? "" : host.trim();
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port) throws EncodingException
  {
    if (port < 0 || port > 65535)
      throw new EncodingException(202, "Port number out of range: " + port + ".");
    this.port = port;
  }

  public int getLocalPort()
  {
    return socket != null ? socket.getLocalPort() : localPort;
  }

  public void setLocalPort(int localPort) throws EncodingException
  {
    if (localPort < 0 || localPort > 65535)
      throw new EncodingException(202, "Port number out of range: " + localPort + ".");
    if (isActive())
      throw new EncodingException(306, "Cannot change the local port while active.");
    this.localPort = localPort;
  }

  public void setBroadcast(boolean broadcast) throws EncodingException
  {
    this.broadcast = broadcast;
    try
    {
      if (socket != null)
        socket.setBroadcast(broadcast);
    }
    catch (SocketException e)
    {
      throw new EncodingException(e);
    }
  }

  public String getSyslogIdent()
  {
    return syslogIdent;
  }

  public void setSyslogIdent(String ident) throws EncodingException
  {
    syslogIdent = ident == null ? "" : ident;
  }

  /** The message after its priority: "Mmm dd hh:mm:ss HOST IDENT: message" (RFC 3164). */
  public String formatMessage(String message) throws EncodingException
  {
    String stamp = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(new Date());
    if (stamp.charAt(4) == '0')
      stamp = stamp.substring(0, 4) + ' ' + stamp.substring(5);
    String me;
    try
    {
      me = InetAddress.getLocalHost().getHostName();
    }
    catch (IOException e)
    {
      me = "localhost";
    }
    int dot = me.indexOf('.');
    if (dot > 0)
      me = me.substring(0, dot);
    return stamp + " " + me + " " + (syslogIdent.length() > 0 ? syslogIdent + ": " : "") + (message == null ? "" : message);
  }

  /** Sends a message with the facility (0-23) and severity (0-7) to the host and port. */
  public void send(int facility, int severity, String message) throws EncodingException
  {
    if (facility < 0 || facility > 23)
      throw new EncodingException(202, "Facility out of range (0-23): " + facility + ".");
    if (severity < 0 || severity > 7)
      throw new EncodingException(202, "Severity out of range (0-7): " + severity + ".");
    if (host.length() == 0)
      throw new EncodingException(304, "No remote host specified.");
    String packet = "<" + (facility * 8 + severity) + ">" + formatMessage(message);
    byte[] data;
    try
    {
      String cs = getCharset();
      data = packet.getBytes(cs == null || cs.length() == 0 ? "UTF-8" : cs);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new EncodingException(e);
    }
    if (data.length > 1024 && !isActive())
      data = java.util.Arrays.copyOf(data, 1024);
    DatagramSocket s = socket;
    boolean temporary = s == null;
    try
    {
      if (temporary)
      {
        s = new DatagramSocket();
        s.setBroadcast(broadcast);
      }
      s.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 302, "Cannot send to " + host + ":" + port + ": " + EncodingException.getMessage(e));
    }
    finally
    {
      if (temporary && s != null)
        s.close();
    }
  }

  private void error(EncodingException e)
  {
    setError(e);
    if (client instanceof SyslogSender)
      ((SyslogSender) client).forwardEvent(e.getCode(), e.getMessage());
  }

  /** Reads a message received and hands it to the client. */
  void received(DatagramPacket p)
  {
    String text;
    try
    {
      text = new String(p.getData(), p.getOffset(), p.getLength(), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      text = new String(p.getData(), p.getOffset(), p.getLength());
    }
    int priority = -1;
    String rest = text;
    if (text.startsWith("<"))
    {
      int close = text.indexOf('>');
      try
      {
        priority = close > 1 && close <= 4 ? Integer.parseInt(text.substring(1, close)) : -1;
      }
      catch (NumberFormatException e)
      {
        priority = -1;
      }
      if (priority >= 0)
        rest = text.substring(close + 1);
    }
    int version = 0;
    String stamp = "", from = "", app = "", pid = "", msgId = "", message = rest;
    boolean conforming = false;
    if (priority >= 0 && rest.startsWith("1 "))
    {
      // RFC 5424: VERSION TIMESTAMP HOSTNAME APP-NAME PROCID MSGID STRUCTURED-DATA [MSG]
      String[] f = rest.split(" ", 7);
      if (f.length >= 6)
      {
        version = 1;
        stamp = nil(f[1]);
        from = nil(f[2]);
        app = nil(f[3]);
        pid = nil(f[4]);
        msgId = nil(f[5]);
        message = f.length > 6 ? skipStructuredData(f[6]) : "";
        conforming = true;
      }
    }
    else if (priority >= 0 && rest.length() >= 16 && rest.charAt(3) == ' ' && rest.charAt(6) == ' ' && rest.charAt(15) == ' ')
    {
      // RFC 3164: Mmm dd hh:mm:ss HOST TAG[PID]: MSG
      stamp = rest.substring(0, 15);
      String[] f = rest.substring(16).split(" ", 2);
      from = f[0];
      message = f.length > 1 ? f[1] : "";
      int colon = message.indexOf(": ");
      if (colon > 0 && message.substring(0, colon).indexOf(' ') < 0)
      {
        app = message.substring(0, colon);
        message = message.substring(colon + 2);
        int bracket = app.indexOf('[');
        if (bracket > 0 && app.endsWith("]"))
        {
          pid = app.substring(bracket + 1, app.length() - 1);
          app = app.substring(0, bracket);
        }
      }
      conforming = true;
    }
    byte[] body;
    try
    {
      body = message.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      body = message.getBytes();
    }
    if (client instanceof RecordWriter4)
      ((RecordWriter4) client).writeRecord(priority, stamp, version, from, app, pid, msgId, conforming, body,
          p.getAddress().getHostAddress(), p.getPort());
  }

  private static String nil(String field)
  {
    return field.equals("-") ? "" : field;
  }

  private static String skipStructuredData(String s)
  {
    if (s.startsWith("-"))
      return s.length() > 1 ? s.substring(2 > s.length() ? s.length() : 2) : "";
    int depth = 0;
    int i = 0;
    while (i < s.length())
    {
      char c = s.charAt(i);
      if (c == '\\')
        i++;
      else if (c == '[')
        depth++;
      else if (c == ']')
        depth--;
      else if (c == ' ' && depth == 0)
        return s.substring(i + 1);
      i++;
    }
    return "";
  }
}
