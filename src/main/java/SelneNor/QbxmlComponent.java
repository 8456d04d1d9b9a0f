package SelneNor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the QuickBooks objects that build QBXML and send it: the QBXML version, the
 * connection string (space-separated Key="value" pairs: URL, User, Password, Timeout,
 * ApplicationName, CompanyFile, Proxy*), the Name=Value configuration settings, and the
 * exchange with the QuickBooks Remote Connector over HTTP with Basic authentication.
 *
 * A request is framed as
 * {@code <?xml version="1.0" ?><?qbxml version="V"?><QBXML><QBXMLMsgsRq onError="stopOnError">...}
 * and its reply read at /QBXML/QBXMLMsgsRs/NameRs, whose statusCode and statusMessage say
 * whether it succeeded.
 */
public class QbxmlComponent
{
  public static final String DEFAULT_VERSION = "6.0";

  protected String qbxmlVersion = DEFAULT_VERSION;
  protected String connectionString = "";
  /** Configuration settings, names compared without case. */
  protected final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  /** The last request sent, and the last reply received. */
  protected String requestXml = "";
  protected String responseXml = "";
  protected boolean connectionOpen = false;
  /** Status of the last reply: its statusCode, statusSeverity and statusMessage. */
  protected int statusCode = 0;
  protected String statusSeverity = "";
  protected String statusMessage = "";

  // ---------------------------------------------------------------- settings

  /**
   * "Name=Value" stores a setting and returns ""; a bare "Name" returns the setting's value
   * (or a value the object computes under that name).
   */
  public String config(String setting) throws EncodingException
  {
    if (setting == null)
      return "";
    int eq = setting.indexOf('=');
    if (eq < 0)
      return configValue(setting.trim());
    String name = setting.substring(0, eq).trim();
    String value = unquote(setting.substring(eq + 1).trim());
    applyConfig(name, value);
    return "";
  }

  /** The value of a setting read through {@link #config(String)}. */
  protected String configValue(String name) throws EncodingException
  {
    if (name.equalsIgnoreCase("QBRequestAggregate") || name.equalsIgnoreCase("FullRequest"))
      return requestXml;
    if (name.equalsIgnoreCase("QBResponseAggregate"))
      return responseXml;
    String v = settings.get(name);
    return v == null ? "" : v;
  }

  /** Stores a setting given through {@link #config(String)}. */
  protected void applyConfig(String name, String value) throws EncodingException
  {
    settings.put(name, value);
  }

  protected boolean isSettingTrue(String name)
  {
    String v = settings.get(name);
    return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes"));
  }

  static String unquote(String value)
  {
    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
      return value.substring(1, value.length() - 1);
    return value;
  }

  public String getQbxmlVersion()
  {
    return qbxmlVersion;
  }

  /** Sets the QBXML version (e.g. "6.0", "CA3.0"); an empty value keeps the current one. */
  public void setQbxmlVersion(String version) throws EncodingException
  {
    if (version == null || version.trim().length() == 0)
      return;
    version = version.trim();
    if (versionNumber(version) <= 0)
      throw new QbException(110, "Invalid QBXML version: " + version);
    qbxmlVersion = version;
  }

  public String getConnectionString()
  {
    return connectionString;
  }

  public void setConnectionString(String value)
  {
    connectionString = value == null ? "" : value;
  }

  // ---------------------------------------------------------------- versions

