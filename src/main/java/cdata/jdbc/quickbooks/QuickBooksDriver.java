/*
 * Registers a JDBC driver for QuickBooks URLs with DriverManager when the class loads, and turns a
 * URL plus Properties into an opened provider connection wrapped in a QuickBooksConnection.
 * connect normalizes the caller's keys, writes 45 named settings with their defaults to a
 * ProviderConnection, then writes the key-value pairs parsed from the URL tail, opens the
 * connection and wraps it. getPropertyInfo describes the same 45 settings for tools, taking each
 * value from the URL tail when present there, else from Properties, else the same default connect
 * uses. Both methods strip the prefix from the URL the same way, so a change to the prefixes or to
 * the property list belongs in both places.
 */
package cdata.jdbc.quickbooks;

import SelneNor.LicenseManager;
import SelneNor.QuickBooksUtil;
import SelneNor.BaseConnection;
import SelneNor.Localization;
import SelneNor.ProviderConnection;
import SelneNor.CacheException;
import SelneNor.BaseDriver;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver class for QuickBooks.
 */
public class QuickBooksDriver extends BaseDriver implements Driver {

// Members for the basic JDBC URLs we accept
  private static final String cdataUrlPrefix = "jdbc:cdata:quickbooks";
  /**
   * Both prefixes are compared against the lowercased URL in acceptsURL and connect, so
   * "JDBC:QuickBooks:..." is accepted as well; neither prefix begins with the other, so the order
   * in which they are tested changes no result.
   */
  private static final String urlPrefix = "jdbc:quickbooks";

  static {
    // Runs once, when the class is first loaded (for example through Class.forName); the language
    // is set before the driver instance below is constructed and registered.
    Localization.setLanguage("en");
    try{
      // Registration lets DriverManager.getConnection offer URLs to this driver; any failure,
      // including one thrown by the constructor, is swallowed, so a failed registration only shows
      // up later as DriverManager finding no suitable driver.
      DriverManager.registerDriver(new QuickBooksDriver());
    } catch(Exception e) {
      // do nothing
    }
  }

// Constructor
  public QuickBooksDriver() throws SQLException {
    // All setup is left to BaseDriver; the declared SQLException is caught both by the static
    // block and by getRTK.
    super();
  }

  /**
   * Returns the machine key that LicenseManager reports for this driver class, or the empty string
   * when the lookup returns null or throws; a failing constructor is caught the same way, so
   * callers never see an exception or null.
   */
  public static String getRTK() {
    String rtk = null;
    try{
      // The new driver instance is used only to supply its Class object; the integer arguments are
      // passed as they stand.
      rtk = LicenseManager.checkMachineKey(1, new QuickBooksDriver().getClass(), new int[1]);
    }catch(Exception ex){
      // NOP
    }
    return (rtk==null)? "":rtk;
  }

  //We return true if given a JDBC URL that is of the given subprotocol
  @Override
  public boolean acceptsURL(String url) throws SQLException {
    // A null URL yields false instead of an exception; the test is a prefix match only, so
    // anything after the prefix, or nothing at all, is accepted, e.g. "jdbc:quickbooks" by itself
    // passes.
    return url != null && (url.toLowerCase().startsWith(cdataUrlPrefix) || url.toLowerCase().startsWith(urlPrefix));
  }

  /**
   * Convenience overload with an empty Properties, so every setting comes from the URL tail or
   * from the defaults in the two-argument connect.
   */
  public Connection connect(String url) throws java.sql.SQLException { return connect(url, new java.util.Properties());  }

