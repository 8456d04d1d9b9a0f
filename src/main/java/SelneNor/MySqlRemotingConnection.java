package SelneNor;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A MySQL wire-protocol server (protocol 10, CLIENT_PROTOCOL_41): greets each client with a
 * handshake, checks its user and password with mysql_native_password, and answers COM_QUERY with
 * text result sets from the data sources, one database per data source (COM_INIT_DB and USE
 * choose it), as well as COM_PING and COM_QUIT.
 */
public class MySqlRemotingConnection extends ConnectionServer implements ResponseWriter2 {
  public static final int DEFAULT_PORT = 3306;

  public static final int COM_QUIT = 0x01;
  public static final int COM_INIT_DB = 0x02;
  public static final int COM_QUERY = 0x03;
  public static final int COM_FIELD_LIST = 0x04;
  public static final int COM_PING = 0x0E;

  public static final int SERVER_STATUS_AUTOCOMMIT = 0x0002;
  private static final int CLIENT_PLUGIN_AUTH_LENENC_DATA = 0x00200000;

  private static final Pattern VARIABLE_SELECT = Pattern.compile(
      "(?is)\\s*SELECT\\s+(@@[\\w.]+(?:\\s+AS\\s+\\w+)?(?:\\s*,\\s*@@[\\w.]+(?:\\s+AS\\s+\\w+)?)*)\\s*(LIMIT\\s+\\d+)?\\s*;?\\s*");
  private static final Pattern USE_STATEMENT = Pattern.compile("(?is)\\s*USE\\s+`?([^`;\\s]+)`?\\s*;?\\s*");
  private static final Pattern IGNORED_STATEMENT = Pattern.compile(
      "(?is)\\s*(SET\\s|COMMIT|ROLLBACK|START\\s+TRANSACTION|BEGIN).*");
  private static final Pattern SHOW_DATABASES = Pattern.compile("(?is)\\s*SHOW\\s+(DATABASES|SCHEMAS)\\s*;?\\s*");

  private static Object lock = new Object();

  private ResultSink2 listener;
  private ConnectionOptions2 options = new ConnectionOptions2();
  private final Vector<StringValueList> dataSources = new Vector<StringValueList>();
  private final Vector<UserCredential> users = new Vector<UserCredential>();
  private final Hashtable<String, Session> sessions = new Hashtable<String, Session>();
  private final Hashtable<String, String> variables = new Hashtable<String, String>();
  private final SecureRandom random = new SecureRandom();
  private boolean enableGrant = false;
  private boolean strict = false;
  private int verbosity = 0;
  private int nextConnectionId = 1;

  /** What the server knows about one client. */
  static class Session {
    final String id;
    final int connectionId;
    final byte[] seed;
    final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    int sequence;
    int capabilities;
    int characterSet = CharsetInfo.UTF8_ID;
    boolean authenticated;
    boolean switching;
    String user = "";
    String database = "";
    ConnectionManager2 connections;

    Session(String id, int connectionId, byte[] seed) {
      this.id = id;
      this.connectionId = connectionId;
      this.seed = seed;
    }
  }

  public MySqlRemotingConnection(ResultSink2 listener) {
    super(listener, lock);
    this.listener = listener;
    try {
      setLocalPort(DEFAULT_PORT);
    } catch (EncodingException e) {
      setError(e);
    }
  }

  // ------------------------------------------------------------------ ResponseWriter2

  public void bindContext(ResultSink2 sink) {
    listener = sink;
  }

  public String getContextName() {
    return RemotingProtocolFactory.mysqlProtocol;
  }

  /** Starts listening. */
  public void resetContext() throws Exception {
    shutdown(true);
  }

  /** Stops listening and closes all connections. */
  public void setEnabled(boolean enabled) throws EncodingException {
    stop(true);
  }

  /** Adds a data source: its name (the database clients use) and connection string. */
  public void putAttribute(String name, String connectionString, String product) throws Exception {
    if (StringUtils2.isNullOrEmpty(name))
      throw new EncodingException(MessageFormatter.EMPTY_DATA_SOURCE_NAME);
    for (StringValueList source : dataSources)
      if (source.name.equalsIgnoreCase(name))
        throw new EncodingException(MessageFormatter.duplicateDataSource(name));
    StringValueList source = new StringValueList();
    source.name = name;
    source.value = connectionString;
    dataSources.add(source);
  }

