/*
 * Turns connection properties into request parameters for QuickBooks operations.
 * buildConnectionString gathers connection-level settings into one string of name="value" entries,
 * stores it under "conn", and then copies further options such as page size, line-item flags and
 * culture into the same ParamMap. setQbxmlVersion resolves the qbXML version, asking QuickBooks
 * only when none is configured and caching the answer on the connection. Both read the connection
 * from the context object named "connection", and the two apply methods are thin entry points to
 * them.
 */
package SelneNor;

import java.util.Locale;

/**
 * The public static String fields are property names, used both as keys for reading connection
 * properties and, through appendParam, as entry names in the connection string; they are not
 * final, so reassigning one changes both uses.
 */
public class ConnectionConfig2 {
  // Built in connection properties
  public static String applicationName = "ApplicationName";
  public static String companyFile = "CompanyFile";
  public static String connectDirectly = "ConnectDirectly";
  public static String customFieldMode = "CustomFieldMode";
  public static String delayAfterClose = "DelayAfterClose";
  public static String delayAfterOpen = "DelayAfterOpen";
  public static String includeLineItems = "IncludeLineItems";
  public static String includeLinedTxns = "IncludeLinedTxns";
  public static String qbxmlVersion = "QBXMLVersion";
  public static String simplifyAggregates = "SimplifyAggregates";
  public static String useDefaultAddress = "UseDefaultAddress";
  public static String useRds = "UseRDS";
  public static String writeToFile = "WriteToFile";
  public static String xml = "XML";