  /**
   * Returns a new QuickBooksConnection if passed a correct JDBC URL.
   */
  @Override
  public Connection connect(String url, Properties properties) throws SQLException {
    // Returning null for a foreign URL follows the JDBC convention that lets DriverManager move on
    // to the next registered driver instead of failing.
    if (!acceptsURL(url))
      return null;

    // The tail after the prefix and one separator character becomes the key-value string, e.g.
    // "jdbc:quickbooks:Timeout=60" gives "Timeout=60"; when the URL is exactly a prefix, cs stays
    // empty.
    String cs = "";
    if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length())
      cs = url.substring(cdataUrlPrefix.length() + 1);
    else if (url.toLowerCase().startsWith(urlPrefix) && url.length() > urlPrefix.length())
      cs = url.substring(urlPrefix.length() + 1);
    // The provider connection is created before any property is read; a failure here is rethrown
    // as CacheException carrying only the message text.
    BaseConnection bc = null;
    try{
      // The same bc object receives every setting below, is opened, and is then shared by each
      // QuickBooksConnection built from it.
      bc = new ProviderConnection("JDBC Provider");
    }catch(Exception ex){
      throw new CacheException(ex.getMessage());
    }

    // Caller keys are copied with spaces removed and lowercased, e.g. "Company File" becomes
    // "companyfile", so the lookups below match whatever case or spacing the caller used; if two
    // keys collapse to the same form, the one iterated later wins, and Hashtable key order is
    // unspecified.
    Properties props1 = new Properties();
    Iterator iter = properties.keySet().iterator();
    while (iter.hasNext()) {
      // Every key must be a String; a non-String key put into the Properties through Hashtable.put
      // fails this cast with ClassCastException.
      String key = (String) iter.next();
      props1.put(key.replace(" ", "").toLowerCase(), properties.get(key));
    }
    // From here on the parameter names the normalized copy, which is also what setDriver receives
    // below; the caller's object is left unchanged.
    properties = props1;