  /** Adds a user clients may log in as. */
  public void putString(String user, String password) throws Exception {
    if (StringUtils2.isNullOrEmpty(user))
      throw new EncodingException(MessageFormatter.EMPTY_USER);
    UserCredential credential = new UserCredential();
    credential.user = user;
    credential.password = password == null ? "" : password;
    users.add(credential);
  }

  public void putValue(String name, Object value) throws Exception {
    if (StringUtils2.equalsIgnoreCase(name, "Verbosity"))
      verbosity = StringUtils2.toInt(String.valueOf(value), 0);
    else if (StringUtils2.equalsIgnoreCase(name, "EnableGrant"))
      enableGrant = StringUtils2.toBoolean(String.valueOf(value), false);
    else if (StringUtils2.equalsIgnoreCase(name, "ServerVersion"))
      options.serverVersion = String.valueOf(value);
    else
      getOption(new ParameterToken(name + "=" + value));
  }

  public void flush() {
  }

  public boolean hasKey(String key) {
    Object connection = ThreadUtil.get(connections, key);
    return connection instanceof SocketConnection && ((SocketConnection) connection).isActive();
  }

  public void removeKey(String key) throws Exception {
    disconnect(key);
  }

  /** Grants a user a data source (with EnableGrant only granted data sources are listed). */
  public void putIndexed(String name, String user, int index) throws Exception {
    for (StringValueList source : dataSources)
      if (source.name.equalsIgnoreCase(name))
        source.addValue(user);
  }

  public void putObject(String name, ValueNode node) {
  }

  /** Sends a packet (ResultPacket) to a client as it is. */
  public void write(Object value) throws Exception {
    ResultPacket packet = (ResultPacket) value;
    sendBytes(packet.clientId, packet.data);
  }

  /** In strict mode a client must name a database the user may use. */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public void setIndent(int indent) {
  }

  public void setDepth(int depth) {
  }

  public void setWidth(int milliseconds) {
    setTimeout(milliseconds / 1000);
  }

  public void setHeight(int milliseconds) {
  }

  public void setVisible(boolean visible) {
    if (!visible)
      setTimeout(0);
  }

  public void setStyle(LogWriter style) {
  }

  /** Sets a server variable (@@name). */
  public void setAlias(String name, String value) {
    variables.put(name.toLowerCase(Locale.ENGLISH), value);
  }

  /** Takes the handshake defaults and applies settings given as "Name=Value;...". */
  public void initialize(String settings, ConnectionOptions2 options) throws QbException3 {
    if (options != null)
      this.options = options;
    if (StringUtils2.isNullOrEmpty(settings))
      return;
    ConnectionStringParser parser = new ConnectionStringParser(settings);
    ConnectionParam setting;
    while ((setting = parser.next()) != null) {
      if (setting.key == null)
        continue;
      try {
        putValue(setting.key, setting.value);
      } catch (Exception e) {
        throw new QbException3("Protocol", EncodingException.messageOf(e));
      }
    }
  }

  public void checkLicense(String licenseType, String product) throws Exception {
    if (!"ENT".equals(licenseType) && !"SRRF".equals(licenseType) && !"1SRV".equals(licenseType))
      throw ErrorFactory2.create("checkLicense", ErrorFactory2.translate(
          "The MySQL Remoting feature is only available with the Enterprise server license of the {0}."), product);
  }

  // ------------------------------------------------------------------ connection events

  @Override
  protected void fireEvent(String connectionId, int code, String description) {
    if (code != 0)
      return;
    byte[] seed = new byte[20];
    for (int i = 0; i < seed.length; i++)
      seed[i] = (byte) (33 + random.nextInt(94));
    Session session;
    synchronized (sessions) {
      session = new Session(connectionId, nextConnectionId++, seed);
      sessions.put(connectionId, session);
    }
    if (listener != null)
      listener.onStart(connectionId, code, description);
    try {
      send(session, 0, handshake(session));
    } catch (Exception e) {
      log(1, connectionId, EncodingException.messageOf(e));
    }
  }

  @Override
  protected void fireBytes(String connectionId, byte[] data, boolean endOfLine) {
    Session session = sessions.get(connectionId);
    if (session == null)
      return;
    if (listener != null)
      listener.onData(connectionId, data);
    ArrayList<byte[]> packets = new ArrayList<byte[]>();
    synchronized (session.incoming) {
      session.incoming.write(data, 0, data.length);
      byte[] all = session.incoming.toByteArray();
      int offset = 0;
      while (all.length - offset >= 4) {
        int length = (all[offset] & 0xFF) | ((all[offset + 1] & 0xFF) << 8) | ((all[offset + 2] & 0xFF) << 16);
        if (all.length - offset - 4 < length)
          break;
        session.sequence = (all[offset + 3] & 0xFF) + 1;
        byte[] payload = new byte[length];
        System.arraycopy(all, offset + 4, payload, 0, length);
        packets.add(payload);
        offset += 4 + length;
      }
      session.incoming.reset();
      session.incoming.write(all, offset, all.length - offset);
    }
    for (byte[] payload : packets)
      handle(session, payload);
  }

