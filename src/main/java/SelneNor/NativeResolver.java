package SelneNor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * A DNS client: sends a query (RFC 1035) over UDP to the server, over TCP where the answer is
 * truncated, and reads the records of the response. resolveName asks the platform's resolver.
 * Queries run in the caller's thread, or (enabled) in their own thread, with await to wait.
 */
class NativeResolver extends ConfigurableBase
{
  public static final int REV_LOOKUP = 100;

  private Object client;
  private String server = "";
  private int port = 53;
  private int timeout = 60;
  private int queryType = 1;
  private int queryClass = 1;
  private String name = "";
  private String value = "";
  private int section = 2;
  private boolean recursionDesired = true;
  private boolean recursionAvailable = false;
  private static final SecureRandom RANDOM = new SecureRandom();
  private int queryId = RANDOM.nextInt(0x10000);
  private boolean async = false;
  private Vector records = new Vector();
  private Thread pending = null;
  private DatagramSocket udp = null;

  public NativeResolver(Object client, Object context)
  {
    super(context);
    this.client = client;
    server = systemServer();
  }

  private static String systemServer()
  {
    try
    {
      BufferedReader r = new BufferedReader(new FileReader("/etc/resolv.conf"));
      try
      {
        for (String line = r.readLine(); line != null; line = r.readLine())
        {
          String[] f = line.trim().split("\\s+");
          if (f.length >= 2 && f[0].equals("nameserver"))
            return f[1];
        }
      }
      finally
      {
        r.close();
      }
    }
    catch (IOException e)
    {
      // no resolver configuration here: the server is to be set
    }
    return "";
  }

  /** Enabled: sendQuery returns at once and the query runs in a thread of its own. */
  @Override
  public void setEnabled(boolean on) throws EncodingException
  {
    async = on;
  }

  public int getTimeout()
  {
    return timeout;
  }

  public void setTimeout(int seconds) throws EncodingException
  {
    if (seconds < 0)
      throw new EncodingException(202, "Timeout cannot be negative.");
    timeout = seconds;
  }

  /** The query class: 1 (IN), 3 (CH), 4 (HS) or 255 (any). */
  public int getType()
  {
    return queryClass;
  }

  public void setType(int queryClass) throws EncodingException
  {
    if (queryClass < 1 || queryClass > 255)
      throw new EncodingException(202, "Invalid query class: " + queryClass + ".");
    this.queryClass = queryClass;
  }

  /** The query type: a record type, or REV_LOOKUP for the name of an address. */
  public int getClassCode()
  {
    return queryType;
  }

  public void setClassCode(int type) throws EncodingException
  {
    if (type < 1 || type > 255)
      throw new EncodingException(202, "Invalid query type: " + type + ".");
    queryType = type;
  }

  /** The domain (or, for REV_LOOKUP, the address) queried by sendQuery. */
  public String getName()
  {
    return name;
  }

  public void setName(String name) throws EncodingException
  {
    this.name = name == null ? "" : name.trim();
  }

  /** The first answer of the last query. */
  public String getValue()
  {
    return value;
  }

  public void setValue(String value) throws EncodingException
  {
    this.value = value == null ? "" : value;
  }

  /** Whether the server offered recursion in its last response. */
  public boolean isRecursive()
  {
    return recursionAvailable;
  }

  /** Whether recursion is asked for. */
  public boolean isSet()
  {
    return recursionDesired;
  }

  public void setFlag(boolean recursionDesired) throws EncodingException
  {
    this.recursionDesired = recursionDesired;
  }

  /** The last section whose records are kept: 0 answers, 1 and authority, 2 and additional. */
  public int getSection()
  {
    return section;
  }

  public void setSection(int section) throws EncodingException
  {
    if (section < 0 || section > 2)
      throw new EncodingException(202, "Invalid record section: " + section + ".");
    this.section = section;
  }

  public int getQueryId()
  {
    return queryId;
  }

  public void setQueryId(int id) throws EncodingException
  {
    if (id < 0 || id > 65535)
      throw new EncodingException(202, "Query id out of range: " + id + ".");
    queryId = id;
  }

  public String getServer()
  {
    return server;
  }

