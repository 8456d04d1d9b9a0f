package SelneNor;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One client of the TDS server (MS-TDS): puts the packets the client sends together into
 * messages and answers them. PRELOGIN is answered without encryption (ENCRYPT_NOT_SUP: clients
 * must connect with encryption off), LOGIN7 checks the user and password against the server's
 * users and answers with the database, collation, language, LOGINACK and packet size; SQL
 * batches and RPC requests (sp_executesql, sp_prepare/sp_execute/sp_prepexec/sp_unprepare, the
 * server cursors and the catalog procedures) run on the connections of the data sources the
 * user may use, one database per data source.
 */
public class TdsClientHandler extends ServerConnection implements Connection3 {
  // packet types
  public static final int PACKET_SQL_BATCH = 0x01;
  public static final int PACKET_RPC = 0x03;
  public static final int PACKET_TABULAR_RESULT = 0x04;
  public static final int PACKET_ATTENTION = 0x06;
  public static final int PACKET_TRANSACTION_MANAGER = 0x0E;
  public static final int PACKET_LOGIN7 = 0x10;
  public static final int PACKET_PRELOGIN = 0x12;

  public static final int STATUS_EOM = 0x01;

  public static final long TDS_71 = 0x71000001L;
  public static final long TDS_72 = 0x72090002L;
  public static final long TDS_73 = 0x730B0003L;
  public static final long TDS_74 = 0x74000004L;

  /** ENVCHANGE types. */
  public static final int ENV_DATABASE = 1;
  public static final int ENV_LANGUAGE = 2;
  public static final int ENV_PACKET_SIZE = 4;
  public static final int ENV_COLLATION = 7;
  public static final int ENV_BEGIN_TRANSACTION = 8;
  public static final int ENV_COMMIT_TRANSACTION = 9;
  public static final int ENV_ROLLBACK_TRANSACTION = 10;

  // RPC procedure ids
  public static final int SP_CURSOR = 1;
  public static final int SP_CURSOROPEN = 2;
  public static final int SP_CURSOROPTION = 8;
  public static final int SP_CURSORFETCH = 7;
  public static final int SP_CURSORCLOSE = 9;
  public static final int SP_EXECUTESQL = 10;
  public static final int SP_PREPARE = 11;
  public static final int SP_EXECUTE = 12;
  public static final int SP_PREPEXEC = 13;
  public static final int SP_UNPREPARE = 15;

  private static final String[] PROCEDURE_NAMES = { "", "sp_cursor", "sp_cursoropen", "sp_cursorprepare",
      "sp_cursorexecute", "sp_cursorprepexec", "sp_cursorunprepare", "sp_cursorfetch", "sp_cursoroption",
      "sp_cursorclose", "sp_executesql", "sp_prepare", "sp_execute", "sp_prepexec", "sp_prepexecrpc", "sp_unprepare" };

  private static final Pattern VARIABLE_SELECT = Pattern
      .compile("(?is)\\s*SELECT\\s+(@@\\w+(?:\\s*,\\s*@@\\w+)*)\\s*;?\\s*");
  private static final Pattern USE_STATEMENT = Pattern.compile("(?is)\\s*USE\\s+(\\[[^\\]]+\\]|\"[^\"]+\"|\\S+?)\\s*;?\\s*");
  private static final Pattern IGNORED_STATEMENT = Pattern.compile(
      "(?is)(?:\\s*(?:SET\\s|IF\\s+@@TRANCOUNT|BEGIN\\s+TRAN|COMMIT|ROLLBACK|DECLARE\\s|EXEC(?:UTE)?\\s+sp_reset_connection)[^;\\r\\n]*;?)+\\s*");

  private final RemotingSession server;
  private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
  private final ByteArrayOutputStream message = new ByteArrayOutputStream();
  private final ByteArrayOutputStream outgoing = new ByteArrayOutputStream();
  private final Hashtable<Integer, ServerCursor> cursors = new Hashtable<Integer, ServerCursor>();
  private int messageType = -1;
  private int verbosity = 0;
  private short spid = 1;
  private int packetId = 1;
  private int packetSize = 4096;
  private long tdsVersion = TDS_74;
  private RecordInfo login = null;
  private String database = "";
  private ConnectionManager2 connections = null;
  private ColumnSettings collation = new ColumnSettings();
  private boolean attention = false;

  public TdsClientHandler(RemotingSession server, Socket socket, String clientId) {
    super(server, socket, server.getSyncObject(), clientId);
    this.server = server;
  }

  /** Sets how much the handler logs (0 errors only .. 3 every packet); false if it has no socket. */
  public boolean configure(int verbosity) {
    this.verbosity = verbosity;
    return getSocket() != null;
  }