  @Override
  protected void fireError(String connectionId, int code, String description) {
    Session session = sessions.remove(connectionId);
    if (session != null && session.connections != null)
      session.connections.closeAll();
    if (listener != null)
      listener.onError(connectionId, code, description);
  }

  @Override
  protected void fireMessage(String connectionId, int level, String message) {
    log(level, connectionId, message);
  }

  private void log(int level, String connectionId, String message) {
    if (listener != null && level <= Math.max(verbosity, 1))
      listener.onRecord(level, connectionId, 0, message, null, null);
  }

  // ------------------------------------------------------------------ protocol

  /** The initial handshake (protocol version 10). */
  PacketWriter2 handshake(Session session) {
    PacketWriter2 w = new PacketWriter2();
    w.writeByte(10);
    FieldWriter.writeField(w, options.serverVersion, CharsetInfo.UTF8);
    w.writeInt(session.connectionId);
    w.writeBytes(java.util.Arrays.copyOfRange(session.seed, 0, 8));
    w.writeByte(0);
    w.writeShort(options.capabilities);
    w.writeByte(options.characterSet);
    w.writeShort(SERVER_STATUS_AUTOCOMMIT);
    w.writeShort(options.capabilities >>> 16);
    w.writeByte(session.seed.length + 1);
    w.writeBytes(new byte[10]);
    w.writeBytes(java.util.Arrays.copyOfRange(session.seed, 8, 20));
    w.writeByte(0);
    FieldWriter.writeField(w, options.authPlugin, CharsetInfo.UTF8);
    return w;
  }

  /** mysql_native_password: SHA1(password) XOR SHA1(seed + SHA1(SHA1(password))); empty for no password. */
  static byte[] scramble(byte[] seed, String password) throws Exception {
    if (password == null || password.length() == 0)
      return new byte[0];
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    byte[] stage1 = sha1.digest(password.getBytes("UTF-8"));
    byte[] stage2 = sha1.digest(stage1);
    sha1.update(seed);
    byte[] mix = sha1.digest(stage2);
    byte[] result = new byte[stage1.length];
    for (int i = 0; i < result.length; i++)
      result[i] = (byte) (stage1[i] ^ mix[i]);
    return result;
  }

  private void handle(Session session, byte[] payload) {
    try {
      if (!session.authenticated) {
        authenticate(session, payload);
        return;
      }
      PacketReader reader = new PacketReader(payload);
      int command = reader.readByte();
      switch (command) {
      case COM_QUIT:
        disconnect(session.id);
        break;
      case COM_PING:
        send(session, session.sequence, ok(0));
        break;
      case COM_INIT_DB:
        useDatabase(session, new String(reader.readRemaining(), charset(session)));
        break;
      case COM_QUERY:
        query(session, new String(reader.readRemaining(), charset(session)));
        break;
      case COM_FIELD_LIST:
        send(session, session.sequence, eof());
        break;
      default:
        throw new DatabaseException(1047, ErrorMessages.commandNotSupported(command));
      }
    } catch (Exception e) {
      int code = e instanceof DatabaseException && ((DatabaseException) e).getCode() > 1000
          ? ((DatabaseException) e).getCode() : 1105;
      try {
        send(session, session.sequence, error(code, "HY000", EncodingException.messageOf(e)));
      } catch (Exception ignored) {
        // the client is gone
      }
      log(1, session.id, EncodingException.messageOf(e));
      if (!session.authenticated)
        try {
          disconnect(session.id);
        } catch (Exception ignored) {
          // already closed
        }
    }
  }

  private java.nio.charset.Charset charset(Session session) {
    String name = CharsetInfo.javaEncodingForId(session.characterSet);
    return name == null ? CharsetInfo.UTF8 : java.nio.charset.Charset.forName(name);
  }