  public void setServer(String server) throws EncodingException
  {
    this.server = server == null ? "" : server.trim();
  }

  public int getPort()
  {
    return port;
  }

  /** DnsRecord items of the last response. */
  public Vector getRecords()
  {
    return records;
  }

  /** The first address of the name by the platform's resolver. */
  public String resolveName(String host) throws EncodingException
  {
    try
    {
      return InetAddress.getByName(host).getHostAddress();
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 310, "Cannot resolve \"" + host + "\": " + EncodingException.getMessage(e));
    }
  }

  /** Queries the type for the name in the caller's thread and returns the first answer. */
  public String lookup(int type, String domain) throws EncodingException
  {
    await();
    setClassCode(type);
    setName(domain);
    query();
    return value;
  }

  /** Queries the name with the query type and class. */
  public void sendQuery() throws EncodingException
  {
    await();
    if (!async)
    {
      query();
      return;
    }
    pending = new Thread("dns " + name)
    {
      @Override
      public void run()
      {
        try
        {
          query();
        }
        catch (EncodingException e)
        {
          setError(e);
          if (client instanceof StatusListener)
            ((StatusListener) client).onStatus(e.getCode(), e.getMessage());
        }
        finally
        {
          pending = null;
        }
      }
    };
    pending.setDaemon(true);
    pending.start();
  }

  /** Waits for the query in progress, and throws its error. */
  public void await() throws EncodingException
  {
    Thread t = pending;
    if (t != null)
    {
      try
      {
        t.join();
      }
      catch (InterruptedException e)
      {
        throw new EncodingException(e, 700, "Interrupted.");
      }
      throwPendingErrors();
    }
  }

  public void clear() throws EncodingException
  {
    close();
    records = new Vector();
    value = "";
    name = "";
    queryType = 1;
    queryClass = 1;
    section = 2;
    recursionDesired = true;
    recursionAvailable = false;
    server = systemServer();
  }

  /** Breaks off the query in progress. */
  public void close() throws EncodingException
  {
    DatagramSocket s = udp;
    if (s != null)
      s.close();
  }

  static String typeName(int type)
  {
    switch (type)
    {
    case 1: return "A";
    case 2: return "NS";
    case 5: return "CNAME";
    case 6: return "SOA";
    case 12: return "PTR";
    case 13: return "HINFO";
    case 15: return "MX";
    case 16: return "TXT";
    case 28: return "AAAA";
    case 33: return "SRV";
    default: return "TYPE" + type;
    }
  }

  private void query() throws EncodingException
  {
    if (server.length() == 0)
      throw new EncodingException(304, "No DNS server specified.");
    if (name.length() == 0)
      throw new EncodingException(202, "No name to query.");
    int type = queryType;
    String qname = name;
    if (type == REV_LOOKUP)
    {
      type = 12;
      qname = reverseName(name);
    }
    int id = queryId;
    queryId = RANDOM.nextInt(0x10000);
    byte[] request = buildQuery(id, qname, type);
    byte[] response = exchangeUdp(request);
    if ((response[2] & 0x02) != 0)
      response = exchangeTcp(request);
    parse(id, qname, response);
  }

  private static String reverseName(String address) throws EncodingException
  {
    try
    {
      byte[] a = InetAddress.getByName(address).getAddress();
      StringBuffer sb = new StringBuffer();
      if (a.length == 4)
      {
        for (int i = 3; i >= 0; i--)
          sb.append(a[i] & 0xFF).append('.');
        return sb.append("in-addr.arpa").toString();
      }
      for (int i = 15; i >= 0; i--)
          sb.append(Integer.toHexString(a[i] & 0x0F)).append('.').append(Integer.toHexString((a[i] >> 4) & 0x0F)).append('.');
      return sb.append("ip6.arpa").toString();
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 202, "Not an address: \"" + address + "\".");
    }
  }

  private byte[] buildQuery(int id, String qname, int type) throws EncodingException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(id >> 8);
    out.write(id);
    out.write(recursionDesired ? 0x01 : 0x00);
    out.write(0);
    out.write(0);
    out.write(1);
    for (int i = 0; i < 6; i++)
      out.write(0);
    String[] labels = qname.endsWith(".") ? qname.substring(0, qname.length() - 1).split("\\.") : qname.split("\\.");
    for (int i = 0; i < labels.length; i++)
    {
      byte[] l = labels[i].getBytes();
      if (l.length == 0 || l.length > 63)
        throw new EncodingException(202, "Invalid domain name: \"" + qname + "\".");
      out.write(l.length);
      out.write(l, 0, l.length);
    }
    out.write(0);
    out.write(type >> 8);
    out.write(type);
    out.write(queryClass >> 8);
    out.write(queryClass);
    return out.toByteArray();
  }

  private byte[] exchangeUdp(byte[] request) throws EncodingException
  {
    try
    {
      DatagramSocket s = new DatagramSocket();
      udp = s;
      try
      {
        s.setSoTimeout(timeout * 1000);
        InetAddress to = InetAddress.getByName(server);
        s.send(new DatagramPacket(request, request.length, to, port));
        byte[] buf = new byte[65535];
        while (true)
        {
          DatagramPacket p = new DatagramPacket(buf, buf.length);
          s.receive(p);
          if (p.getLength() >= 12 && buf[0] == request[0] && buf[1] == request[1])
          {
            byte[] r = new byte[p.getLength()];
            System.arraycopy(buf, 0, r, 0, r.length);
            return r;
          }
        }
      }
      finally
      {
        udp = null;
        s.close();
      }
    }
    catch (SocketTimeoutException e)
    {
      throw new EncodingException(e, 301, "Timeout: no answer from the DNS server " + server + ".");
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 302, "Cannot query the DNS server " + server + ": " + EncodingException.getMessage(e));
    }
  }

  private byte[] exchangeTcp(byte[] request) throws EncodingException
  {
    Socket s = new Socket();
    try
    {
      s.connect(new InetSocketAddress(server, port), timeout * 1000);
      s.setSoTimeout(timeout * 1000);
      OutputStream out = s.getOutputStream();
      out.write(request.length >> 8);
      out.write(request.length);
      out.write(request);
      out.flush();
      DataInputStream in = new DataInputStream(s.getInputStream());
      byte[] r = new byte[in.readUnsignedShort()];
      in.readFully(r);
      return r;
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 302, "Cannot query the DNS server " + server + " over TCP: " + EncodingException.getMessage(e));
    }
    finally
    {
      try
      {
        s.close();
      }
      catch (IOException ignored)
      {
      }
    }
  }

  private static final String[] RCODES = { "OK", "Format error", "Server failure", "Name does not exist",
      "Not implemented", "Refused" };

  private void parse(int id, String qname, byte[] r) throws EncodingException
  {
    int rid = ((r[0] & 0xFF) << 8) | (r[1] & 0xFF);
    if (rid != id || (r[2] & 0x80) == 0)
      throw new EncodingException(311, "Invalid DNS response.");
    boolean authoritative = (r[2] & 0x04) != 0;
    recursionAvailable = (r[3] & 0x80) != 0;
    int rcode = r[3] & 0x0F;
    int qd = u16(r, 4), an = u16(r, 6), ns = u16(r, 8), ar = u16(r, 10);
    int[] pos = { 12 };
    for (int i = 0; i < qd; i++)
    {
      readName(r, pos);
      pos[0] += 4;
    }
    Vector found = new Vector();
    int[] counts = { an, ns, ar };
    for (int sec = 0; sec < 3; sec++)
    {
      for (int i = 0; i < counts[sec]; i++)
      {
        String owner = readName(r, pos);
        int type = u16(r, pos[0]);
        int ttl = (u16(r, pos[0] + 4) << 16) | u16(r, pos[0] + 6);
        int len = u16(r, pos[0] + 8);
        int start = pos[0] + 10;
        if (start + len > r.length)
          throw new EncodingException(311, "Invalid DNS response: record data past the end.");
        byte[] data = new byte[len];
        System.arraycopy(r, start, data, 0, len);
        Vector fields = fields(r, start, len, type);
        pos[0] = start + len;
        if (sec <= section)
          found.addElement(new DnsRecord(owner, type, ttl, data, fields, sec));
      }
    }
    records = found;
    value = "";
    for (int i = 0; i < found.size(); i++)
    {
      DnsRecord d = (DnsRecord) found.elementAt(i);
      if (d.getFlags() == 0 && (d.getRecordClass() == (queryType == REV_LOOKUP ? 12 : queryType) || queryType == 255))
      {
        // the last field: the address, name or text the query asked for
        d.setField(d.getFieldCount() - 1);
        value = d.getValue();
        d.setField(0);
        break;
      }
    }
    String description = rcode < RCODES.length ? RCODES[rcode] : "Error " + rcode;
    if (client instanceof StatusListener)
      ((StatusListener) client).onEvent(id, qname, rcode, description, authoritative);
    if (rcode != 0)
      throw new EncodingException(312, "DNS error for \"" + qname + "\": " + description + ".");
  }

  private static int u16(byte[] r, int at) throws EncodingException
  {
    if (at + 2 > r.length)
      throw new EncodingException(311, "Invalid DNS response: it ends too soon.");
    return ((r[at] & 0xFF) << 8) | (r[at + 1] & 0xFF);
  }

  /** Reads a (possibly compressed) name at pos[0], moving pos past it. */
  private static String readName(byte[] r, int[] pos) throws EncodingException
  {
    StringBuffer sb = new StringBuffer();
    int p = pos[0];
    boolean jumped = false;
    for (int hops = 0; hops < 128; hops++)
    {
      if (p >= r.length)
        throw new EncodingException(311, "Invalid DNS response: a name runs past the end.");
      int len = r[p] & 0xFF;
      if ((len & 0xC0) == 0xC0)
      {
        int target = u16(r, p) & 0x3FFF;
        if (!jumped)
          pos[0] = p + 2;
        jumped = true;
        p = target;
        continue;
      }
      if (len == 0)
      {
        if (!jumped)
          pos[0] = p + 1;
        return sb.length() == 0 ? "." : sb.toString();
      }
      if (p + 1 + len > r.length)
        throw new EncodingException(311, "Invalid DNS response: a name runs past the end.");
      if (sb.length() > 0)
        sb.append('.');
      sb.append(new String(r, p + 1, len));
      p += 1 + len;
    }
    throw new EncodingException(311, "Invalid DNS response: a name loops.");
  }

  private static Vector fields(byte[] r, int start, int len, int type) throws EncodingException
  {
    Vector f = new Vector();
    int[] pos = { start };
    switch (type)
    {
    case 1:
    case 28:
      try
      {
        byte[] a = new byte[len];
        System.arraycopy(r, start, a, 0, len);
        f.addElement(InetAddress.getByAddress(a).getHostAddress());
      }
      catch (IOException e)
      {
        throw new EncodingException(e, 311, "Invalid address in a DNS response.");
      }
      break;
    case 2:
    case 5:
    case 12:
      f.addElement(readName(r, pos));
      break;
    case 15:
      f.addElement("" + u16(r, start));
      pos[0] = start + 2;
      f.addElement(readName(r, pos));
      break;
    case 6:
      f.addElement(readName(r, pos));
      f.addElement(readName(r, pos));
      for (int i = 0; i < 5; i++)
        f.addElement("" + (((long) u16(r, pos[0] + 4 * i) << 16) | u16(r, pos[0] + 4 * i + 2)));
      break;
    case 33:
      f.addElement("" + u16(r, start));
      f.addElement("" + u16(r, start + 2));
      f.addElement("" + u16(r, start + 4));
      pos[0] = start + 6;
      f.addElement(readName(r, pos));
      break;
    case 13:
    case 16:
      for (int p = start; p < start + len;)
      {
        int l = r[p] & 0xFF;
        f.addElement(new String(r, p + 1, Math.min(l, start + len - p - 1)));
        p += 1 + l;
      }
      break;
    default:
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < len; i++)
        hex.append(Integer.toHexString((r[start + i] >> 4) & 0x0F)).append(Integer.toHexString(r[start + i] & 0x0F));
      f.addElement(hex.toString());
    }
    return f;
  }
}
