package SelneNor;

import cdata.jdbc.quickbooks.QuickBooksDriver;

/**
 * Runs the remoting daemon of the command line: it serves the driver's tables to SQL Server (TDS)
 * or MySQL wire-protocol clients. Its settings are read from the [server] section of the INI file
 * given with -config, options of the same name overriding them:
 * <pre>
 * [server]
 * ; TDS or MYSQL
 * Protocol=TDS
 * ; 3306 by default for MYSQL
 * ListeningPort=1433
 * MaxConnections=100
 * KeepAlive=true
 * ; the database name clients use
 * DataSource=QuickBooks
 * ConnectionString=URL=http://localhost:8166;User=...;Password=...
 * ; the user clients log in with
 * User=sa
 * Password=...
 * ; 2 logs statements, 3 packets
 * Verbosity=1
 * </pre>
 * The daemon runs only under a licence of this machine. TDS clients connect without encryption
 * (for the SQL Server JDBC driver: encrypt=false).
 */
public class CommandHandler {
  public static final String SERVER_SECTION = "server";
  public static final String PROTOCOL = "Protocol";
  public static final String CONNECTION_STRING = "ConnectionString";
  public static final String DATA_SOURCE = "DataSource";
  public static final String USER = "User";
  public static final String PASSWORD = "Password";
  public static final String VERBOSITY = "Verbosity";
  private static final int PRODUCT_CODE = 1;
  /** The settings of the [server] section, which may be given as options too. */
  static final String[] SETTINGS = { PROTOCOL, ServerConfigKeys.LISTENING_PORT, ServerConfigKeys.MAX_CONNECTIONS,
      ServerConfigKeys.KEEP_ALIVE, DATA_SOURCE, CONNECTION_STRING, USER, PASSWORD, VERBOSITY };

  /**
   * Never returns normally: after setup it blocks forever. It ends by an exception or when the
   * process exits.
   */
  public void run(IniFile config, AliasRegistry options, String product) throws Exception {
    int[] licenseType = new int[1];
    // The licence is checked before anything is started. licenseType[0] receives the index used
    // with LICENSE_TYPES below.
    LicenseManager.checkMachineKey(PRODUCT_CODE, QuickBooksDriver.class, licenseType);

    String protocol = setting(config, options, PROTOCOL, RemotingProtocolFactory.tdsProtocol);
    boolean mysql = protocol.equalsIgnoreCase(RemotingProtocolFactory.mysqlProtocol);
    // The protocol must be read first because it picks the default port. MYSQL (case ignored)
    // gives 3306; any other value gives 1433.
    int port = toInt(setting(config, options, ServerConfigKeys.LISTENING_PORT, mysql ? "3306" : "1433"), ServerConfigKeys.LISTENING_PORT);
    int maxConnections = toInt(setting(config, options, ServerConfigKeys.MAX_CONNECTIONS, "100"), ServerConfigKeys.MAX_CONNECTIONS);
    boolean keepAlive = StringUtils2.toBoolean(setting(config, options, ServerConfigKeys.KEEP_ALIVE, "false"), false);
    String connectionString = setting(config, options, CONNECTION_STRING, "");
    String user = setting(config, options, USER, "");
    // An empty User fails here, before any server object is created.
    if (user.length() == 0)
      throw ErrorFactory2.create("CommandLine", "The [{0}] section must name the {1} clients log in with.", SERVER_SECTION, USER);

    // With TDS and the defaults, this carries port 1433, 100 connections and keep-alive false.
    String settings = ServerConfigKeys.LISTENING_PORT + "=" + port + ";" + ServerConfigKeys.MAX_CONNECTIONS + "="
        + maxConnections + ";" + ServerConfigKeys.KEEP_ALIVE + "=" + keepAlive;
    ResponseWriter2 server = new RemotingProtocolFactory().createWriter(settings, protocol, new ConsoleSink());
    server.checkLicense(LicenseManager.LICENSE_TYPES[licenseType[0]], product);
    // Only a RemotingSession is initialized with the settings string.
    if (server instanceof RemotingSession)
      server.initialize(settings, null);
    server.bindContext(new ConsoleSink());
    server.putValue(VERBOSITY, setting(config, options, VERBOSITY, "1"));
    server.putAttribute(setting(config, options, DATA_SOURCE, "QuickBooks"), connectionString, product);
    server.putString(user, setting(config, options, PASSWORD, ""));
    server.resetContext();

    final ResponseWriter2 daemon = server;
    // On exit the hook disables the daemon. Any error it raises is ignored.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        try {
          daemon.setEnabled(false);
        } catch (Exception e) {
          // the process ends anyway
        }
      }
    });
    System.out.println(product + ": " + protocol.toUpperCase() + " remoting daemon listening on port " + port + ".");
    synchronized (this) {
      while (true)
        wait(60000);
    }
  }

  /** Prints the daemon's connections, errors and log on the console. */
  static class ConsoleSink implements ResultSink2 {
    public void onStart(String clientId, int code, String message) {
      System.out.println("[" + clientId + "] connected" + (code == 0 ? "" : ": " + code + " " + message));
    }

    public void onEnd(String clientId, int code, String message) {
      System.out.println("[" + clientId + "] error " + code + ": " + message);
    }

    public void onError(String clientId, int code, String message) {
      System.out.println("[" + clientId + "] disconnected" + (code == 0 ? "" : ": " + code + " " + message));
    }

    public void onFile(String clientId, byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
      System.out.println("[" + clientId + "] client certificate " + subject + " (" + status + ")");
    }

    public void onFlags(String address, int port, boolean[] accept) {
      // Only refused connections are printed.
      if (!accept[0])
        System.out.println("Refused a connection from " + address + ":" + port + ": the server is full.");
    }

    /**
     * Received data is not printed; onBinary prints packets as hex.
     */
    public void onData(String clientId, byte[] data) {
    }

    public void onBinary(String clientId, byte[] data) {
      System.out.println("[" + clientId + "] sent" + " " + PacketWriter.toHexString(data));
    }

    public void onRecord(int level, String clientId, int code, String message, String[] args, byte[] data) {
      System.out.println("[" + clientId + "] " + message);
    }
  }

  /**
   * A command-line option wins over the INI file. config may be null when no -config is given.
   */
  private static String setting(IniFile config, AliasRegistry options, String name, String defaultValue) {
    // An option given but empty is not looked up in the INI file; it falls through to the default.
    String value = options.hasEntry(name) ? options.getFirstValue(NameNormalizer.normalize(name)) : null;
    if (value == null && config != null)
      value = config.getValue(SERVER_SECTION, name);
    return StringUtils2.isNullOrEmpty(value) ? defaultValue : value.trim();
  }

  /**
   * The value is trimmed before parsing. A non-number fails with the setting's name in the
   * message.
   */
  private static int toInt(String value, String name) throws QbException3 {
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw ErrorFactory2.create("CommandLine", "The {0} setting must be a number: [{1}].", name, value);
    }
  }
}