  private void authenticate(Session session, byte[] payload) throws Exception {
    PacketReader reader = new PacketReader(payload);
    byte[] response;
    String plugin = options.authPlugin;
    if (session.switching) {
      response = reader.readRemaining();
    } else {
      session.capabilities = reader.readInt();
      if ((session.capabilities & ConnectionOptions2.CLIENT_PROTOCOL_41) == 0)
        throw new DatabaseException(1251, ErrorMessages.protocolVersionTooLow);
      reader.readInt();
      session.characterSet = reader.readByte();
      reader.skip(23);
      session.user = reader.readNullTerminated(CharsetInfo.UTF8);
      if ((session.capabilities & CLIENT_PLUGIN_AUTH_LENENC_DATA) != 0)
        response = reader.readBytes((int) reader.readLengthEncoded());
      else if ((session.capabilities & ConnectionOptions2.CLIENT_SECURE_CONNECTION) != 0)
        response = reader.readBytes(reader.readByte());
      else
        response = reader.readNullTerminated(CharsetInfo.UTF8).getBytes("UTF-8");
      if ((session.capabilities & ConnectionOptions2.CLIENT_CONNECT_WITH_DB) != 0 && reader.hasRemaining())
        session.database = reader.readNullTerminated(CharsetInfo.UTF8);
      if ((session.capabilities & ConnectionOptions2.CLIENT_PLUGIN_AUTH) != 0 && reader.hasRemaining())
        plugin = reader.readNullTerminated(CharsetInfo.UTF8);
      if (!options.authPlugin.equals(plugin)) {
        // ask the client to answer with mysql_native_password
        session.switching = true;
        PacketWriter2 w = new PacketWriter2();
        w.writeByte(0xFE);
        FieldWriter.writeField(w, options.authPlugin, CharsetInfo.UTF8);
        w.writeBytes(session.seed);
        w.writeByte(0);
        send(session, session.sequence, w);
        return;
      }
    }
    session.switching = false;
    UserCredential user = null;
    for (UserCredential candidate : users)
      if (candidate.user.equals(session.user)
          && MessageDigest.isEqual(scramble(session.seed, candidate.password), response))
        user = candidate;
    if (user == null)
      throw new DatabaseException(1045, ErrorMessages.accessDenied(null, session.user, null));
    StringValueList[] sources = dataSourcesOf(session.user);
    String name = null;
    for (int i = 0; i < sources.length; i++)
      if (sources[i].name.equalsIgnoreCase(session.database))
        name = sources[i].name;
    if (name == null && !StringUtils2.isNullOrEmpty(session.database))
      throw new DatabaseException(1049, ErrorMessages.unknownDatabase(session.database));
    if (name == null && strict)
      throw new DatabaseException(1046, ErrorMessages.noDatabaseSelected);
    RecordInfo info = new RecordInfo();
    info.name = session.user;
    info.items = sources;
    info.modifiedDate = new Date();
    info.status = RecordState.LOGGED_IN;
    session.connections = new ConnectionManager2(info);
    session.database = name == null ? "" : name;
    session.authenticated = true;
    send(session, session.sequence, ok(0));
    java.net.Socket socket = getConnection(session.id).getSocket();
    log(2, session.id, LoginMessages.connectedMessage(session.user, ThreadUtil.remoteAddress(socket),
        ThreadUtil.remotePort(socket)));
  }

  private StringValueList[] dataSourcesOf(String user) {
    Vector<StringValueList> result = new Vector<StringValueList>();
    for (StringValueList source : dataSources)
      if (!enableGrant || source.containsValue(user))
        result.add(source);
    return result.toArray(new StringValueList[0]);
  }

  private void useDatabase(Session session, String name) throws Exception {
    for (StringValueList source : dataSourcesOf(session.user))
      if (source.name.equalsIgnoreCase(name.trim())) {
        session.database = source.name;
        send(session, session.sequence, ok(0));
        return;
      }
    throw new DatabaseException(1049, ErrorMessages.unknownDatabase(name));
  }

  private void query(Session session, String text) throws Exception {
    if (verbosity >= 2)
      log(2, session.id, text);
    // clients put their name in a leading comment
    String sql = text.replaceFirst("(?s)^\\s*(/\\*.*?\\*/\\s*)+", "");
    Matcher m;
    if ((m = VARIABLE_SELECT.matcher(sql)).matches()) {
      selectVariables(session, m.group(1));
    } else if ((m = USE_STATEMENT.matcher(sql)).matches()) {
      useDatabase(session, m.group(1));
    } else if (SHOW_DATABASES.matcher(sql).matches()) {
      StringValueList[] sources = dataSourcesOf(session.user);
      String[][] rows = new String[sources.length][];
      for (int i = 0; i < sources.length; i++)
        rows[i] = new String[] { sources[i].name };
      sendTextResult(session, new String[] { "Database" }, new int[] { ColumnTypes.TYPE_VAR_STRING }, rows);
    } else if (IGNORED_STATEMENT.matcher(sql).matches()) {
      send(session, session.sequence, ok(0));
    } else {
      runOnDataSource(session, sql);
    }
  }