  /**
   * Builds the internal RSB QuickBooks connection string from the RSB connection properties.
   */
  public static void buildConnectionString(RequestContext3 context,
                                           ParamMap params) throws
        QbException3 {
    // The cast requires the context to hold a BaseConnection under "connection"; any other type
    // fails with ClassCastException.
    BaseConnection connection = (BaseConnection) context.getObject("connection");

    // Only one of URL and company file may be given
    if (!StringUtils2.isEmpty(connection.getProperty("url")) &&
        !StringUtils2.isEmpty(connection.getProperty(companyFile))) {
      // The check runs before anything is written, so a rejected URL and company file pair leaves
      // params and the connection settings untouched.
      throw ErrorFactory2.throwException("500",
          "You may specify only a URL or a company file. If you are using the RemoteConnector, the Company File parameter will be ignored. Set the company file in the Remote Connector.",
          new Object[0]);
    }

    // A missing or empty url means a local connection; any non-empty url selects the remote
    // branch.
    boolean isLocal = StringUtils2.isEmpty(connection.getProperty("url"));

    // ConnectDirectly defaults to false, so a local connection adds UseLocalConnection unless that
    // property turns it on.
    boolean direct = connection.getBooleanProperty(connectDirectly, false);
    StringBuilder builder = new StringBuilder();

    // Local connection parameters (not used for remote connection)
    if (isLocal) {
      if (!direct) {
        builder.append("UseLocalConnection=\"true\" ");
      }

      // set default culture to current system's culture
      if (StringUtils2.isEmpty(connection.getProperty("culture"))) {
        // Only a local connection with no culture property gets the JVM default locale; a remote
        // connection's locale is not changed here.
        connection.getSettings().setLocale(Locale.
                                                                  getDefault());
      }
    }
    else {
      // Remote connection parameters
      appendParam(builder, connection, "url");
      appendParam(builder, connection, "user");
      appendParam(builder, connection, "password");
      appendParam(builder, connection, "KerberosToken");
    }
    // Parameters for both local and remote connections
    appendParam(builder, connection, applicationName);
    // The check above rejects a URL together with a company file, so a CompanyFile entry can only
    // appear here for a local connection.
    appendParam(builder, connection, companyFile);
    appendParam(builder, connection, useRds);
    appendParam(builder, connection, "Timeout");
    appendParam(builder, connection, delayAfterClose);

    appendParam(builder, connection, "FirewallServer");
    appendParam(builder, connection, "FirewallPassword");
    appendParam(builder, connection, "FirewallUser");
    appendParam(builder, connection, "FirewallPort");

    // Matching is case-insensitive through toUpperCase, so "socks5" becomes FirewallType="3"; an
    // unrecognised value adds no entry at all.
    if (!StringUtils2.isEmpty(connection.getProperty("FirewallType"))) {
      String firewallType = connection.getProperty("FirewallType").toUpperCase();
      if (firewallType.equals("TUNNEL")) {
        builder.append("FirewallType=\"1\" ");
      }
      else if (firewallType.equals("SOCKS4")) {
        builder.append("FirewallType=\"2\" ");
      }
      else if (firewallType.equals("SOCKS5")) {
        builder.append("FirewallType=\"3\" ");
      }
    }

    if (!StringUtils2.isEmpty(connection.
                                     getProperty("ProxyAuthScheme"))) {
      // The names BASIC, DIGEST, PROPRIETARY, NONE and NTLM map in that order to
      // ProxyAuthorization codes 0 to 4, and unknown names are skipped as with firewall types.
      String authScheme = connection.getProperty("ProxyAuthScheme").
          toUpperCase();
      if (authScheme.equals("BASIC")) {
        builder.append("ProxyAuthorization=\"0\" ");
      }
      else if (authScheme.equals("DIGEST")) {
        builder.append("ProxyAuthorization=\"1\" ");
      }
      else if (authScheme.equals("PROPRIETARY")) {
        builder.append("ProxyAuthorization=\"2\" ");
      }
      else if (authScheme.equals("NONE")) {
        builder.append("ProxyAuthorization=\"3\" ");
      }
      else if (authScheme.equals("NTLM")) {
        builder.append("ProxyAuthorization=\"4\" ");
      }
    }

    if (!StringUtils2.isEmpty(connection.
                                     getProperty("ProxySSLType"))) {
      // The same pattern applies here: AUTO, ALWAYS, NEVER and TUNNEL map to ProxySSL codes 0 to
      // 3.
      String sslType = connection.getProperty("ProxySSLType").
          toUpperCase();
      if (sslType.equals("AUTO")) {
        builder.append("ProxySSL=\"0\" ");
      }
      else if (sslType.equals("ALWAYS")) {
        builder.append("ProxySSL=\"1\" ");
      }
      else if (sslType.equals("NEVER")) {
        builder.append("ProxySSL=\"2\" ");
      }
      else if (sslType.equals("TUNNEL")) {
        builder.append("ProxySSL=\"3\" ");
      }
    }

    appendParam(builder, connection, "ProxyServer");
    appendParam(builder, connection, "ProxyPort");
    appendParam(builder, connection, "ProxyUser");
    appendParam(builder, connection, "ProxyPassword");

    // Each entry ends with a space, so a non-empty string keeps a trailing space. The string is
    // empty when nothing applies, for example on a local connection with ConnectDirectly on and no
    // other property set.
    params.set("conn", builder.toString());

    QuickBooksUtil.buildConnectionProperties(params, connection);

    // A set SSLAcceptServerCert value is passed on under the different key SSLServerCert.
    if (!StringUtils2.isEmpty(connection.
                                     getProperty("SSLAcceptServerCert"))) {
      params.set("SSLServerCert",
                                                  connection.getProperty("SSLAcceptServerCert"));
    }

    // Page size
    String pageSize = "500";
    // PageSize is copied as text, and an empty property keeps the default "500".
    if (!StringUtils2.isEmpty(connection.getProperty("PageSize"))) {
      pageSize = connection.getProperty("PageSize");
    }

    params.set("pagesize", pageSize);

    // Include line items
    if (!StringUtils2.isEmpty(connection.
                                     getProperty(includeLineItems))) {
      // only apply if includelineitems argument is not passed and id not passed
      if (StringUtils2.isEmpty(params.get(includeLineItems))
          &&
          StringUtils2.isEmpty(params.get("id"))) {
        // The connection-level value is only a default. It is skipped when the request already
        // carries its own IncludeLineItems value or names a single record by id, and it is
        // lowercased, so "TRUE" is sent as "true".
        params.set("includelineitems",
                                                    connection.
                                                    getProperty(
                                                          includeLineItems).
                                                    toLowerCase());
      }
    }

    // Include linked txns
    if (!StringUtils2.isEmpty(connection.
                                     getProperty(includeLinedTxns))) {
      // only apply if includelinkedtxns argument is not passed and id not passed
      if (StringUtils2.isEmpty(params.get(includeLinedTxns))
          &&
          StringUtils2.isEmpty(params.get("id"))) {
        // The same default rule applies to the IncludeLinedTxns property, which is sent under the
        // key includelinkedtxns.
        params.set("includelinkedtxns",
                                                    connection.
                                                    getProperty(
                                                          includeLinedTxns).
                                                    toLowerCase());
      }
    }

    // Write to file
    if (!StringUtils2.isEmpty(connection.getProperty(writeToFile))) {
      // Unlike the two include options, the remaining properties are set whenever they are
      // non-empty, whatever the request holds, and they keep their original case.
      params.set("writetofile",
                                                  connection.getProperty(writeToFile));
    }

    // Delay after open
    if (!StringUtils2.isEmpty(connection.
                                     getProperty(delayAfterOpen))) {
      params.set("delayafteropen",
                                                  connection.getProperty(delayAfterOpen));
    }

    // UseDefaultAddress
    if (!StringUtils2.isEmpty(connection.
                                     getProperty(useDefaultAddress))) {
      params.set("UseDefaultAddress",
                                                  connection.getProperty("UseDefaultAddress"));
    }

    // Simplify aggregates
    if (!StringUtils2.isEmpty(connection.
                                     getProperty(simplifyAggregates))) {
      params.set("SimplifyAggregates",
          connection.
          getProperty(simplifyAggregates));
    }

    // culture
    if (!StringUtils2.isEmpty(connection.getProperty("culture"))) {
      // The culture property is sent as rcculture; the default locale applied earlier for a local
      // connection does not add this key.
      params.set("rcculture",
                                                  connection.getProperty("culture"));
    }

    // location
    if (!StringUtils2.isEmpty(connection.getProperty("Location"))) {
      params.set("location",
                                                  connection.getProperty("Location"));
    }
  }