  /** Sets the server process id (SPID) this session is known by. */
  public void setSequence(short spid) throws DatabaseException {
    if (spid <= 0)
      throw new DatabaseException(20, "Invalid session id " + spid + ".");
    this.spid = spid;
  }

  public short getSpid() {
    return spid;
  }

  public RecordInfo getLogin() {
    return login;
  }

  // ------------------------------------------------------------------ Connection3

  public long getSessionId() {
    return tdsVersion;
  }

  public ByteStream getStream() {
    return collation.getStream();
  }

  public ColumnSettings getCollation() {
    return collation;
  }

  public String getDatabase() {
    return database;
  }

  public BaseConnection getConnection(String catalog) throws DatabaseException {
    String name = StringUtils2.isNullOrEmpty(catalog) ? database : catalog;
    BaseConnection connection = findSession(name);
    if (connection == null)
      throw new DatabaseException(20, ErrorMessages.unknownDatabase(name));
    return connection;
  }

  public BaseConnection findSession(String name) throws DatabaseException {
    if (connections == null)
      throw new DatabaseException(20, ErrorMessages.handshakeRequired);
    if (StringUtils2.isNullOrEmpty(name))
      return null;
    try {
      return connections.getConnection(name);
    } catch (Exception e) {
      throw new DatabaseException(20, EncodingException.messageOf(e));
    }
  }

  public String getDatabaseName(Query query, boolean lowerCase) throws DatabaseException {
    Matcher m = USE_STATEMENT.matcher(query.getSql() == null ? "" : query.getSql());
    if (!m.matches())
      throw new DatabaseException(20, ErrorMessages.databaseNameEmpty);
    String name = unquote(m.group(1));
    return lowerCase ? name.toLowerCase(Locale.ENGLISH) : name;
  }

  private static String unquote(String name) {
    String n = name.trim();
    if (n.length() >= 2 && ((n.charAt(0) == '[' && n.endsWith("]")) || (n.charAt(0) == '"' && n.endsWith("\""))))
      return n.substring(1, n.length() - 1);
    return n;
  }

  public void changeDatabase(String name, ResponseBuffer response) throws DatabaseException {
    if (findSession(name) == null)
      throw new DatabaseException(20, ErrorMessages.unknownDatabase(name));
    String old = database;
    database = name;
    PacketWriter.writeEnvChange(response, new FieldSlot(ENV_DATABASE, 0, name, old));
    PacketWriter.writeMessage(response, tdsVersion, false, 5701, 2, 0, "Changed database context to '" + name + "'.",
        server.getSettings().serverName, "", 1);
  }

  /**
   * Sends a message: it is cut into packets of the negotiated size; the last packet of a
   * message ends it (status EOM) once last is set.
   */
  public void sendMessage(int packetType, byte[] data, boolean last) throws DatabaseException {
    synchronized (outgoing) {
      outgoing.write(data, 0, data.length);
      int room = packetSize - 8;
      byte[] all = outgoing.toByteArray();
      int offset = 0;
      while (all.length - offset > room || (last && offset < all.length)) {
        int size = Math.min(room, all.length - offset);
        boolean end = last && offset + size == all.length;
        writePacket(packetType, end ? STATUS_EOM : 0, all, offset, size);
        offset += size;
      }
      if (last && all.length == 0)
        writePacket(packetType, STATUS_EOM, all, 0, 0);
      outgoing.reset();
      outgoing.write(all, offset, all.length - offset);
    }
  }

  private void writePacket(int type, int status, byte[] data, int offset, int length) throws DatabaseException {
    byte[] packet = new byte[length + 8];
    System.arraycopy(PacketWriter.header(type, status, length + 8, spid, packetId), 0, packet, 0, 8);
    System.arraycopy(data, offset, packet, 8, length);
    packetId = (packetId + 1) & 0xFF;
    try {
      sendBytes(packet);
    } catch (EncodingException e) {
      throw new DatabaseException(20, EncodingException.messageOf(e));
    }
    if (verbosity >= 3)
      server.onBinary(getSessionKey(), packet);
  }

  // ------------------------------------------------------------------ receiving