  /** The number of a version such as "6.0" or "CA3.0". */
  static double versionNumber(String version)
  {
    if (version == null)
      return 0;
    int i = 0;
    while (i < version.length() && !Character.isDigit(version.charAt(i)))
      i++;
    try
    {
      return Double.parseDouble(version.substring(i));
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  static String versionCountry(String version)
  {
    if (version == null)
      return "";
    int i = 0;
    while (i < version.length() && !Character.isDigit(version.charAt(i)))
      i++;
    return version.substring(0, i).toUpperCase();
  }

  /**
   * Whether version meets required: a required version with a country prefix ("CA2.0")
   * needs that edition; one without is met by any edition of that number or higher.
   */
  static boolean isVersionAtLeast(String version, String required)
  {
    if (required == null || required.length() == 0)
      return true;
    String country = versionCountry(required);
    if (country.length() > 0 && !country.equals(versionCountry(version)))
      return false;
    return versionNumber(version) >= versionNumber(required);
  }

  public boolean isVersionAtLeast(String required)
  {
    return isVersionAtLeast(qbxmlVersion, required);
  }

  public boolean isAtLeast(String required) { return isVersionAtLeast(required); }

  // ---------------------------------------------------------------- connection

  /** The value of a key of the connection string, or "" when absent. */
  public String getConnectionParam(String key)
  {
    String value = parseConnectionString(connectionString).get(key);
    return value == null ? "" : value;
  }

  /** Splits a connection string of space-separated Key="value" (or Key=value) pairs. */
  static Map<String, String> parseConnectionString(String text)
  {
    Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    if (text == null)
      return map;
    int i = 0, n = text.length();
    while (i < n)
    {
      while (i < n && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == ';'))
        i++;
      int start = i;
      while (i < n && text.charAt(i) != '=' && !Character.isWhitespace(text.charAt(i)))
        i++;
      String key = text.substring(start, i);
      if (i >= n || text.charAt(i) != '=')
      {
        if (key.length() > 0)
          map.put(key, "");
        continue;
      }
      i++;
      String value;
      if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\''))
      {
        char q = text.charAt(i++);
        int end = text.indexOf(q, i);
        if (end < 0)
          end = n;
        value = text.substring(i, end);
        i = Math.min(n, end + 1);
      }
      else
      {
        int s = i;
        while (i < n && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != ';')
          i++;
        value = text.substring(s, i);
      }
      if (key.length() > 0)
        map.put(key, value);
    }
    return map;
  }

  /** Opens the connection: checks that a Remote Connector URL is given, then waits DelayAfterOpen ms. */
  public void openConnection() throws EncodingException
  {
    remoteUrl();
    connectionOpen = true;
    String delay = settings.get("DelayAfterOpen");
    if (delay != null && delay.trim().length() > 0)
    {
      try
      {
        Thread.sleep(Long.parseLong(delay.trim()));
      }
      catch (NumberFormatException e)
      {
        throw new QbException(105, "Invalid DelayAfterOpen: " + delay);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

  public void closeConnection() throws EncodingException
  {
    connectionOpen = false;
  }

  public boolean isConnectionOpen()
  {
    return connectionOpen;
  }

  private String remoteUrl() throws EncodingException
  {
    String url = getConnectionParam("URL");
    if (url.length() == 0)
      throw new QbException(601, "Could not access QuickBooks: no URL of a QuickBooks Remote Connector is given in the connection string.");
    return url;
  }

  // ---------------------------------------------------------------- requests

  /** Frames message requests (one or more XxxRq elements) as a QBXML document. */
  public String frameRequest(String messages)
  {
    return "<?xml version=\"1.0\" ?><?qbxml version=\"" + qbxmlVersion + "\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"
        + messages + "</QBXMLMsgsRq></QBXML>";
  }

  /** Frames and sends message requests, and returns the reply document. */
  protected String sendMessages(String messages) throws EncodingException
  {
    return post(frameRequest(messages));
  }

  /**
   * Sends a whole QBXML document to the Remote Connector (HTTP POST, Basic authentication, through
   * the HTTP client of the network library) and returns the reply document. An HTTP 401 reply
   * fails with "401 Authorization Required".
   */
  public String post(String document) throws EncodingException
  {
    requestXml = document;
    responseXml = "";
    record("Request", document);
    Map<String, String> conn = parseConnectionString(connectionString);
    String url = remoteUrl();
    final String acceptCert = settings.get("SSLAcceptServerCert");
    HttpClientBase http = new HttpClientBase(this, new Object())
    {
      /** A certificate the platform does not trust is accepted when SSLAcceptServerCert is * or that certificate. */
      @Override
      protected void onServerCert(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
      {
        String given = acceptCert == null ? "" : acceptCert.replaceAll("-----[A-Z ]+-----|\\s", "");
        accept[0] = given.equals("*") || given.length() > 0 && given.equals(Base64.getEncoder().encodeToString(certificate));
      }
    };
    try
    {
      String t = conn.get("Timeout");
      http.setTimeout(t == null || t.trim().length() == 0 ? 60 : Integer.parseInt(t.trim()));
      String proxyServer = conn.get("ProxyServer");
      if (proxyServer != null && proxyServer.length() > 0)
      {
        String port = conn.get("ProxyPort");
        http.setProxy(new ProxySettings(proxyServer, port == null || port.length() == 0 ? 80 : Integer.parseInt(port.trim()),
            conn.get("ProxyUser"), conn.get("ProxyPassword")));
      }
      String firewallType = conn.get("FirewallType"), firewallPort = conn.get("FirewallPort");
      if (firewallType != null && firewallType.length() > 0)
        http.setFirewall(Integer.parseInt(firewallType.trim()), conn.get("FirewallServer"),
            firewallPort == null || firewallPort.length() == 0 ? 0 : Integer.parseInt(firewallPort.trim()), conn.get("FirewallUser"), conn.get("FirewallPassword"));
      http.setContentType("application/xml; charset=utf-8");
      String agent = settings.get("UserAgent");
      if (agent != null && agent.length() > 0)
        http.setRequestHeader("User-Agent", agent);
      if (agent != null && agent.indexOf("gzip") >= 0)
        http.setRequestHeader("Accept-Encoding", "gzip");
      String user = conn.get("User");
      http.setUser(user);
      http.setPassword(conn.get("Password"));
      http.setAuthScheme(user != null && user.length() > 0 ? HttpClientBase.AUTH_BASIC : HttpClientBase.AUTH_NONE);
      // a Kerberos token the connection obtained (KerberosSPN) is sent in place of Basic
      String token = conn.get("KerberosToken");
      if (token != null && token.length() > 0)
        http.setAuthorization("Negotiate " + token);
      String app = conn.get("ApplicationName");
      if (app != null && app.length() > 0)
        http.setRequestHeader("X-QB-ApplicationName", app);
      responseXml = new String(http.post(url, document.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
    catch (EncodingException e)
    {
      int code = http.getStatusCode();
      if (code == 401)
        throw new QbException(651, "HTTP protocol error. 401 Authorization Required");
      if (code != 0)
        throw new QbException(699, "HTTP protocol error. " + http.getStatusLine());
      throw new QbException(699, "Connection failed: " + e.getMessage() + " (" + url + ")");
    }
    catch (NumberFormatException e)
    {
      throw new QbException(105, "Invalid number in the connection string: " + e.getMessage());
    }
    finally
    {
      http.disconnect();
    }
    record("Response", responseXml);
    return responseXml;
  }

  /** Appends a request or reply to the RecordToFile file, when set. */
  private void record(String what, String xml) throws EncodingException
  {
    String file = settings.get("RecordToFile");
    if (file == null || file.length() == 0)
      return;
    try
    {
      FileOutputStream out = new FileOutputStream(file, true);
      out.write((what + ":\r\n" + xml + "\r\n").getBytes(StandardCharsets.UTF_8));
      out.close();
    }
    catch (IOException e)
    {
      throw new QbException(602, "Could not write RecordToFile " + file + ": " + e.getMessage());
    }
  }

  // ---------------------------------------------------------------- replies

  /**
   * Selects /QBXML/QBXMLMsgsRs/rsName in a reply and reads its status; a status of severity
   * Error fails with the reply's statusCode and statusMessage. statusCode 1 (no match) is not
   * an error.
   */
  protected XmlEscaper readResponse(String reply, String rsName) throws EncodingException
  {
    XmlEscaper xml = new XmlEscaper(reply);
    String path = "/QBXML/QBXMLMsgsRs/" + rsName;
    if (!xml.hasNode(path))
    {
      if (xml.hasNode("/QBXML/QBXMLMsgsRs/[1]"))
        path = "/QBXML/QBXMLMsgsRs/[1]";
      else
        throw new QbException(699, "The reply holds no " + rsName + " element.");
    }
    xml.select(path);
    String code = xml.getAttribute("statusCode");
    statusSeverity = xml.getAttribute("statusSeverity");
    statusMessage = xml.getAttribute("statusMessage");
    try
    {
      statusCode = code.length() == 0 ? 0 : Integer.parseInt(code.trim());
    }
    catch (NumberFormatException e)
    {
      statusCode = 0;
    }
    if (statusCode != 0 && statusCode != 1 && !"Info".equalsIgnoreCase(statusSeverity) && !"Warn".equalsIgnoreCase(statusSeverity))
      throw new QbException(statusCode, "QuickBooks error " + statusCode + ": " + statusMessage);
    return xml;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public String getStatusMessage()
  {
    return statusMessage;
  }

  public String getRequestXml()
  {
    return requestXml;
  }

  public String getResponseXml()
  {
    return responseXml;
  }
}