  /**
  * Configures the QBXMLVersion parameter in the RSB operation
  */
  public static void setQbxmlVersion(RequestContext3 context,
                                     ParamMap params) throws
        QbException3 {
    BaseConnection connection = (BaseConnection) context.getObject("connection");

    // An empty QBXMLVersion, or the value QBDEFAULT in any letter case, means the version must
    // come from QuickBooks.
    String version = connection.getProperty(qbxmlVersion);
    if (StringUtils2.isEmpty(version) ||
        version.toUpperCase().equals("QBDEFAULT")) {
      // If qbxml version is not set in the connection property,
      // get the default version from QuickBooks.
      // The value is cached in the connection.

      if (StringUtils2.isEmpty(connection.
                                      getProperty("_temp_qbxmlversion"))) {
        // The query runs only while _temp_qbxmlversion is empty; once the result is stored there,
        // later calls on the same connection reuse it.
        QbxmlVersionCommand cmd = new QbxmlVersionCommand();

        String defaultVersion = cmd.getVersion(context, params);

        connection.setProperty("_temp_qbxmlversion", defaultVersion);
      }

      params.set("qbxmlversion",
                                                  connection.getProperty(
            "_temp_qbxmlversion"));
    }
    else {
      // The value is cached in the connection.
      connection.setProperty("_temp_qbxmlversion",
                                                 connection.getProperty(qbxmlVersion));
      // An explicit version is both cached and sent. Because of the cache, a later switch to
      // QBDEFAULT reuses this value instead of querying QuickBooks.
      params.set("qbxmlversion",
                                                  connection.getProperty(qbxmlVersion));
    }
  }

  /**
   * Entry point for connection-level setup; it does nothing but buildConnectionString.
   */
  public static void applyConnectionProperties(RequestContext3 context, ParamMap params) throws QbException3 {
    buildConnectionString(context, params);
  }

  /**
   * Entry point for request-level setup; it does nothing but setQbxmlVersion, which may contact
   * QuickBooks on first use.
   */
  public static void applyRequestProperties(RequestContext3 context, ParamMap params) throws QbException3 {
    setQbxmlVersion(context, params);
  }

  /**
   * Adds name="value" and a trailing space only when the property is non-empty; for example,
   * Timeout with value 30 yields Timeout="30" . The name is written exactly as passed, so its case
   * comes from the caller.
   */
  public static void appendParam(StringBuilder builder,
                                 BaseConnection connection,
                                 String name) {
    if (!StringUtils2.isEmpty(connection.getProperty(name))) {
      builder.append(name + "=\"" + connection.getProperty(name) + "\" ");
    }
  }
}