  /** Takes bytes the client sent; each whole message is answered. */
  public void receivePacketData(byte[] data) {
    List<Object[]> messages = new ArrayList<Object[]>();
    synchronized (incoming) {
      incoming.write(data, 0, data.length);
      byte[] all = incoming.toByteArray();
      int offset = 0;
      while (all.length - offset >= 8) {
        int length = ((all[offset + 2] & 0xFF) << 8) | (all[offset + 3] & 0xFF);
        if (length < 8) {
          server.fireEnd(getSessionKey(), 20, ErrorMessages.invalidPacketHeader);
          close(true, false);
          return;
        }
        if (all.length - offset < length)
          break;
        int type = all[offset] & 0xFF;
        int status = all[offset + 1] & 0xFF;
        if (type == PACKET_ATTENTION) {
          attention = true;
          messages.add(new Object[] { Integer.valueOf(type), new byte[0] });
        } else {
          if (messageType != type)
            message.reset();
          messageType = type;
          message.write(all, offset + 8, length - 8);
          if ((status & STATUS_EOM) != 0) {
            messages.add(new Object[] { Integer.valueOf(type), message.toByteArray() });
            message.reset();
            messageType = -1;
          }
        }
        offset += length;
      }
      incoming.reset();
      incoming.write(all, offset, all.length - offset);
    }
    for (Object[] m : messages)
      dispatch(((Integer) m[0]).intValue(), (byte[]) m[1]);
  }

  private void dispatch(int type, byte[] data) {
    try {
      switch (type) {
      case PACKET_PRELOGIN:
        sendMessage(PACKET_TABULAR_RESULT, TdsLoginCodec.preLoginResponse(data, server.getSettings()), true);
        break;
      case PACKET_LOGIN7:
        login(data);
        break;
      case PACKET_SQL_BATCH:
        requireLogin();
        attention = false;
        runBatch(data);
        break;
      case PACKET_RPC:
        requireLogin();
        attention = false;
        runRpc(data);
        break;
      case PACKET_ATTENTION: {
        ResponseBuffer response = new ResponseBuffer();
        PacketWriter.writeDone(response, tdsVersion, PacketWriter.TOKEN_DONE, new CacheFlags(PacketWriter.DONE_ATTN, 0, 0));
        sendMessage(PACKET_TABULAR_RESULT, response.take(), true);
        break;
      }
      case PACKET_TRANSACTION_MANAGER:
        requireLogin();
        sendDone(0, 0, 0, true);
        break;
      default:
        throw new DatabaseException(20, ErrorMessages.packetNotSupported("0x" + Integer.toHexString(type)));
      }
    } catch (Exception e) {
      sendError(e, type == PACKET_LOGIN7 ? 18456 : 50000, type == PACKET_LOGIN7 ? 14 : 16);
      server.fireEnd(getSessionKey(), e instanceof DatabaseException ? ((DatabaseException) e).getCode() : 20,
          EncodingException.messageOf(e));
      if (type == PACKET_LOGIN7 || type == PACKET_PRELOGIN)
        close(true, true);
    }
  }

  private void requireLogin() throws DatabaseException {
    if (login == null || login.status != RecordState.LOGGED_IN)
      throw new DatabaseException(20, ErrorMessages.handshakeRequired);
  }

  /** An ERROR token and a DONE with the error bit. */
  private void sendError(Exception e, int number, int severity) {
    try {
      ResponseBuffer response = new ResponseBuffer();
      String text = EncodingException.messageOf(e);
      PacketWriter.writeMessage(response, tdsVersion, true, number, 1, severity, text == null ? e.toString() : text,
          server.getSettings().serverName, "", 1);
      PacketWriter.writeDone(response, tdsVersion, PacketWriter.TOKEN_DONE, new CacheFlags(PacketWriter.DONE_ERROR, 0, 0));
      synchronized (outgoing) {
        outgoing.reset();
      }
      sendMessage(PACKET_TABULAR_RESULT, response.take(), true);
    } catch (Exception ignored) {
      // the client is gone
    }
    server.onRecord(1, getSessionKey(), number, EncodingException.messageOf(e), null, null);
  }

  private void sendDone(int status, int command, long count, boolean last) throws DatabaseException {
    ResponseBuffer response = new ResponseBuffer();
    PacketWriter.writeDone(response, tdsVersion, PacketWriter.TOKEN_DONE, new CacheFlags(status, command, count));
    sendMessage(PACKET_TABULAR_RESULT, response.take(), last);
  }

  // ------------------------------------------------------------------ pre-login and login