    // The Properties pass runs first and sets all 45 names on bc, each to the caller's value or
    // the listed default, so every one of them is set even when the caller supplied nothing.
    try{
 applyProperty(bc, "ApplicationName", properties, "applicationname", "Acme QuickBooks Connector");
 applyProperty(bc, "AutoCache", properties, "autocache", "false");
 // The cache settings default to empty strings; they are passed on as given, with no check here of
 // how they relate to AutoCache or Offline.
 applyProperty(bc, "CacheConnection", properties, "cacheconnection", "");
 applyProperty(bc, "CacheDriver", properties, "cachedriver", "");
 applyProperty(bc, "CacheLocation", properties, "cachelocation", "");
 applyProperty(bc, "CacheMetadata", properties, "cachemetadata", "false");
 applyProperty(bc, "CompanyFile", properties, "companyfile", "");
 applyProperty(bc, "ConnectOnOpen", properties, "connectonopen", "true");
 // The value is passed through as given; XML and JSON are only listed as choices in
 // getPropertyInfo, not enforced here.
 applyProperty(bc, "CustomFieldMode", properties, "customfieldmode", "XML");
 applyProperty(bc, "DelayAfterClose", properties, "delayafterclose", "");
 applyProperty(bc, "FirewallPassword", properties, "firewallpassword", "");
 applyProperty(bc, "FirewallPort", properties, "firewallport", "");
 applyProperty(bc, "FirewallServer", properties, "firewallserver", "");
 // FirewallType defaults to NONE, the first of the choices getPropertyInfo reports for it.
 applyProperty(bc, "FirewallType", properties, "firewalltype", "NONE");
 applyProperty(bc, "FirewallUser", properties, "firewalluser", "");
 applyProperty(bc, "IncludeLineItems", properties, "includelineitems", "False");
 applyProperty(bc, "IncludeLinkedTxns", properties, "includelinkedtxns", "False");
 applyProperty(bc, "Location", properties, "location", "");
 applyProperty(bc, "Logfile", properties, "logfile", "");
 applyProperty(bc, "MaxLogFileSize", properties, "maxlogfilesize", "");
 applyProperty(bc, "Offline", properties, "offline", "false");
 applyProperty(bc, "Other", properties, "other", "");
 // Numeric settings such as Pagesize, ProxyPort and Timeout are passed as the strings given, with
 // no parsing or range check in this method.
 applyProperty(bc, "Pagesize", properties, "pagesize", "500");
 applyProperty(bc, "Password", properties, "password", "");
 applyProperty(bc, "ProxyAuthScheme", properties, "proxyauthscheme", "BASIC");
 applyProperty(bc, "ProxyAutoDetect", properties, "proxyautodetect", "True");
 applyProperty(bc, "ProxyPassword", properties, "proxypassword", "");
 applyProperty(bc, "ProxyPort", properties, "proxyport", "80");
 applyProperty(bc, "ProxyServer", properties, "proxyserver", "");
 applyProperty(bc, "ProxySSLType", properties, "proxyssltype", "AUTO");
 applyProperty(bc, "ProxyUser", properties, "proxyuser", "");
 applyProperty(bc, "PseudoColumns", properties, "pseudocolumns", "");
 applyProperty(bc, "QBXMLVersion", properties, "qbxmlversion", "QBDEFAULT");
 applyProperty(bc, "QueryCache", properties, "querycache", "");
 applyProperty(bc, "Readonly", properties, "readonly", "false");
 // RTK comes from Properties like any other setting; connect never calls getRTK.
 applyProperty(bc, "RTK", properties, "rtk", "");
 applyProperty(bc, "SSLAcceptServerCert", properties, "sslacceptservercert", "");
 applyProperty(bc, "SSLServerCert", properties, "sslservercert", "");
 applyProperty(bc, "SupportEnhancedSQL", properties, "supportenhancedsql", "true");
 applyProperty(bc, "Tables", properties, "tables", "");
 applyProperty(bc, "Timeout", properties, "timeout", "300");
 applyProperty(bc, "URL", properties, "url", "");
 applyProperty(bc, "User", properties, "user", "");
 applyProperty(bc, "UseRDS", properties, "userds", "false");
 // Verbosity is the last setting of the Properties pass; everything after this line comes from the
 // URL tail.
 applyProperty(bc, "Verbosity", properties, "verbosity", "1");
      // The URL pass runs second and calls setProperty directly, so for a setting given in both
      // places the URL value is the one written last.
      Hashtable defaultPropsTable = QuickBooksUtil.parseKeyValues(cs);
      Enumeration p = defaultPropsTable.keys();
      while (p.hasMoreElements()) {
        String key = (String) p.nextElement();
        // Values are trimmed and cast to String; keys lose their spaces but keep their case, e.g.
        // " Time out " = " 60 " is set as "Timeout" = "60".
        String value = ((String) defaultPropsTable.get(key)).trim();

        // URL keys need not be among the 45 names above; any key is handed to setProperty
        // unchanged apart from the removed spaces.
        bc.setProperty(key.replace(" ", ""), value);
      }

      // with KerberosSPN set, the connection first obtains its Kerberos token (the requests send it);
      // before it opens, as an open connection takes no more properties and a failure leaves nothing open
      String spn = bc.getProperty("kerberosspn");
      // Only a non-empty SPN triggers the extra step; the temporary QuickBooksConnection wraps the
      // same bc as the one returned below and is dropped after run returns, and an exception from
      // run skips open and lands in the catch below.
      if (spn != null && spn.length() > 0)
        new QuickBooksConnection(bc).run();
      // open comes after every property is in place; if it throws, no connection is returned and
      // the caller sees a CacheException.
      bc.open();

      // The returned wrapper is created after open, gets this driver and the normalized
      // Properties, and records the full URL string rather than the stripped tail.
      QuickBooksConnection conn = new QuickBooksConnection(bc);
      conn.setDriver(this, properties);
      conn.setUrl(url);
      return conn;
    }catch(Exception ex){
     // Any exception from the steps above, including SQLException, is rewrapped with only its
     // message, so its type and stack trace do not reach the caller.
     throw new CacheException(ex.getMessage());
    }
  }

  /**
   * Returns the major version of the driver.
   */
  @Override
  public int getMajorVersion() {
    // Both version numbers are fixed at zero, so tools that report the driver version show 0.0.
    return 0;
  }

  /**
   * Returns the minor version of the driver.
   */
  @Override
  public int getMinorVersion() {
    return 0;
  }

  /**
   * Builds the list that tools show when setting up a connection: the 45 settings connect applies,
   * each with a description, a choices array and a value. Nothing is opened, and URL keys that
   * match none of the 45 names are left out of the result.
   */
  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
    // A null Properties is replaced so the getProperty calls below never dereference null.
    if (properties == null) {
      properties = new Properties();
    }
    String cs = "";

    // Same tail extraction as connect, e.g. "jdbc:cdata:quickbooks:Offline=true" yields
    // "Offline=true".
    if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length())
      cs = url.substring(cdataUrlPrefix.length() + 1);
    else if (url.toLowerCase().startsWith(urlPrefix) && url.length() > urlPrefix.length())
      cs = url.substring(urlPrefix.length() + 1);

    Hashtable defaultPropsTable = new Hashtable();
    // This guard compares the prefixes without lowercasing, so the tail is parsed only for URLs
    // whose prefix is written in lowercase; otherwise the table stays empty and every value comes
    // from Properties or the defaults.
    if (url != null && (url.startsWith(urlPrefix) || url.startsWith(cdataUrlPrefix))) {
      try {
        defaultPropsTable = QuickBooksUtil.parseKeyValues(cs);
      } catch (Exception ex) {
        // A parse failure surfaces as CacheException carrying the parser's message.
        throw new CacheException(ex.getMessage());
      }
    }

    // Each parsed pair becomes a ConnectionProperty keyed by its key with spaces removed, case
    // kept; description and choices stay null until a matching block below fills them in.
    Hashtable defaultProps = new Hashtable();
    {
      Enumeration p = defaultPropsTable.keys();
      while (p.hasMoreElements()) {
        String key = (String) p.nextElement();
        String value = ((String) defaultPropsTable.get(key)).trim();

        // The original key, spaces included, is stored as the entry name, but a matching block
        // overwrites it with its own spelling.
        defaultProps.put(key.replace(" ", ""), new ConnectionProperty(key, value, false, null, null));
      }
    }

    // Result order follows the blocks below, not the order used in connect or the order of keys in
    // the URL.
    List<ConnectionProperty> props = new ArrayList<ConnectionProperty>();

 {
// These locals are shared by every block that follows; each block assigns all five that it reads
// before using them, so no value carries over from one block into the next.
String name1 = "";
String value1 = "";
String description1 = "";
String[] choices1 = null;
boolean required1 = false;
int p1t1 = 0;
String t1 = "";
 {
   // Every block has this shape: the value is read from Properties by the lowercase key as given,
   // without the space stripping that connect does; then a URL entry is looked up by the
   // lowercased name, so it is found only if its stored key is exactly that lowercase form. A
   // found entry keeps its URL value and takes this block's name, description and choices;
   // otherwise a new entry holds the Properties value or default.
   name1 = "DelayAfterClose";
   value1 = properties.getProperty("delayafterclose", "").toString();
   description1 = "A delay in milliseconds to be applied each time a connection to QuickBooks is closed.";
   // Splitting the empty string gives a one-element array holding "", not an empty array or null,
   // so free-form settings report a single empty choice.
   choices1 = "".split(",");
   required1 = false;
   // The URL entry itself is updated and added, so its value replaces whatever Properties holds
   // for this name; e.g. with "delayafterclose" = "200" in the parsed table and delayafterclose =
   // 50 from the caller, the reported value is "200".
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "IncludeLineItems";
   // IncludeLineItems and IncludeLinkedTxns default to a capitalized "False", the same string
   // connect writes; the case is passed through unchanged.
   value1 = properties.getProperty("includelineitems", "False").toString();
   description1 = "Whether or not to request Line Item responses from QuickBooks when retrieving a base transaction, such as Invoices.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "IncludeLinkedTxns";
   value1 = properties.getProperty("includelinkedtxns", "False").toString();
   description1 = "Whether or not to request Linked Transactions from QuickBooks when retrieving a base transaction, such as Invoices.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "QBXMLVersion";
   value1 = properties.getProperty("qbxmlversion", "QBDEFAULT").toString();
   description1 = "The version of QBXML used in the outgoing message. This is only applicable to Desktop Edition.";
   // The split yields 22 choices with QBDEFAULT first, which is also the default value above; the
   // value itself is not checked against this list.
   choices1 = "QBDEFAULT,1.0,1.1,2.0,3.0,4.0,4.1,5.0,6.0,7.0,8.0,9.0,10.0,11.0,12.0,13.0,CA2.0,CA3.0,UK2.0,UK3.0,OZ2.0,AU3.0".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "SSLAcceptServerCert";
   value1 = properties.getProperty("sslacceptservercert", "").toString();
   description1 = "The SSL certificate being used by the Remote Connector.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Timeout";
   // Timeout is reported as "300" unless set, the same default connect writes; whatever string is
   // given is reported as is, with no check in this method.
   value1 = properties.getProperty("timeout", "300").toString();
   description1 = "A timeout, in seconds, for the provider to keep open the connection to the Remote Connector or QuickBooks. The value must be greater than 0. If not set or set to 0, the Timeout will default to 300.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "UseRDS";
   value1 = properties.getProperty("userds", "false").toString();
   description1 = "Whether the provider will connect using Remote Data Sharing (RDS). Cannot be used together with the Remote Connector.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "ConnectOnOpen";
   value1 = properties.getProperty("connectonopen", "true").toString();
   description1 = "Species whether to connect to the QuickBooks when the connection is opened.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "CustomFieldMode";
   value1 = properties.getProperty("customfieldmode", "XML").toString();
   description1 = "How custom fields should display.";
   // CustomFieldMode is one of five settings here with a fixed choice list, the others being
   // QBXMLVersion, FirewallType, ProxyAuthScheme and ProxySSLType; XML, the default, comes first.
   choices1 = "XML,JSON".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Other";
   value1 = properties.getProperty("other", "").toString();
   description1 = "The other parameters necessary to connect to a data source, such as username and password, when applicable.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Pagesize";
   // Pagesize is reported as the string "500" unless set; like every entry built by this method,
   // it has required set to false.
   value1 = properties.getProperty("pagesize", "500").toString();
   description1 = "The maximum number of results to return per page from QuickBooks.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "PseudoColumns";
   value1 = properties.getProperty("pseudocolumns", "").toString();
   description1 = "Indicates whether or not to include pseudo columns as columns to the table.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Readonly";
   value1 = properties.getProperty("readonly", "false").toString();
   description1 = "You can use this property to enforce read-only access to QuickBooks from the provider.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "RTK";
   // Only a value from the caller or the URL appears here; getRTK is not consulted, so the default
   // shown is empty.
   value1 = properties.getProperty("rtk", "").toString();
   description1 = "The runtime key used for licensing.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "SSLServerCert";
   value1 = properties.getProperty("sslservercert", "").toString();
   description1 = "The certificate to be accepted from the server when connecting using TLS/SSL.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "SupportEnhancedSQL";
   value1 = properties.getProperty("supportenhancedsql", "true").toString();
   description1 = "If set to true, the provider will cache the entire table in memory and issue the current query against the memory cache. Allows queries with aggregate functions that are otherwise unsupported. The entire memory cache is discarded after the query is executed, unlike QueryCache.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "CompanyFile";
   value1 = properties.getProperty("companyfile", "").toString();
   description1 = "The name of the CompanyFile to open.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "ApplicationName";
   // Same default as connect writes for ApplicationName, so the tool sees the value a connection
   // would actually use.
   value1 = properties.getProperty("applicationname", "Acme QuickBooks Connector").toString();
   description1 = "The name of the developer's application.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "AutoCache";
   value1 = properties.getProperty("autocache", "false").toString();
   description1 = "The AutoCache property controls the automatic caching of data.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "CacheConnection";
   value1 = properties.getProperty("cacheconnection", "").toString();
   description1 = "The connection string for the cache database.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "CacheDriver";
   value1 = properties.getProperty("cachedriver", "").toString();
   description1 = "The database driver to be used to cache data.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "CacheLocation";
   value1 = properties.getProperty("cachelocation", "").toString();
   description1 = "Specifies the path to the cache when caching to a file.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "CacheMetadata";
   value1 = properties.getProperty("cachemetadata", "false").toString();
   description1 = "Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Offline";
   // Offline and the other caching entries around it are reported independently; any dependency
   // between them is not expressed in this list.
   value1 = properties.getProperty("offline", "false").toString();
   description1 = "Use offline mode to get the data from the cache instead of the live source.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "QueryCache";
   value1 = properties.getProperty("querycache", "").toString();
   // QueryCache defaults to an empty string, so no duration is shown unless the caller or the URL
   // supplies one.
   description1 = "The time duration, in seconds, for which the in-memory cached data is reused.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "FirewallPassword";
   value1 = properties.getProperty("firewallpassword", "").toString();
   description1 = "A password, if authentication is required to connect through a firewall.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "FirewallPort";
   value1 = properties.getProperty("firewallport", "").toString();
   description1 = "The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "FirewallServer";
   value1 = properties.getProperty("firewallserver", "").toString();
   description1 = "Specify a firewall name or IP address to authenticate requested connections, if necessary.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "FirewallType";
   value1 = properties.getProperty("firewalltype", "NONE").toString();
   description1 = "The type of firewall to connect through.";
   // NONE is both the default and the first of the four choices.
   choices1 = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "FirewallUser";
   value1 = properties.getProperty("firewalluser", "").toString();
   description1 = "The user name to authenticate with the firewall.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Logfile";
   value1 = properties.getProperty("logfile", "").toString();
   description1 = "A path to the log file.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "MaxLogFileSize";
   value1 = properties.getProperty("maxlogfilesize", "").toString();
   // The size is taken as a free-form string, so it carries a single empty choice like the other
   // unlisted settings.
   description1 = "A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Verbosity";
   value1 = properties.getProperty("verbosity", "1").toString();
   description1 = "The verbosity level that determines the amount of detail included in the log file.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "ProxyAuthScheme";
   value1 = properties.getProperty("proxyauthscheme", "BASIC").toString();
   description1 = "The proxy server authorization scheme (default: BASIC).";
   // BASIC, the default, leads the six choices.
   choices1 = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "ProxyAutoDetect";
   value1 = properties.getProperty("proxyautodetect", "True").toString();
   // Default is the capitalized "True", the same string connect writes.
   description1 = "This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "ProxyPassword";
   value1 = properties.getProperty("proxypassword", "").toString();
   description1 = "A password, if authenticating with a proxy server.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "ProxyPort";
   // The port default is the string "80", not a number, matching what connect writes.
   value1 = properties.getProperty("proxyport", "80").toString();
   description1 = "The TCP port for the proxy ProxyServer (default: 80).";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "ProxyServer";
   value1 = properties.getProperty("proxyserver", "").toString();
   description1 = "If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "ProxySSLType";
   value1 = properties.getProperty("proxyssltype", "AUTO").toString();
   description1 = "The SSL type to use when connecting to the proxy server (default: AUTO).";
   // AUTO, the default, leads the four choices.
   choices1 = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "ProxyUser";
   value1 = properties.getProperty("proxyuser", "").toString();
   description1 = "A user name, if authentication is to be used for the proxy.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "User";
   // User keeps this name in the list but is reported as "User " with a trailing space by the
   // conversion loop at the end of this method.
   value1 = properties.getProperty("user", "").toString();
   description1 = "A username for the Remote Connector connection (if required by the Remote Connector).";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Password";
   // Password is likewise reported as "Password " with a trailing space by the conversion loop
   // below.
   value1 = properties.getProperty("password", "").toString();
   description1 = "A password for the Remote Connector connection.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "URL";
   value1 = properties.getProperty("url", "").toString();
   // The value is reported as given; it is not parsed or checked as a URL here.
   description1 = "The URL for the Remote Connector. For example, http://localhost:8166.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Location";
   value1 = properties.getProperty("location", "").toString();
   description1 = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
 {
   name1 = "Tables";
   // Tables is the last of the 45 entries, so it ends the reported list.
   value1 = properties.getProperty("tables", "").toString();
   description1 = "Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.";
   choices1 = "".split(",");
   required1 = false;
   if (defaultProps.containsKey(name1.toLowerCase())) {
     ConnectionProperty cp = (ConnectionProperty) defaultProps.get(name1.toLowerCase());
     cp.description = description1;
     cp.name = name1;
     cp.required = required1;
     cp.choices = choices1;
     props.add(cp);
   } else {
     ConnectionProperty cp = new ConnectionProperty(name1, value1, required1, description1, choices1);
     props.add(cp);
   }
 }
}
    // Converts each ConnectionProperty into a DriverPropertyInfo in list order, copying the value,
    // required flag, description and choices.
    List<DriverPropertyInfo> propResults = new ArrayList<java.sql.DriverPropertyInfo>();
    for (int i = 0; i < props.size(); i++) {
      ConnectionProperty cp = props.get(i);
      String name = cp.name;
      // A name equal to user or password in any case gets one trailing space, e.g. "User" becomes
      // "User " and "Password" becomes "Password "; every other name is reported unchanged.
      if (name.equalsIgnoreCase("user"))
        name += " ";
      else if (name.equalsIgnoreCase("password"))
        name += " ";
      propResults.add(createPropertyInfo(name, cp.value, cp.required, cp.description, cp.choices));
    }
    // A zero-length array lets toArray allocate one of the exact size; the result has one element
    // for each block above, 45 in all.
    return propResults.toArray(new DriverPropertyInfo[0]);

  }
  
  /**
   * Writes one setting to bc. An InputStream stored under the lowercase key is handed to
   * setStreamProperty as the object itself; anything else goes through Properties.getProperty,
   * which returns the default when the key is absent or its value is not a String, e.g. an Integer
   * 60 under "timeout" yields "300".
   */
  private static void applyProperty(BaseConnection bc, String propName, Properties properties, String defName, String defValue){
    Object o = properties.get(defName);
    if(o instanceof InputStream){
      bc.setStreamProperty(propName, o);
    }else{
      bc.setProperty(propName,properties.getProperty(defName, defValue).toString());
    }
  }

  /**
   * Builds the JDBC descriptor; a null value stays null, any other value is stored as its string
   * form, and the choices array is the caller's own array, not a copy.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices)
  {
    DriverPropertyInfo retVal = new DriverPropertyInfo(name, null);
    retVal.value = (value != null) ? value.toString() : null;
    retVal.required = required;
    retVal.description = description;
    retVal.choices = choices;

    return retVal;
  }

  @Override
  public boolean jdbcCompliant() {
    // Tells callers that the driver does not claim full JDBC compliance.
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    // Every call throws the unchecked UnsupportedOperationException; no logger is ever returned.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Mutable holder used only inside getPropertyInfo. Entries parsed from the URL tail start with
   * null description and choices and are updated in place when a block matches; as an inner class,
   * each instance also refers to the driver that created it.
   */
  private class ConnectionProperty {

    public String name;
    public String value;
    public boolean required;
    public String description;
    public String[] choices;

    /**
     * Stores the arguments as given; the choices array is shared with the caller, and a null
     * description or choices is allowed.
     */
    public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }

  }
}
