package SelneNor;

/**
 * The defaults a MySQL wire-protocol server announces in its handshake: the server version, the
 * character set of its results, the capabilities and the authentication plugin.
 */
public class ConnectionOptions2 {
  public static final int CLIENT_LONG_PASSWORD = 0x00000001;
  public static final int CLIENT_FOUND_ROWS = 0x00000002;
  public static final int CLIENT_LONG_FLAG = 0x00000004;
  public static final int CLIENT_CONNECT_WITH_DB = 0x00000008;
  public static final int CLIENT_PROTOCOL_41 = 0x00000200;
  public static final int CLIENT_TRANSACTIONS = 0x00002000;
  public static final int CLIENT_SECURE_CONNECTION = 0x00008000;
  public static final int CLIENT_MULTI_RESULTS = 0x00020000;
  public static final int CLIENT_PLUGIN_AUTH = 0x00080000;

  public String serverVersion = "5.7.99-remoting";
  public int characterSet = CharsetInfo.UTF8_ID;
  public int capabilities = CLIENT_LONG_PASSWORD | CLIENT_FOUND_ROWS | CLIENT_LONG_FLAG | CLIENT_CONNECT_WITH_DB
      | CLIENT_PROTOCOL_41 | CLIENT_TRANSACTIONS | CLIENT_SECURE_CONNECTION | CLIENT_MULTI_RESULTS | CLIENT_PLUGIN_AUTH;
  public String authPlugin = "mysql_native_password";
  /** The settings ("Name=Value;...") applied to the server when it is created. */
  public String settings = "";
}