  private void login(byte[] data) throws Exception {
    RecordInfo info = TdsLoginCodec.parseLogin(data);
    String user = info.name;
    if (StringUtils2.isNullOrEmpty(user))
      throw new DatabaseException(14, MessageFormatter.loginFailed(""));
    server.verifyFieldPair(user, TdsLoginCodec.field(info, "Password"));
    String requested = TdsLoginCodec.field(info, "Database");
    StringValueList[] sources = server.filterDataSources(user);
    String name = null;
    for (int i = 0; i < sources.length; i++)
      if (sources[i].name.equalsIgnoreCase(requested))
        name = sources[i].name;
    if (name == null && !StringUtils2.isNullOrEmpty(requested))
      throw new DatabaseException(14, "Cannot open database \"" + requested + "\" requested by the login. "
          + MessageFormatter.loginFailed(user));
    if (name == null && server.isStrict())
      throw new DatabaseException(14, ErrorMessages.noDatabaseSelected + " " + MessageFormatter.loginFailed(user));
    if (name == null)
      name = sources.length > 0 ? sources[0].name : "master";

    long version = info.timestamp;
    tdsVersion = version >= TDS_74 ? TDS_74 : version >= TDS_73 ? TDS_73 : version >= TDS_72 ? TDS_72 : TDS_71;
    int requestedSize = info.size;
    packetSize = requestedSize <= 0 ? server.getSettings().packetSize : Math.max(512, Math.min(32767, requestedSize));
    RecordInfo session = new RecordInfo();
    session.name = user;
    session.items = sources;
    session.owner = collation;
    connections = new ConnectionManager2(session);
    info.owner = collation;
    info.status = RecordState.LOGGED_IN;
    login = info;
    database = name;

    ServerSettings settings = server.getSettings();
    ResponseBuffer response = new ResponseBuffer();
    PacketWriter.writeEnvChange(response, new FieldSlot(ENV_DATABASE, 0, name, "master"));
    PacketWriter.writeMessage(response, tdsVersion, false, 5701, 2, 0, "Changed database context to '" + name + "'.",
        settings.serverName, "", 1);
    PacketWriter.writeEnvChange(response, new FieldSlot(ENV_COLLATION, 0, collation.toBytes(), new byte[0]));
    PacketWriter.writeEnvChange(response, new FieldSlot(ENV_LANGUAGE, 0, settings.language, ""));
    PacketWriter.writeMessage(response, tdsVersion, false, 5703, 1, 0,
        "Changed language setting to " + settings.language + ".", settings.serverName, "", 1);
    PacketWriter.writeLoginAck(response, new BinaryRecord((byte) 1, tdsVersion, settings.programName,
        settings.getVersionBytes()));
    PacketWriter.writeEnvChange(response, new FieldSlot(ENV_PACKET_SIZE, 0, "" + packetSize, "" + requestedSize));
    PacketWriter.writeDone(response, tdsVersion, PacketWriter.TOKEN_DONE, new CacheFlags(0, 0, 0));
    sendMessage(PACKET_TABULAR_RESULT, response.take(), true);
    server.onRecord(2, getSessionKey(), 0, LoginMessages.connectedMessage(user, ThreadUtil.remoteAddress(getSocket()),
        ThreadUtil.remotePort(getSocket())), null, null);
  }

  // ------------------------------------------------------------------ SQL batches