  private void selectVariables(Session session, String list) throws Exception {
    String[] items = list.split("\\s*,\\s*");
    String[] names = new String[items.length];
    String[] values = new String[items.length];
    int[] types = new int[items.length];
    for (int i = 0; i < items.length; i++) {
      String[] parts = items[i].trim().split("(?i)\\s+AS\\s+");
      String variable = parts[0].substring(2).toLowerCase(Locale.ENGLISH);
      if (variable.startsWith("session.") || variable.startsWith("global."))
        variable = variable.substring(variable.indexOf('.') + 1);
      names[i] = parts.length > 1 ? parts[1] : parts[0];
      values[i] = variable(session, variable);
      types[i] = ColumnTypes.TYPE_VAR_STRING;
    }
    sendTextResult(session, names, types, new String[][] { values });
  }

  private String variable(Session session, String name) {
    String value = variables.get(name);
    if (value != null)
      return value;
    if (name.equals("version"))
      return options.serverVersion;
    if (name.equals("version_comment"))
      return ServerInfo.productName;
    if (name.equals("max_allowed_packet"))
      return "16777216";
    if (name.equals("auto_increment_increment") || name.equals("autocommit"))
      return "1";
    if (name.startsWith("character_set") )
      return CharsetInfo.findById(options.characterSet).getMysqlName();
    if (name.startsWith("collation"))
      return CharsetInfo.findById(options.characterSet).getCollation();
    if (name.equals("sql_mode") || name.equals("init_connect"))
      return "";
    if (name.equals("time_zone") || name.equals("system_time_zone"))
      return "SYSTEM";
    if (name.equals("lower_case_table_names"))
      return "1";
    if (name.equals("net_buffer_length"))
      return "16384";
    if (name.equals("wait_timeout") || name.equals("interactive_timeout"))
      return "28800";
    if (name.equals("transaction_isolation") || name.equals("tx_isolation"))
      return "READ-COMMITTED";
    if (name.equals("database"))
      return session.database;
    return null;
  }

  private void runOnDataSource(Session session, String sql) throws Exception {
    if (StringUtils2.isNullOrEmpty(session.database))
      throw new DatabaseException(1046, ErrorMessages.noDatabaseSelected);
    BaseConnection connection = session.connections.getConnection(session.database);
    if (connection == null)
      throw new DatabaseException(1049, ErrorMessages.unknownDatabase(session.database));
    ResultCursor cursor = new CursorBase().prepareStatement(connection, 1, sql).execute(new ArrayList<TypedParameter>());
    ColumnInfo[] columns = cursor.getColumns();
    if (columns == null || columns.length == 0 || CursorBase.commandOf(sql) != 0) {
      send(session, session.sequence, ok(Math.max(cursor.getUpdateCount(), 0)));
      return;
    }
    String[] names = new String[columns.length];
    int[] types = new int[columns.length];
    for (int i = 0; i < columns.length; i++) {
      names[i] = columns[i].getLabel();
      types[i] = fieldType(columns[i].getDataType());
    }
    ArrayList<String[]> rows = new ArrayList<String[]>();
    while (cursor.next()) {
      String[] row = new String[columns.length];
      for (int i = 0; i < columns.length; i++)
        row[i] = text(types[i], cursor.getValue(i));
      rows.add(row);
    }
    sendTextResult(session, names, types, rows.toArray(new String[0][]));
  }

