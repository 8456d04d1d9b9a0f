package SelneNor;

import cdata.jdbc.quickbooks.QuickBooksDriver;

/**
 * Runs the remoting daemon of the command line: it serves the driver's tables to SQL Server (TDS)
 * or MySQL wire-protocol clients. Its settings are read from the [server] section of the INI file
 * given with -config, options of the same name overriding them:
 * <pre>
 * [server]
 * Protocol=TDS                 ; or MYSQL
 * ListeningPort=1433           ; 3306 by default for MYSQL
 * MaxConnections=100
 * KeepAlive=true
 * ConnectionString=URL=http://localhost:8166;User=...;Password=...
 * </pre>
 * The daemon runs only under a licence of this machine.
 */
public class CommandHandler {
  public static final String SERVER_SECTION = "server";
  public static final String PROTOCOL = "Protocol";
  public static final String CONNECTION_STRING = "ConnectionString";
  private static final int PRODUCT_CODE = 1;

  public void run(IniFile config, AliasRegistry options, String product) throws Exception {
    int[] licenseType = new int[1];
    LicenseManager.checkMachineKey(PRODUCT_CODE, QuickBooksDriver.class, licenseType);

    String protocol = setting(config, options, PROTOCOL, RemotingProtocolFactory.tdsProtocol);
    boolean mysql = protocol.equalsIgnoreCase(RemotingProtocolFactory.mysqlProtocol);
    int port = toInt(setting(config, options, ServerConfigKeys.LISTENING_PORT, mysql ? "3306" : "1433"), ServerConfigKeys.LISTENING_PORT);
    int maxConnections = toInt(setting(config, options, ServerConfigKeys.MAX_CONNECTIONS, "100"), ServerConfigKeys.MAX_CONNECTIONS);
    boolean keepAlive = StringUtils2.toBoolean(setting(config, options, ServerConfigKeys.KEEP_ALIVE, "false"), false);
    String connectionString = setting(config, options, CONNECTION_STRING, "");

    ResponseWriter2 writer = new RemotingProtocolFactory().createWriter(connectionString, protocol, null);
    if (writer instanceof RemotingSession)
      ((RemotingSession) writer).checkLicense(LicenseManager.LICENSE_TYPES[licenseType[0]], product);

    final ConnectionServer server = new ConnectionServer(writer, null);
    server.setMaxConnections(maxConnections);
    server.setKeepAlive(keepAlive);
    server.setLocalPort(port);
    server.setOpen(true);
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        try {
          server.shutdown(true);
        } catch (Exception e) {
          // the process ends anyway
        }
      }
    });
    System.out.println(product + ": " + protocol.toUpperCase() + " remoting daemon listening on port " + port + ".");
    synchronized (this) {
      while (server.isOpen())
        wait(1000);
    }
  }

  private static String setting(IniFile config, AliasRegistry options, String name, String defaultValue) {
    String value = options.hasEntry(name) ? options.getFirstValue(NameNormalizer.normalize(name)) : null;
    if (value == null && config != null)
      value = config.getValue(SERVER_SECTION, name);
    return StringUtils2.isNullOrEmpty(value) ? defaultValue : value.trim();
  }

  private static int toInt(String value, String name) throws QbException3 {
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw ErrorFactory2.create("CommandLine", "The {0} setting must be a number: [{1}].", name, value);
    }
  }
}