  /** Skips ALL_HEADERS (TDS 7.2 and later) and returns where the request itself starts. */
  private int skipHeaders(byte[] data) {
    if (tdsVersion < TDS_72 || data.length < 4)
      return 0;
    int total = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 24);
    return total >= 4 && total <= data.length ? total : 0;
  }

  private void runBatch(byte[] data) throws Exception {
    int start = skipHeaders(data);
    String sql = new String(data, start, data.length - start, Encodings.DEFAULT);
    if (verbosity >= 2)
      server.onRecord(2, getSessionKey(), 0, sql, null, null);
    Matcher ignored = IGNORED_STATEMENT.matcher(sql);
    if (ignored.lookingAt() && ignored.end() < sql.length())
      sql = sql.substring(ignored.end());
    Matcher variables = VARIABLE_SELECT.matcher(sql);
    if (variables.matches()) {
      sendVariables(variables.group(1));
    } else if (USE_STATEMENT.matcher(sql).matches()) {
      new UseDatabaseCommand().execute(this, new Query(sql, null, StatementType.UNPARSED), null);
    } else if (IGNORED_STATEMENT.matcher(sql).matches()) {
      sendDone(0, 0, 0, true);
    } else {
      new CursorBase().execute(this, toQuery(sql), null);
    }
  }

  /** The statement parsed when the SQL parser reads it; else as text, for the data source to read. */
  private static Query toQuery(String sql) {
    try {
      return Query.parse(sql, TdsServerBase.PARSE_OPTIONS);
    } catch (Exception e) {
      return new Query(sql, null, StatementType.UNPARSED);
    }
  }

  /** Answers SELECT @@NAME, ...: a row of the server and session variables. */
  private void sendVariables(String list) throws Exception {
    String[] names = list.split("\\s*,\\s*");
    Vector header = new Vector();
    Vector row = new Vector();
    for (int i = 0; i < names.length; i++) {
      Object value = variable(names[i].trim());
      MemoryDataItem column = new MemoryDataItem();
      column.setValue("COLUMN_NAME", "");
      boolean number = value instanceof Number;
      column.setValue("TDS_TYPE", "" + (number ? (byte) PacketWriter.TYPE_INTN : (byte) PacketWriter.TYPE_NVARCHAR));
      column.setValue("COLUMN_SIZE", number ? "4" : "256");
      header.add(column);
      row.add(value);
    }
    Vector rows = new Vector();
    rows.add(row);
    new CursorBase().executeCursor(this, new ResultSetAdapter(header, rows), (short) 0, true);
  }

  private Object variable(String name) throws DatabaseException {
    String key = name.toUpperCase(Locale.ENGLISH);
    String alias = server.getAlias(key);
    if (alias != null)
      return alias;
    ServerSettings settings = server.getSettings();
    if (key.equals("@@SPID"))
      return Integer.valueOf(spid);
    if (key.equals("@@VERSION"))
      return settings.programName + " " + settings.getVersionString() + " (" + ServerInfo.productName + ")";
    if (key.equals("@@SERVERNAME"))
      return settings.serverName;
    if (key.equals("@@LANGUAGE"))
      return settings.language;
    if (key.equals("@@TRANCOUNT") || key.equals("@@ERROR") || key.equals("@@ROWCOUNT"))
      return Integer.valueOf(0);
    if (key.equals("@@MAX_PRECISION"))
      return Integer.valueOf(38);
    if (key.equals("@@PACKSIZE"))
      return Integer.valueOf(packetSize);
    if (key.equals("@@DBNAME") || key.equals("@@DATABASE"))
      return database;
    SessionVariables variables = server.getSession();
    Object value = variables == null ? null : variables.get(key);
    if (value == null)
      throw new DatabaseException(20, ErrorMessages.variableNotFound(name));
    return value;
  }

  // ------------------------------------------------------------------ RPC

  private void runRpc(byte[] data) throws Exception {
    ValueReader reader = new ValueReader(data);
    reader.skip(skipHeaders(data));
    while (reader.hasRemaining()) {
      int nameLength = reader.readUShort();
      String procedure;
      int procedureId = 0;
      if (nameLength == 0xFFFF) {
        procedureId = reader.readUShort();
        procedure = procedureId < PROCEDURE_NAMES.length ? PROCEDURE_NAMES[procedureId] : "" + procedureId;
      } else {
        procedure = reader.readString(nameLength * 2, Encodings.DEFAULT);
      }
      reader.readUShort();
      List<Parameter> params = new ArrayList<Parameter>();
      while (reader.hasRemaining()) {
        reader.mark();
        int next = reader.readByte();
        reader.reset();
        if (next == 0x80 || next == 0xFF || next == 0xFE) {
          reader.skip(1);
          break;
        }
        params.add(readParameter(reader));
      }
      if (verbosity >= 2)
        server.onRecord(2, getSessionKey(), 0, procedure + " " + params, null, null);
      runProcedure(procedureId, procedure, params.toArray(new Parameter[0]), !reader.hasRemaining());
    }
  }

  /** Reads a parameter of an RPC request: name, status, TYPE_INFO and value. */
  Parameter readParameter(ValueReader reader) throws Exception {
    Parameter p = new Parameter();
    p.name = reader.readString(reader.readByte() * 2, Encodings.DEFAULT);
    p.status = (byte) reader.readByte();
    int type = reader.readByte();
    p.typeCode = (byte) type;
    switch (type) {
    case PacketWriter.TYPE_INTN:
      p.length = reader.readByte();
      p.value = ColumnValueReader.readIntN(reader);
      break;
    case PacketWriter.TYPE_BITN:
      p.length = reader.readByte();
      p.value = ColumnValueReader.readBitN(reader);
      break;
    case PacketWriter.TYPE_FLTN:
      p.length = reader.readByte();
      p.value = ColumnValueReader.readFloatN(reader);
      break;
    case PacketWriter.TYPE_GUID:
      p.length = reader.readByte();
      p.value = ColumnValueReader.readGuid(reader);
      break;
    case PacketWriter.TYPE_DATETIMN:
      p.length = reader.readByte();
      p.value = ColumnValueReader.readDateTimeN(reader);
      break;
    case PacketWriter.TYPE_MONEYN:
      p.length = reader.readByte();
      p.value = readMoney(reader);
      break;
    case PacketWriter.TYPE_DECIMALN:
    case PacketWriter.TYPE_NUMERICN:
      p.length = reader.readByte();
      p.precision = (short) reader.readByte();
      p.scale = (short) reader.readByte();
      p.value = readDecimal(reader, p.precision, p.scale);
      break;
    case PacketWriter.TYPE_DATEN:
      p.value = ColumnValueReader.readDate(reader);
      break;
    case PacketWriter.TYPE_TIMEN:
      p.scale = (short) reader.readByte();
      p.value = ColumnValueReader.readTime(reader, p.scale);
      break;
    case PacketWriter.TYPE_DATETIME2N:
      p.scale = (short) reader.readByte();
      p.value = ColumnValueReader.readDateTime2(reader, p.scale);
      break;
    case PacketWriter.TYPE_DATETIMEOFFSETN:
      p.scale = (short) reader.readByte();
      p.value = ColumnValueReader.readDateTimeOffset(reader);
      break;
    case PacketWriter.TYPE_INT1:
      p.value = ColumnValueReader.readTinyInt(reader);
      break;
    case PacketWriter.TYPE_BIT:
      p.value = ColumnValueReader.readBit(reader);
      break;
    case PacketWriter.TYPE_INT2:
      p.value = ColumnValueReader.readSmallInt(reader);
      break;
    case PacketWriter.TYPE_INT4:
      p.value = ColumnValueReader.readInt(reader);
      break;
    case PacketWriter.TYPE_INT8:
      p.value = ColumnValueReader.readBigInt(reader);
      break;
    case PacketWriter.TYPE_FLT4:
      p.value = ColumnValueReader.readReal(reader);
      break;
    case PacketWriter.TYPE_FLT8:
      p.value = ColumnValueReader.readFloat(reader);
      break;
    case PacketWriter.TYPE_DATETIME:
      p.value = ColumnValueReader.readDateTime(reader);
      break;
    case PacketWriter.TYPE_DATETIM4:
      p.value = ColumnValueReader.readSmallDateTime(reader);
      break;
    case PacketWriter.TYPE_NVARCHAR:
    case PacketWriter.TYPE_NCHAR:
      p.length = reader.readUShort();
      reader.readBytes(5);
      p.value = p.length == PacketWriter.MAX_LENGTH ? plpString(reader, Encodings.DEFAULT)
          : ColumnValueReader.readNVarChar(reader);
      break;
    case PacketWriter.TYPE_BIGVARCHAR:
    case PacketWriter.TYPE_BIGCHAR:
      p.length = reader.readUShort();
      reader.readBytes(5);
      p.value = p.length == PacketWriter.MAX_LENGTH ? plpString(reader, getStream().getCharset())
          : ColumnValueReader.readEncodedVarChar(reader, getStream());
      break;
    case PacketWriter.TYPE_BIGVARBINARY:
    case PacketWriter.TYPE_BIGBINARY:
      p.length = reader.readUShort();
      p.value = p.length == PacketWriter.MAX_LENGTH ? readPlp(reader)
          : ColumnValueReader.readLongBinary(reader, 0, p.length);
      break;
    case PacketWriter.TYPE_NULL:
      p.value = null;
      break;
    default:
      throw new DatabaseException(20, ErrorMessages.dataTypeIdNotSupported(type));
    }
    return p;
  }

  /** A decimal of any length (sign byte, then the magnitude little-endian); null for length 0. */
  static Object readDecimal(ValueReader reader, int precision, int scale) throws Exception {
    reader.mark();
    int length = reader.readByte();
    reader.reset();
    if (length == 5 || length == 9 || length == 0)
      return ColumnValueReader.readDecimalN(reader, (short) precision, (short) scale);
    reader.readByte();
    int sign = reader.readByte();
    byte[] little = reader.readBytes(length - 1);
    byte[] big = new byte[little.length + 1];
    for (int i = 0; i < little.length; i++)
      big[big.length - 1 - i] = little[i];
    BigDecimal value = new BigDecimal(new BigInteger(big), scale);
    return sign == 0 ? value.negate() : value;
  }

  private static Object readMoney(ValueReader reader) throws Exception {
    int length = reader.readByte();
    if (length == 0)
      return null;
    long units = length == 4 ? reader.readInt() : (((long) reader.readInt()) << 32) | (reader.readInt() & 0xFFFFFFFFL);
    return BigDecimal.valueOf(units, 4);
  }

  /** Partially length-prefixed data: the total length, chunks up to a zero-length one; null for all ones. */
  static byte[] readPlp(ValueReader reader) throws Exception {
    long total = reader.readLongValue();
    if (total == -1L)
      return null;
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int chunk;
    while ((chunk = reader.readInt()) != 0)
      data.write(reader.readBytes(chunk));
    return data.toByteArray();
  }

  private static String plpString(ValueReader reader, java.nio.charset.Charset charset) throws Exception {
    byte[] data = readPlp(reader);
    return data == null ? null : new String(data, charset);
  }

  private void runProcedure(int id, String name, Parameter[] params, boolean last) throws Exception {
    String proc = name.toLowerCase(Locale.ENGLISH);
    if (proc.startsWith("dbo.") || proc.startsWith("sys."))
      proc = proc.substring(4);
    if (proc.startsWith("master.dbo.") || proc.startsWith("master..") )
      proc = proc.substring(proc.lastIndexOf('.') + 1);
    if (id == SP_EXECUTESQL || proc.equals(SqlServerMetaData.executeSqlProc)) {
      sendRpcResult(SqlServerMetaData.executeQuery(new CursorBase(), getConnection(null), params, tdsVersion), null, last,
          CursorBase.commandOf(stringValue(params, 0)));
    } else if (id == SP_PREPEXEC || proc.equals("sp_prepexec")) {
      int handle = RemotingSession.shared.register(stringValue(params, 2), stringValue(params, 1));
      sendRpcResult(SqlServerMetaData.executeQuery(new CursorBase(), getConnection(null), shift(params, 2), tdsVersion),
          Integer.valueOf(handle), last, CursorBase.commandOf(stringValue(params, 2)));
    } else if (id == SP_PREPARE || proc.equals("sp_prepare")) {
      int handle = RemotingSession.shared.register(stringValue(params, 2), stringValue(params, 1));
      sendRpcStatus(Integer.valueOf(handle), last);
    } else if (id == SP_EXECUTE || proc.equals("sp_execute")) {
      String[] statement = RemotingSession.shared.lookup(intValue(params, 0));
      if (statement == null)
        throw new DatabaseException(8179, "Could not find prepared statement with handle " + intValue(params, 0) + ".");
      Parameter[] call = new Parameter[params.length + 1];
      call[0] = new Parameter("", statement[0]);
      call[1] = new Parameter("", statement[1]);
      System.arraycopy(params, 1, call, 2, params.length - 1);
      sendRpcResult(SqlServerMetaData.executeQuery(new CursorBase(), getConnection(null), call, tdsVersion), null, last,
          CursorBase.commandOf(statement[0]));
    } else if (id == SP_UNPREPARE || proc.equals("sp_unprepare")) {
      RemotingSession.shared.remove(intValue(params, 0));
      sendRpcStatus(null, last);
    } else if (id == SP_CURSOROPEN || proc.equals("sp_cursoropen")) {
      ServerCursor cursor = new ServerCursor(this, params);
      cursors.put(Integer.valueOf(cursor.getCursorId()), cursor);
      cursor.open();
    } else if (id == SP_CURSORFETCH || proc.equals("sp_cursorfetch")) {
      cursor(params).fetchRows(params, true);
    } else if (id == SP_CURSOR || proc.equals("sp_cursor")) {
      cursor(params).applyCursorCommand(params);
    } else if (id == SP_CURSOROPTION || proc.equals("sp_cursoroption")) {
      cursor(params).deallocate(params);
    } else if (id == SP_CURSORCLOSE || proc.equals("sp_cursorclose")) {
      ServerCursor cursor = cursor(params);
      cursors.remove(Integer.valueOf(cursor.getCursorId()));
      cursor.close();
    } else if (proc.equals(SqlServerMetaData.resetConnectionProc) || proc.equals(SqlServerMetaData.getSchemaLockProc)
        || proc.equals(SqlServerMetaData.releaseSchemaLockProc)) {
      sendRpcStatus(null, last);
    } else {
      sendRpcResult(catalogProcedure(proc, params), null, last);
    }
  }

  /** The SQL Server catalog procedures of OLE DB clients (linked servers), answered from the data source. */
  private RowSet catalogProcedure(String proc, Parameter[] params) throws Exception {
    BaseConnection session = getConnection(null);
    TableReference table = new TableReference(database);
    Date now = new Date();
    if (proc.equals(SqlServerMetaData.tablesRowsetProc))
      return SqlServerMetaData.getTablesByName(session, params, now, table);
    if (proc.equals(SqlServerMetaData.tablesRowset2Proc))
      return SqlServerMetaData.getTables(session, params, now, table);
    if (proc.equals(SqlServerMetaData.foreignKeysRowsetProc))
      return SqlServerMetaData.getForeignKeys(session, params, table);
    if (proc.equals(SqlServerMetaData.foreignKeysRowset2Proc) || proc.equals(SqlServerMetaData.foreignKeysRowsetV2Proc))
      return SqlServerMetaData.getPrimaryKeyForeignKeys(session, params, table);
    if (proc.equals(SqlServerMetaData.foreignKeysRowset3Proc) || proc.equals(SqlServerMetaData.foreignKeysRowsetV3Proc))
      return SqlServerMetaData.getAllForeignKeys(session, params, table);
    if (proc.equals(SqlServerMetaData.catalogsRowset2Proc) || proc.equals("sp_catalogs_rowset"))
      return SqlServerMetaData.getDataSourceTypes(server.filterDataSources(login.name));
    if (proc.equals(SqlServerMetaData.tablesInfo90RowsetProc))
      return SqlServerMetaData.getColumns(session, params, table, false);
    if (proc.equals(SqlServerMetaData.tablesInfo90Rowset64Proc))
      return SqlServerMetaData.getColumns(session, params, table, true);
    if (proc.equals(SqlServerMetaData.indexes100RowsetProc) || proc.equals(SqlServerMetaData.indexes100Rowset2Proc))
      return SqlServerMetaData.getIndexInfo();
    if (proc.equals(SqlServerMetaData.columns100RowsetProc))
      return SqlServerMetaData.getColumnsForTable(session, collation, params, table);
    if (proc.equals(SqlServerMetaData.columns100Rowset2Proc))
      return SqlServerMetaData.getColumnsForSchema(session, collation, params, table);
    if (proc.equals(SqlServerMetaData.tableStatistics2RowsetProc))
      return SqlServerMetaData.getStatistics();
    if (proc.equals(SqlServerMetaData.providerTypes100RowsetProc))
      return SqlServerMetaData.getTypeInfo(params);
    if (proc.equals("sp_schemata_rowset"))
      return SqlServerMetaData.getSchemas();
    throw new DatabaseException(2812, ErrorMessages.unknownProcedure(proc));
  }

  private ServerCursor cursor(Parameter[] params) throws DatabaseException {
    ServerCursor cursor = cursors.get(Integer.valueOf(intValue(params, 0)));
    if (cursor == null)
      throw new DatabaseException(16945, "The cursor was not declared.");
    return cursor;
  }

  private static Parameter[] shift(Parameter[] params, int statementIndex) {
    // sp_prepexec: handle, declarations, statement, values -> statement, declarations, values
    Parameter[] call = new Parameter[Math.max(0, params.length - 1)];
    if (params.length < 3)
      return call;
    call[0] = params[statementIndex];
    call[1] = params[1];
    System.arraycopy(params, 3, call, 2, params.length - 3);
    return call;
  }

  private static String stringValue(Parameter[] params, int index) throws DatabaseException {
    if (index >= params.length)
      throw new DatabaseException(16, ErrorMessages.invalidParamCount);
    return params[index].value == null ? null : params[index].value.toString();
  }

  private static int intValue(Parameter[] params, int index) throws DatabaseException {
    if (index >= params.length || !(params[index].value instanceof Number))
      throw new DatabaseException(16, ErrorMessages.invalidParamType);
    return ((Number) params[index].value).intValue();
  }

  /** The result of a procedure: its rows, RETURNSTATUS 0, the handle as output value, DONEPROC. */
  private void sendRpcResult(RowSet rows, Integer handle, boolean last) throws Exception {
    sendRpcResult(rows, handle, last, (short) 0);
  }

  private void sendRpcResult(RowSet rows, Integer handle, boolean last, short command) throws Exception {
    ResponseBuffer response = new ResponseBuffer();
    ColumnDescriptor[] columns = rows.getColumns();
    CursorBase writer = new CursorBase();
    int count = 0;
    if (columns.length > 0 && command == 0) {
      writer.sendColumnFormat(this, rows.getTable(), columns, response);
      Object[] values = new Object[columns.length];
      while (rows.next() && !attention) {
        for (int i = 0; i < columns.length; i++)
          values[i] = rows.getValue(i);
        PacketWriter.writeRow(response, tdsVersion, columns, values, getStream());
        count++;
        writer.sendPart(this, (short) PACKET_TABULAR_RESULT, response, 8192);
      }
      PacketWriter.writeCount(response, tdsVersion, (short) (PacketWriter.DONE_MORE | PacketWriter.DONE_COUNT),
          CursorBase.COMMAND_SELECT, count);
    } else {
      count = rows.getUpdateCount();
      PacketWriter.writeCount(response, tdsVersion, (short) (PacketWriter.DONE_MORE | (count >= 0 ? PacketWriter.DONE_COUNT : 0)),
          command, Math.max(count, 0));
    }
    finishRpc(response, handle, last);
  }

  private void sendRpcStatus(Integer handle, boolean last) throws Exception {
    finishRpc(new ResponseBuffer(), handle, last);
  }

  private void finishRpc(ResponseBuffer response, Integer handle, boolean last) throws Exception {
    PacketWriter.writeStatus(response, 0);
    if (handle != null)
      PacketWriter.writeParameter(response, tdsVersion, (short) 0, "", (byte) 1, 0, (short) 0,
          DataType.forLength((short) 4), handle);
    PacketWriter.writeDone(response, tdsVersion, (short) (last ? 0 : PacketWriter.DONE_MORE), (short) 0xE0, 0L);
    sendMessage(PACKET_TABULAR_RESULT, response.take(), last);
  }

  @Override
  public void close(boolean notify, boolean graceful) {
    if (login != null)
      login.status = RecordState.CLOSED;
    if (connections != null)
      connections.closeAll();
    super.close(notify, graceful);
  }
}