  /** The MySQL column type of a JDBC type. */
  static int fieldType(int jdbcType) {
    switch (jdbcType) {
    case Types.BIT:
    case Types.BOOLEAN:
    case Types.TINYINT:
      return ColumnTypes.TYPE_TINY;
    case Types.SMALLINT:
      return ColumnTypes.TYPE_SHORT;
    case Types.INTEGER:
      return ColumnTypes.TYPE_LONG;
    case Types.BIGINT:
      return ColumnTypes.TYPE_LONGLONG;
    case Types.REAL:
      return ColumnTypes.TYPE_FLOAT;
    case Types.FLOAT:
    case Types.DOUBLE:
      return ColumnTypes.TYPE_DOUBLE;
    case Types.DECIMAL:
    case Types.NUMERIC:
      return ColumnTypes.TYPE_NEWDECIMAL;
    case Types.DATE:
      return ColumnTypes.TYPE_DATE;
    case Types.TIME:
      return ColumnTypes.TYPE_TIME;
    case Types.TIMESTAMP:
      return ColumnTypes.TYPE_DATETIME;
    case Types.BINARY:
    case Types.VARBINARY:
    case Types.LONGVARBINARY:
    case Types.BLOB:
      return ColumnTypes.TYPE_BLOB;
    default:
      return ColumnTypes.TYPE_VAR_STRING;
    }
  }

  private static String text(int fieldType, Object value) throws Exception {
    if (value == null)
      return null;
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? "1" : "0";
    if (value instanceof Date && fieldType == ColumnTypes.TYPE_DATE)
      return new java.text.SimpleDateFormat("yyyy-MM-dd").format((Date) value);
    if (value instanceof Date)
      return new java.text.SimpleDateFormat(ColumnTypes.DATE_TIME_PATTERN).format((Date) value);
    if (value instanceof byte[])
      return new String((byte[]) value, "ISO-8859-1");
    return ColumnTypes.formatValue(fieldType, value.toString());
  }

  /** A text result set: the column count, the column definitions, EOF, the rows, EOF. */
  void sendTextResult(Session session, String[] names, int[] types, String[][] rows) throws Exception {
    int seq = session.sequence;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PacketWriter2 count = new PacketWriter2();
    count.writeLengthEncoded(names.length);
    out.write(count.packet(seq++));
    for (int i = 0; i < names.length; i++) {
      PacketWriter2 w = new PacketWriter2();
      StringCodec.writeString(w, "def", CharsetInfo.UTF8);
      StringCodec.writeString(w, session.database, CharsetInfo.UTF8);
      StringCodec.writeString(w, "", CharsetInfo.UTF8);
      StringCodec.writeString(w, "", CharsetInfo.UTF8);
      StringCodec.writeString(w, names[i] == null ? "" : names[i], CharsetInfo.UTF8);
      StringCodec.writeString(w, names[i] == null ? "" : names[i], CharsetInfo.UTF8);
      w.writeByte(0x0C);
      w.writeShort(types[i] == ColumnTypes.TYPE_BLOB ? CharsetInfo.BINARY_ID : options.characterSet);
      w.writeInt(types[i] == ColumnTypes.TYPE_VAR_STRING ? 65535 : 20);
      w.writeByte(types[i]);
      w.writeShort(0);
      w.writeByte(types[i] == ColumnTypes.TYPE_NEWDECIMAL || types[i] == ColumnTypes.TYPE_DOUBLE ? 31 : 0);
      w.writeShort(0);
      out.write(w.packet(seq++));
    }
    out.write(eof().packet(seq++));
    java.nio.charset.Charset charset = charset(session);
    for (int r = 0; r < rows.length; r++) {
      PacketWriter2 w = new PacketWriter2();
      for (int i = 0; i < names.length; i++) {
        if (rows[r][i] == null)
          w.writeByte(0xFB);
        else
          StringCodec.writeString(w, rows[r][i], charset);
      }
      out.write(w.packet(seq++));
    }
    out.write(eof().packet(seq++));
    sendBytes(session.id, out.toByteArray());
  }

  static PacketWriter2 ok(long affectedRows) {
    PacketWriter2 w = new PacketWriter2();
    w.writeByte(0x00);
    w.writeLengthEncoded(affectedRows);
    w.writeLengthEncoded(0);
    w.writeShort(SERVER_STATUS_AUTOCOMMIT);
    w.writeShort(0);
    return w;
  }

  static PacketWriter2 eof() {
    PacketWriter2 w = new PacketWriter2();
    w.writeByte(0xFE);
    w.writeShort(0);
    w.writeShort(SERVER_STATUS_AUTOCOMMIT);
    return w;
  }

  static PacketWriter2 error(int code, String sqlState, String message) {
    PacketWriter2 w = new PacketWriter2();
    w.writeByte(0xFF);
    w.writeShort(code);
    w.writeString("#" + sqlState, CharsetInfo.UTF8);
    w.writeString(message == null ? "" : message, CharsetInfo.UTF8);
    return w;
  }

  private void send(Session session, int sequence, PacketWriter2 payload) throws EncodingException {
    sendBytes(session.id, payload.packet(sequence));
  }
}
