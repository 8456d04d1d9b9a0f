package SelneNor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A command of the TDS server: runs a statement on a data source's connection and sends its
 * result as TDS tokens (COLMETADATA, ROW..., DONE). It keeps the types of the columns it
 * described last, which the rows that follow are written with.
 */
public class CursorBase implements ConnectionFactory {
  /** DONE's current command for a SELECT. */
  public static final short COMMAND_SELECT = 0xC1;
  public static final short COMMAND_INSERT = 0xC3;
  public static final short COMMAND_DELETE = 0xC4;
  public static final short COMMAND_UPDATE = 0xC5;

  /** DONE's current command for statements without rows (clients take row counts only from DML). */
  protected short command = 0;

  protected byte[] columnTypes = new byte[0];
  protected int[] columnLengths = new int[0];
  protected int[] columnPrecisions = new int[0];
  protected int[] columnScales = new int[0];

  /** Runs the statement on the session's current database and sends its whole result. */
  public void execute(Connection3 connection, Query query, Object[] params) throws DatabaseException {
    BaseConnection session = connection.getConnection(null);
    command = commandOf(query.getSql());
    executeCursor(connection, buildStatement(connection, query, 1, session, params), (short) 0, true);
  }

  /** The DONE command of a statement by its first word (INSERT/UPSERT, UPDATE, DELETE), 0 for others. */
  public static short commandOf(String sql) {
    String text = sql == null ? "" : sql.trim().toUpperCase(Locale.ENGLISH);
    if (text.startsWith("INSERT") || text.startsWith("UPSERT"))
      return COMMAND_INSERT;
    if (text.startsWith("UPDATE"))
      return COMMAND_UPDATE;
    if (text.startsWith("DELETE"))
      return COMMAND_DELETE;
    return 0;
  }

  /** Runs the statement and sends only the description of its columns (what sp_prepare returns). */
  public void prepareCursor(Connection3 connection, Query query, Object[] params) throws DatabaseException {
    BaseConnection session = connection.getConnection(null);
    RowSet rows = executeQuery(connection, query, 1, session, params);
    ResponseBuffer response = new ResponseBuffer();
    sendColumnFormat(connection, rows.getTable(), rows.getColumns(), response);
    send(connection, (short) 4, response, false);
  }

  /** The statement for the session: a USE changes the database, anything else runs on the session. */
  public RowSet buildStatement(Connection3 connection, Query query, int flags, BaseConnection session, Object params)
      throws DatabaseException {
    String sql = query.getSql() == null ? "" : query.getSql().trim();
    if (sql.toUpperCase(Locale.ENGLISH).startsWith("USE ") || sql.equalsIgnoreCase("USE")) {
      ResponseBuffer response = new ResponseBuffer();
      connection.changeDatabase(connection.getDatabaseName(query, false), response);
      send(connection, (short) 4, response, false);
      try {
        return new ResultSetAdapter(new java.util.Vector(), new java.util.Vector());
      } catch (Exception e) {
        throw new DatabaseException(20, EncodingException.messageOf(e));
      }
    }
    return executeQuery(connection, query, flags, session, params);
  }

  /** Runs a statement on a data source's connection; params is a list of TypedParameter or a Parameter[]. */
  public RowFetcher executeQuery(Connection3 connection, Query query, int flags, BaseConnection session, Object params)
      throws DatabaseException {
    if (session == null)
      throw new DatabaseException(20, ErrorMessages.noDatabaseSelected);
    try {
      DataQuery statement = prepareStatement(session, flags, query.getSql());
      ResultCursor cursor = statement.execute(toParameters(params));
      return new RowFetcher(query.getStatement(), cursor, connection.getSessionId());
    } catch (DatabaseException e) {
      throw e;
    } catch (Exception e) {
      throw new DatabaseException(20, EncodingException.messageOf(e));
    }
  }

  private static List<TypedParameter> toParameters(Object params) {
    List<TypedParameter> list = new ArrayList<TypedParameter>();
    if (params instanceof List) {
      for (Object p : (List) params)
        list.add((TypedParameter) p);
    } else if (params instanceof Parameter[]) {
      Parameter[] array = (Parameter[]) params;
      for (int i = 0; i < array.length; i++) {
        String name = array[i].name == null ? "" : array[i].name;
        list.add(new TypedParameter(name.startsWith("@") ? name.substring(1) : name, array[i].value));
      }
    }
    return list;
  }

  /** The statement that runs a SQL text on the connection. */
  public DataQuery prepareStatement(BaseConnection session, int flags, String sql) throws Exception {
    return session.getResultFactory().create(session, flags, sql);
  }

  @Override
  public DataQuery createStatement(BaseConnection connection, int flags, String sql) throws Exception {
    return prepareStatement(connection, flags, sql);
  }

  /** Writes the COLMETADATA of the columns and keeps their types for the rows. */
  protected void sendColumnFormat(Connection3 connection, TableReference table, ColumnDescriptor[] columns,
      ResponseBuffer response) throws DatabaseException {
    columnTypes = new byte[columns.length];
    columnLengths = new int[columns.length];
    columnPrecisions = new int[columns.length];
    columnScales = new int[columns.length];
    for (int i = 0; i < columns.length; i++) {
      columnTypes[i] = columns[i].type;
      columnLengths[i] = PacketWriter.lengthOf(columns[i]);
      columnPrecisions[i] = columns[i].precision;
      columnScales[i] = columns[i].scale;
    }
    PacketWriter.writeColumnMetadata(response, connection.getSessionId(), columns, connection.getCollation());
  }

  /**
   * Sends a result: its columns and rows followed by a DONE with the row count (the count of
   * changed rows when it has no columns or is an INSERT, UPDATE or DELETE); status adds DONE bits,
   * last ends the response.
   */
  public int executeCursor(Connection3 connection, RowSet rows, short status, boolean last) throws DatabaseException {
    ResponseBuffer response = new ResponseBuffer();
    ColumnDescriptor[] columns = rows.getColumns();
    long version = connection.getSessionId();
    int count = 0;
    if (columns.length > 0 && command == 0) {
      sendColumnFormat(connection, rows.getTable(), columns, response);
      Object[] values = new Object[columns.length];
      while (rows.next()) {
        for (int i = 0; i < columns.length; i++)
          values[i] = rows.getValue(i);
        PacketWriter.writeRow(response, version, columns, values, connection.getStream());
        count++;
        sendPart(connection, (short) 4, response, 8192);
      }
      PacketWriter.writeDone(response, version, PacketWriter.TOKEN_DONE,
          new CacheFlags(status | PacketWriter.DONE_COUNT, COMMAND_SELECT, count));
    } else {
      count = rows.getUpdateCount();
      int done = count >= 0 ? status | PacketWriter.DONE_COUNT : status;
      PacketWriter.writeDone(response, version, PacketWriter.TOKEN_DONE, new CacheFlags(done, command, Math.max(count, 0)));
    }
    send(connection, (short) 4, response, last);
    return count;
  }

  /** Sends what the buffer holds. */
  protected void send(Connection3 connection, short packetType, ResponseBuffer response, boolean last)
      throws DatabaseException {
    connection.sendMessage(packetType, response.take(), last);
  }

  /** Sends what the buffer holds once it is longer than the threshold, as part of a longer message. */
  protected void sendPart(Connection3 connection, short packetType, ResponseBuffer response, int threshold)
      throws DatabaseException {
    if (response.size() > threshold)
      connection.sendMessage(packetType, response.take(), false);
  }
}
