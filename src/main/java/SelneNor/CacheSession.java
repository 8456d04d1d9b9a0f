/*
 * Writes query rows into a table of a JDBC cache database, and keeps metadata tables that describe
 * tables, columns, procedures and key constraints. A caching operation starts with cacheTable
 * (directly, or through prepareInsert, prepareUpdate or the public createTable): it opens the
 * connection, creates or alters the target table to fit the sink's columns and loads that table's
 * column names. Rows then go through insertRow, updateRow or saveRow, which use statements
 * prepared by CachedRowStatements, until endCache or finish commits or rolls back and releases the
 * connection. Every helper shares one DbConnection, counted by openConnection and
 * releaseConnection through openCount, so nested helpers can open and release freely. The deferred
 * and inTransaction flags move commit control to the caller, and the asys_* tables are built by
 * createSystemTables and filled by registerTable and registerProcedure.
 */
package SelneNor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Manages all cache operations.
 */
public class CacheSession {

  /**
   * Static, so it is shared by every CacheSession loaded by the same class loader; alterColumn,
   * modifyColumn and dropTable hold it, so their schema statements from different sessions run one
   * at a time.
   */
  private static final Object lock = new Object();
  /**
   * Column names per table, keyed by the upper-cased table name so lookups ignore case;
   * loadTableColumns fills each entry once and this class never refreshes it.
   */
  private Hashtable<String, List<String>> columnCache;
  private ConnectionOptions options;
  /**
   * The one DbConnection every statement runs on. It holds the current statement, its bound
   * parameters and its result set, so each execute method prepares, binds and runs in a single
   * sequence, and the next call replaces that state.
   */
  private DbConnection connection;
  /**
   * Builds the insert, update and key-select statements for the current cache table; cacheTable
   * replaces it for each operation and endCache closes its statements.
   */
  private CachedRowStatements statements;
  /**
   * Receives the per-row callbacks and the schema command messages sent by log(int, String); it is
   * set for one operation and cleared by endCache.
   */
  private CacheListener listener;
  /**
   * Target of log(String, int); the instance initializer near the end of the class sets it to
   * forward to owner, and callers may replace it.
   */
  public CacheLogger logger;
  public BatchMerger batchMerger;
  /**
   * When true, commits are left to someone else: cacheTable leaves auto-commit as it is,
   * checkBatch makes no periodic commits, and endCache neither commits nor rolls back.
   */
  public boolean deferred;
  public boolean commitOnClose;

  static final int LEVEL_1 = 1;
  static final int LEVEL_2 = 2;
  static final int LEVEL_4 = 4;

  static final int MODE_1 = 1;
  static final int MODE_2 = 2;
  static final int MODE_3 = 3;
  static final int MODE_4 = 4;

  /**
   * True from a successful cacheTable until endCache; it blocks a second operation from starting
   * and decides whether endCache ends the transaction.
   */
  private boolean caching;
  /**
   * Number of openConnection calls not yet matched by releaseConnection since the connection was
   * last really opened; the connection closes when it falls back to zero.
   */
  private int openCount;
  /**
   * Dialect name followed by the displayed connection string in brackets, set on each real open
   * and used in log messages; it stays null until the first open, and shutdown tests that.
   */
  private String connectionName;
  /**
   * Target table of the running operation; checkNotInChangeSet requires it to be set before any
   * row write or DELETE.
   */
  private String tableName = null;

  /**
   * The commitOnEnd argument of cacheTable: when set, endCache commits even when it is called with
   * commit false.
   */
  private boolean transactional;
  /**
   * Rows counted toward the next periodic commit in checkBatch.
   */
  private int rowCount = 0;
  private ResultSink3 sink;

  /**
   * Set by connect and cleared by shutdown; while it is set, releaseConnection returns without
   * decrementing openCount or closing.
   */
  private boolean keepOpen = false;
  private int defaultTimeout = 5000;

  /**
   * Creates a new instance of CacheSession
   */
  public CacheSession(String driver, String cs)
      throws Exception {
    // Delegates with the generic dialect and a new ConnectionOptions object.
    this(driver, cs, DatabaseType.Generic, new ConnectionOptions());
  }

  /**
   * Creates a new instance of CacheSession
   */
  public CacheSession(String driver, String url, DatabaseType dbMode,
      ConnectionOptions options) throws Exception {
    // Initial state: no operation running and no connection opened yet (the connection is only
    // built below, never opened).
    commitOnClose = true;
    columnCache = new Hashtable();
    // A placeholder only; applyOptions below replaces it with the options argument.
    this.options = new ConnectionOptions();
    openCount = 0;
    tableName = null;
    rowCount = 0;
    deferred = false;

    // Both the driver and the URL must be non-empty; either check fails before any connection
    // object is built.
    if (driver == null || driver.length() <= 0) {
      throw ErrorFactory2.create(
          "CacheException",
          "No driver for the cache database was configured. Set this with the CacheDriver property.",
          new Object[0]);
    }
    if (url == null || url.length() <= 0) {
      throw ErrorFactory2.create(
          "CacheException",
          "The connection string to the cache was not configured. Set this with the CacheConnection property.",
          new Object[0]);
    }
    //Create the database connection...
    connection = new DbConnection(driver, url, dbMode, options);
    // Must run after the connection exists, because it writes the identifier casing and
    // invalid-date settings into the connection's dialect.
    applyOptions(options);
    //Connection is not opened here...
    statements = new CachedRowStatements(this);
  }

  /**
   * cacheTable will initiate caching to the specified table.
   */
  public void cacheTable(String tableName1, ResultSink3 rs,
      ColumnInfo[] columns, boolean alterSchema,
      boolean commitOnEnd, CacheListener cacheListener)
      throws Exception {
    // Runs the full operation with skipEnsureTable false, so the table is created or fitted to the
    // columns first.
    cacheTable(tableName1, rs, columns, alterSchema, commitOnEnd, cacheListener, false);
  }

  /**
   * cacheTable will initiate caching to the specified table.
   */
  public void cacheTable(String tableName1, ResultSink3 rs,
      ColumnInfo[] columns, boolean alterSchema,
      boolean commitOnEnd, CacheListener cacheListener, boolean skipEnsureTable)
      throws Exception {
    // One operation per session at a time: caching stays true until endCache runs, whatever
    // happened to the rows in between.
    if (caching) {
      throw ErrorFactory2.create(
          "CacheException",
          "Cannot cache until the previous caching operation has completed.",
          new Object[0]);
    }
    // The sink and listener are stored before the table is ensured, so the CREATE or ALTER
    // commands logged through log(int, String) during ensureTable already reach this listener.
    sink = rs;
    tableName = tableName1;
    listener = cacheListener;
    // The connection reference taken here is held for the whole operation and returned by
    // endCache; the helpers below take and return their own references on top of it.
    openConnection();
    if (!skipEnsureTable) {
      ensureTable(tableName1, sink, columns, alterSchema);
    }

    // Runs after ensureTable, so a table created just now has its columns read; if the table's
    // entry is already cached from earlier in the session, it is kept unchanged.
    loadTableColumns(tableName1);
    // Manual commit lets rows collect into a transaction that checkBatch or endCache ends; when
    // deferred, the caller's transaction or an auto-commit batch is left untouched.
    if (!deferred) {
      connection.setAutoCommit(false);
    }
    caching = true;
    // A new statement builder for each operation, so statements prepared for an earlier table are
    // not reused.
    statements = new CachedRowStatements(this);
    // Recorded last, so a failure in any step above leaves caching false and the previous
    // transactional value unchanged.
    transactional = commitOnEnd;
  }

  public ResultSink3 getSink() {
    return sink;
  }

  private void loadTableColumns(String tableName1)
      throws SQLException {
    // Example: after a load of "Orders", calls for "orders" or "ORDERS" find the key "ORDERS" and
    // return at once without querying the database.
    if (columnCache.containsKey(tableName1.toUpperCase())) {
      return;
    }
    // Names come from the connection's metadata in its own order; the list keeps that order, which
    // getColumnNames returns.
    String columnNames[] = connection.getColumnNames(tableName1);
    List list = new ArrayList();
    String names[] = columnNames;
    for (String name : names) {
      list.add(name);
    }
    columnCache.put(tableName1.toUpperCase(), list);
  }

  /**
   * Loads the table's names on first use. It returns the cached list itself, not a copy, so a
   * caller that changes it changes what later lookups see; the empty fallback is a new list on
   * each call.
   */
  public List<String> getColumnNames(String tableName1) throws SQLException {
    loadTableColumns(tableName1);
    tableName1 = tableName1.toUpperCase();
    List<String> list = new ArrayList<String>();
    if (columnCache.containsKey(tableName1)) {
      return columnCache.get(tableName1);
    } else {
      return list;
    }
  }

  /**
   * The given object becomes the session's options and is shared with its caller. Flag 1 and flag
   * 2 decide whether the stored upper-case and lower-case identifier settings are pushed to the
   * dialect; the invalid-date setting is pushed on every call.
   */
  void applyOptions(ConnectionOptions options1) {
    options = options1;
    if (options.hasFlag(1)) {
      boolean upperCase = options.isStoresUpperCaseIdentifiers();
      connection.getDialect().getIdentifierCasing().setStoresUpperCase(upperCase);
    }
    if (options.hasFlag(2)) {
      boolean lowerCase = options.isStoresLowerCaseIdentifiers();
      connection.getDialect().getIdentifierCasing().setStoresLowerCase(lowerCase);
    }
    connection.getDialect().setReplaceInvalidDatesWithNull(options.isReplaceInvalidDatesWithNull());
  }

  ConnectionOptions getOptions() {
    return options;
  }

  public String getTableName() {
    return tableName;
  }

  /**
   * tableName is cleared first, so checkNotInChangeSet rejects further row writes even when the
   * commit then fails. Cases: commit false with transactional true still commits; commit false
   * with transactional false rolls back; when deferred, or when no operation is running, neither
   * happens.
   */
  public void endCache(boolean commit)
      throws SQLException {
    try {
      tableName = null;
      if (caching && !deferred) {
        if (commit || transactional) {
          connection.commit();
        } else {
          connection.rollback();
        }
      }
    } finally {
      // Cleanup runs in finally whether the commit succeeded or not. Errors from closing
      // statements are swallowed, so the connection reference taken by cacheTable is still
      // returned.
      if (statements != null) {
        try {
          statements.closeStatements();
        } catch (Exception ex) {
          
        }
      }
      caching = false;
      sink = null;
      listener = null;
      releaseConnection();
    }
  }


  /**
   * A closed connection is opened and its count restarted at 0, and then each call adds one.
   * Example: cacheTable opens (1), tableExists opens (2) and releases (1), createTable opens (2)
   * and releases (1), and endCache releases (0) so the connection closes.
   */
  public void openConnection() throws SQLException {
    if (connection.isClosed()) {
      connection.open();
      connectionName = connection.getDialect().getName();
      connectionName = connectionName
          + "["
          + StringUtils2.toDisplayString(connection.getConnectionString())
          + "]";
      log(
          StringUtils2
              .format(
              "Opening connection: {0}.",
              new String[]{connectionName}),
          4);
      openCount = 0;
    }
    openCount++;
  }

  /**
   * Decrements and closes only when the count reaches zero. With keepOpen set it returns before
   * decrementing, so references taken meanwhile are not counted down; a closed connection is left
   * as it is.
   */
  public void releaseConnection()
      throws SQLException {
    if (!connection.isClosed()) {
      if (keepOpen) {
        return;
      }
      openCount--;
      if (openCount > 0) {
        return;
      }
      connection.close();
      log(
          StringUtils2
              .format(
              "Releasing connection: {0}.",
              new String[]{connectionName}),
          4);
    }
  }

  /**
   * Closes regardless of openCount and keepOpen, and resets the count, so every outstanding nested
   * reference is dropped; the next openConnection starts again at 1.
   */
  public void closeConnection()
      throws SQLException {
    if (connection == null || connection.isClosed()) {
      return;
    }
    log(
        StringUtils2
            .format(
            "Closing connection: {0}.",
            new String[]{connectionName}),
        2);
    openCount = 0;
    connection.close();
    if (keepOpen && commitOnClose) {
      
    }
  }

  DbConnection getConnection() {
    return connection;
  }

  public ResultSet executeQuery(String cmd, int timeout,
      List<TypedParameter> list) throws Exception {
    // Log level 2 is the default for queries.
    return executeQuery(cmd, timeout, list, 2);
  }

  public ResultSet executeQuery(String cmd, int timeout,
      List<TypedParameter> params, int level) throws Exception {
    // A null parameter list becomes an empty one, which runCommand needs because it iterates over
    // the list without checking for null.
    List<SqlParameter> sqlParams = toParams(params);
    return runQuery(cmd, timeout, sqlParams, level);
  }

  private ResultSet runQuery(String cmd, int timeout,
      List<SqlParameter> params, int level)
      throws Exception {
    // The rows stay on the connection; the ResultSet returned is the connection's current one, so
    // a later statement on this session replaces it.
    runCommand(cmd, timeout, params, level);
    return connection.getResultSet();
  }

  /**
   * Unlike executeQuery, it prepares with prepareQuery, logs before the connection check, and
   * fails with a plain Exception rather than an ExecuteException when the connection is closed.
   */
  public ResultSet queryWithParams(String cmd, int timeout,
      List<TypedParameter> params)
      throws Exception {
    List<SqlParameter> queryParams = toParams(params);
    log(buildLogMessage(cmd, queryParams), 2);
    if (connection.isClosed()) {
      throw new Exception("You must first connect.");
    }
    connection.prepareQuery(cmd);
    connection.setQueryTimeout(timeout);
    // Parameters are bound in list order, so their order must match the placeholders in cmd.
    for (SqlParameter param : queryParams) {
      connection.addParameter(param);
    }
    connection.executeQuery();
    return connection.getResultSet();
  }

  /**
   * execute will execute a provided action query
   */
  public int executeUpdate(String cmd, List<TypedParameter> list)
      throws Exception {
    List<SqlParameter> sqlParams = toParams(list);
    return executeUpdateParams(cmd, sqlParams);
  }

  /**
   * Copies each TypedParameter's type, value and name into a new SqlParameter, in order; a null
   * input yields an empty list, never null.
   */
  private List<SqlParameter> toParams(List<TypedParameter> params) throws Exception {
    List<SqlParameter> result = new ArrayList<SqlParameter>();
    if (params == null) {
      return result;
    }
    for (TypedParameter typedParam : params) {
      SqlParameter param = new SqlParameter(typedParam.getType(), typedParam.getValue());
      param.setName(typedParam.getName());
      result.add(param);
    }

    return result;
  }

  /**
   * Lower-cases the name, so matching ignores case and accepts the bare or xs: prefixed form. Date
   * and datetime share one code, and any unrecognised name falls through to 12. Example: "XS:Long"
   * becomes "xs:long" and yields -5. A null name fails at toLowerCase.
   */
  protected int typeOfName(String typeName) throws SQLException {
    typeName = typeName.toLowerCase();
    if (typeName.equals("int") || typeName.equals("xs:int")
        || typeName.equals("integer")
        || typeName.equals("xs:integer") || typeName.equals("int32")) {
      return 4;
    }
    if (typeName.equals("decimal") || typeName.equals("xs:decimal")) {
      return 3;
    }
    if (typeName.equals("time") || typeName.equals("xs:time")) {
      return 92;
    }
    if (typeName.equals("long") || typeName.equals("xs:long")) {
      return -5;
    }
    if (typeName.equals("boolean") || typeName.equals("xs:boolean")) {
      return -6;
    }
    if (typeName.equals("datetime") || typeName.equals("xs:datetime")
        || typeName.equals("date")
        || typeName.equals("xs:date")) {
      return 93;
    }
    if (typeName.equals("double") || typeName.equals("xs:double")) {
      return 8;
    }
    if (typeName.equals("object")) {
      return 2000;
    } else {
      return 12;
    }
  }

  /**
   * Fixes log level 4 for the row writes, DELETEs, drops and metadata inserts that go through
   * here.
   */
  private int executeUpdateParams(String cmd, List<SqlParameter> params)
      throws Exception {
    return executeUpdateLevel(cmd, params, 4);
  }

  /**
   * Prepares cmd with prepareStatement(cmd, false), binds the parameters in list order and returns
   * the update count. The for loop's update clause adds the item just read in its body, so each
   * parameter is bound exactly once. params may be null here, unlike in runCommand.
   */
  private int executeUpdateLevel(String cmd, List params, int level)
      throws Exception {
    log(buildLogMessage(cmd, params), level);
    if (connection.isClosed()) {
      throw ErrorFactory2.create(
          "ExecuteException",
          "You must first connect.",
          new Object[0]);
    }
    connection.prepareStatement(cmd, false);
    if (params != null) {
      SqlParameter param;
      for (Iterator iterator = params.iterator(); iterator
          .hasNext(); connection.addParameter(param)) {
        param = (SqlParameter) iterator.next();
      }

    }
    connection.executeUpdate();
    return connection.getUpdateCount();
  }

  /**
   * Reuses a statement already prepared by CachedRowStatements instead of preparing cmd; cmd only
   * feeds the log message. Returns the update count, which updateRow and mergeRow pass on.
   */
  private int executePrepared(PreparedStatement statement, String cmd,
      List params)
      throws Exception {
    log(buildLogMessage(cmd, params), 4);
    if (connection.isClosed()) {
      throw ErrorFactory2.create(
          "ExecuteException",
          "You must first connect.",
          new Object[0]);
    }
    // Binding then adds to the given statement, which is why the parameter list must be the one
    // CachedRowStatements produced for that statement.
    connection.useStatement(statement);
    if (params != null) {
      SqlParameter param;
      for (Iterator iterator = params.iterator(); iterator
          .hasNext(); connection.addParameter(param)) {
        param = (SqlParameter) iterator.next();
      }
    }

    connection.executeUpdate();
    return connection.getUpdateCount();
  }

  /**
   * Query form of executePrepared: binds the parameters to a ready statement under the given
   * timeout and executes it, leaving the rows on the connection for connection.next(). params must
   * not be null.
   */
  private void runPreparedQuery(PreparedStatement statement,
      String cmd, int timeout, List params, int level)
      throws Exception {
    log(buildLogMessage(cmd, params), level);
    if (connection.isClosed()) {
      throw ErrorFactory2.create(
          "ExecuteException",
          "You must first connect.",
          new Object[0]);
    }
    connection.useStatement(statement);
    connection.setQueryTimeout(timeout);
    SqlParameter param;
    for (Iterator iterator = params.iterator(); iterator
        .hasNext(); connection.addParameter(param)) {
      param = (SqlParameter) iterator.next();
    }

    connection.executeQuery();
  }

  private void runPrepared(PreparedStatement statement, String cmd, int timeout,
      List params)
      throws Exception {
    runPreparedQuery(statement, cmd, timeout, params, 2);
  }

  /**
   * The count of the last update run on the shared connection, whichever method ran it.
   */
  public int getUpdateCount() {
    return connection.getUpdateCount();
  }

  /**
   * Prepares cmd afresh, sets the timeout, binds the parameters in order and executes it as a
   * query; the rows stay on the connection for runQuery to return. params must not be null.
   */
  private void runCommand(String cmd, int timeout, List params, int level)
      throws Exception {
    log(buildLogMessage(cmd, params), level);
    if (connection.isClosed()) {
      throw ErrorFactory2.create(
          "ExecuteException",
          "You must first connect.",
          new Object[0]);
    }
    connection.prepareStatement(cmd, false);
    connection.setQueryTimeout(timeout);
    SqlParameter param;
    for (Iterator iterator = params.iterator(); iterator
        .hasNext(); connection.addParameter(param)) {
      param = (SqlParameter) iterator.next();
    }

    connection.executeQuery();
  }

  /**
   * Example: cmd "SELECT 1" with an unnamed parameter of value 5 and one named "id" with a null
   * value builds the argument text p1='5',id='NULL', appended after the query text through
   * Messages.format. An empty or null list adds no Args part.
   */
  private String buildLogMessage(String cmd, List params) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(Messages.format("Executing cache query: [{0}]", new Object[]{cmd}));
    if (params != null && params.size() > 0) {
      boolean first = true;
      StringBuffer args = new StringBuffer();
      int count = params.size();
      // Positions start at 1, so unnamed parameters are labelled p1, p2 and so on in list order.
      for (int i = 1; i <= count; i++) {
        if (!first) {
          args.append(",");
        }
        SqlParameter param = (SqlParameter) params.get(i - 1);
        String paramName = param.getName() == null ? "p" + i : param
            .getName();
        String paramValue = param.getValue() != null ? param.getValue()
            .toString() : "NULL";
        args.append(paramName).append("=").append("'")
            .append(paramValue).append("'");
        first = false;
      }

      buffer.append(" ").append(
          Messages.format("Args: [{0}].", new Object[]{
                  args.toString()}));
    }
    return buffer.toString();
  }

  /**
   * Creates the table when tableExists reports it missing, otherwise compares and fits it through
   * alterTable. alterSchema only governs whether columns may be added, dropped or resized.
   */
  public void ensureTable(String tableName1, ResultSink3 rs, ColumnInfo[] columns,
      boolean alterSchema) throws Exception {
    // A list result sink gets no cache table.
    if (rs instanceof ListResultSink) {
      return;
    }
    if (!tableExists(tableName1)) {
      createTable(tableName1, columns);
    } else {
      alterTable(tableName1, rs, columns, alterSchema);
    }
  }

  /**
   * Takes and returns its own connection reference, so it can run inside an operation or on its
   * own. The result set is closed after the reference is returned.
   */
  public boolean tableExists(String tableName1) {
    boolean exists = false;
    ResultSet resultSet = null;
    try {
      openConnection();
      DatabaseDialect dialect = getConnection().getDialect();
      // Oracle keeps unquoted names in upper case, so the name is upper-cased before it is looked
      // up among the user's tables; a row found means the table exists.
      if (dialect instanceof OracleDialect) {
        String cmd = "SELECT table_name FROM USER_TABLES WHERE table_name = ?";
        List<SqlParameter> params = new ArrayList<SqlParameter>();
        params.add(new SqlParameter(12, tableName1.toUpperCase()));
        resultSet = runQuery(cmd, 0, params, 4);
        if (resultSet.next()) {
          exists = true;
        }
      } else {
        // The bracketed name is rendered into the dialect's own SQL by renderSql. WHERE 0=1
        // returns no rows, so existence rests only on the query running without an error.
        String cmd = "SELECT * FROM [" + tableName1 + "] WHERE 0=1";
        Query request = Query.fromSql(cmd);
        cmd = dialect.renderSql(request);
        resultSet = executeQuery(cmd, 0, null, 4);
        exists = true;
      }
    } catch (Exception exception) {
      exists = false;
    } finally {
      try {
        releaseConnection();
      } catch (Exception e) {
      }
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (Exception e) {
        }
      }
    }
    return exists;
  }

  private void createTable(String tableName1, ColumnInfo columns[])
      throws Exception {
    // Opens its own reference, so it works both during an operation and when called from the
    // public createTable without one.
    openConnection();
    StringBuilder command = new StringBuilder();
    StringBuilder keyColumns = new StringBuilder();
    command.append("CREATE TABLE ").append(
        connection.quoteIdentifier(tableName1)).append(" (");
    // Starts at 1 so no separator comes before the first column definition; it is set to 0 after
    // each column.
    byte first = 1;
    try {
      int i = 0;
      for (int count = columns.length; i < count; i++) {
        if (first == 0) {
          command.append(", ");
        }
        String columnName = columns[i].getColumnName();
        // Each column's SQL type comes from its type code, size, precision and scale, rendered by
        // the connection for its dialect.
        String columnType = connection.getColumnTypeSql(columns[i].getSqlType(),
            columns[i].getSize(), columns[i].getPrecision(), columns[i].getScale());
        command.append(
            RowUtils.quoteColumn(connection, columnName)).append(
            " ").append(columnType);
        if (columns[i].isPrimaryKey()) {
          if (keyColumns.length() > 0) {
            keyColumns.append(", ");
          }
          keyColumns.append(RowUtils.quoteColumn(connection, columnName));
        }
        first = 0;
      }

      // The key clause is added only when some column is a key and the options enforce keys; the
      // double parenthesis closes both the key list and the column list. Example: Id (key) and
      // Name give CREATE TABLE t (Id type, Name type, PRIMARY KEY (Id)).
      if (keyColumns.length() > 0 && options.isEnforcePrimaryKeys()) {
        command.append(", PRIMARY KEY (")
            .append(keyColumns).append("))");
      } else {
        command.append(")");
      }
      // The statement goes to the listener first and then runs at log level 2 with an empty
      // parameter list.
      log(3, command.toString());
      executeUpdateLevel(command.toString(), new ArrayList(), 2);
    } finally {
      releaseConnection();
    }
  }


  /**
   * Fits an existing table to the sink: compareSchema fills the three lists, a likely renamed
   * column has its old column dropped, then missing columns are added and too-small text columns
   * are resized.
   */
  private void alterTable(String table, ResultSink3 rs, ColumnInfo columns[],
      boolean alterSchema) throws Exception {
    List missingColumns = new ArrayList();
    List extraColumns = new ArrayList();
    List resizedColumns = new ArrayList();
    CloneableList sinkColumns = rs.getColumns();
    compareSchema(table, rs, missingColumns, extraColumns, resizedColumns);
    // Adding needs only the connection's support, but dropping and resizing also need alterSchema.
    boolean addColumns = missingColumns.size() > 0 && connection.supportsAddColumn();
    boolean dropColumns = alterSchema && extraColumns.size() > 0 && connection.supportsDropColumn();
    boolean resizeColumns = alterSchema && resizedColumns.size() > 0;
    // A column missing in the table that matches an extra table column by name is taken as renamed.
    Iterator iterator = missingColumns.iterator();
    do {
      if (!iterator.hasNext()) {
        break;
      }
      ColumnAlias column = (ColumnAlias) iterator.next();
      String originalName = column.getMetadata().getOriginalName();
      Iterator iterator1 = extraColumns.iterator();
      do {
        if (!iterator1.hasNext()) {
          break;
        }
        String extraColumn = (String) iterator1.next();
        // A drop needs alterSchema (through dropColumns), support for adding and dropping, a
        // case-insensitive match between the sink column's original name and the extra table
        // column, and a non-key sink column. Only the table column is dropped; the sink column
        // stays in missingColumns and is added under its new name below. The break stops at the
        // first match.
        if (dropColumns && addColumns && originalName.toLowerCase().equals(extraColumn.toLowerCase())
            && !column.getMetadata().isPrimaryKey()) {
          dropColumn(table, extraColumn);
          log(4,
              "Possible renaming of columns was detected. Columns have been added and removed from the table. Column: ["
                  + originalName + "].");
          break;
        }
      } while (true);
    } while (true);
    try {
      // Without alterSchema, any missing column that could be added is fatal; no column has been
      // dropped in that case, since dropping needs alterSchema.
      if (!alterSchema && addColumns) {
        throw ErrorFactory2.create(
            "EnsureSchemaException",
            "Unable to cache data. The table schema has been modified.",
            new Object[0]);
      }
      if (addColumns) {
        for (Iterator iterator2 = missingColumns.iterator(); iterator2.hasNext();) {
          ColumnAlias addedColumn = (ColumnAlias) iterator2.next();
          // The sink column's position picks its ColumnInfo, so the columns array must be in the
          // same order as rs.getColumns(); a column not found in the sink is skipped.
          int index = sinkColumns.indexOf(addedColumn);
          if (index > -1) {
            String columnSql = connection.getColumnTypeSql(columns[index].getSqlType(),
                columns[index].getSize(), columns[index].getPrecision(), columns[index].getScale());
            addColumn(table, addedColumn.getName(), columnSql);
          }
        }

      }
      if (resizeColumns) {
        for (Iterator iterator3 = resizedColumns.iterator(); iterator3.hasNext();) {
          ColumnAlias resizedColumn = (ColumnAlias) iterator3.next();
          // Key columns are never resized; the new type is rendered from the sink column's type
          // name and size.
          if (!resizedColumn.getMetadata().isPrimaryKey()) {
            modifyColumn(table, resizedColumn.getName(),
                connection.getTypeSql(resizedColumn.getMetadata()
                    .getTypeName(), resizedColumn.getMetadata()
                    .getSize()));
          }
        }

      }
    } catch (Exception ex) {
      // Every failure in the add and resize steps, the schema-modified error included, is rethrown
      // as an EnsureSchemaException carrying the alter message and the original error text.
      throw ErrorFactory2.create(
          "EnsureSchemaException",
          "Unable to alter the table schema. Error: {0}",
          new Object[]{StringUtils2.getErrorMessage(ex)});
    }
  }

  /**
   * Compares the columns of the cache table with the columns of the sink.
   * Returns 1 if sink columns are missing in the table, -1 if the table has
   * extra columns, else 0.
   */
  int compareSchema(String tableName1, ResultSink3 rs,
      List<ColumnAlias> missingColumns, List<String> extraColumns,
      List<ColumnAlias> resizedColumns) throws Exception {
    // Compares the table and sink columns by name. Sink columns absent from the table go to
    // missingColumns, table columns absent from the sink go to extraColumns, and text columns too
    // small for the sink go to resizedColumns. The lists are only appended to, so callers pass
    // empty ones.
    openConnection();
    try {
      // WHERE 0=1 returns no rows but full column metadata; the query runs with timeout 2 and log
      // level 4.
      ResultSet resultSet = executeQuery("SELECT * FROM "
          + connection.quoteIdentifier(tableName1)
          + " WHERE 0=1", 2,
          null, 4);

      List tableColumns = new ArrayList();
      int count = resultSet.getMetaData().getColumnCount();
      for (int j = 1; j <= count; j++) {
        tableColumns.add(resultSet.getMetaData().getColumnName(j)
            );
      }

      ResultSetMetaData meta = resultSet.getMetaData();
      boolean skipSizeCheck = false;

      // Each table column is checked against every sink column whose name matches by
      // StringUtils2.equalsIgnoreCase.
      for (int k = 0; k < count; k++) {
        String tableTypeName = meta.getColumnTypeName(k + 1);
        String tableColumnName = meta.getColumnName(k + 1);
        int displaySize = meta.getColumnDisplaySize(k + 1);
        int tableType = meta.getColumnType(k + 1);
        Iterator iterator = rs.getColumns().iterator();
        while (iterator.hasNext()) {
          ColumnAlias col = (ColumnAlias) iterator.next();
          ColumnInfo definition = col.getMetadata();
          if (StringUtils2.equalsIgnoreCase(tableColumnName, col.getName())) {
            String sinkTypeName = definition.getTypeName();
            int sinkType = definition.getSqlType();
            String sinkTypeSql = connection.getTypeSql(sinkTypeName, displaySize);
            // A mismatch needs different type codes, and also that neither the rendered sink type
            // nor the sink type name starts with the table's type name, ignoring case. Example:
            // sink type name "integer" against table type "INT" is accepted even with different
            // codes, because "integer" starts with "int".
            if (sinkType != tableType
                && !sinkTypeSql.toLowerCase().startsWith(tableTypeName.toLowerCase())
                && !sinkTypeName.toLowerCase().startsWith(tableTypeName.toLowerCase())) {
              log(
                  Messages
                      .format(
                      "Column {0} datatype '{1}' does not match the datatype found in the cache.",
                      col.getName(), definition.getTypeName()),
                  1);
              // A type mismatch is only logged; continue moves on to the next sink column, so the
              // size check is skipped and the column is not marked for resizing.
              continue;
            }
            // Only sink columns of type code 12 are size-checked, and only a table that is too
            // small counts: display size 50 against sink size 200 marks the column, 300 against
            // 200 does not.
            if (sinkType == 12 && displaySize < definition.getSize() && !skipSizeCheck) {
              resizedColumns.add(col);
              log(
                  Messages
                      .format(
                      "Column {0} size ({1}) does not match the column size found in the cache ({2}).",
                      col.getName(), definition.getSize(), displaySize),
                  1);
            }
          }
        }
      }

      resultSet.close();
      // Sink columns with no match among the table's column names, under
      // StringUtils2.equalsIgnoreCase, are missing.
      CloneableList sinkColumns = rs.getColumns();
      Iterator iterator1 = sinkColumns.iterator();
      do {
        if (!iterator1.hasNext()) {
          break;
        }
        ColumnAlias col = (ColumnAlias) iterator1.next();
        String sinkColumn = col.getName();
        boolean found = false;
        int l1 = 0;
        for (int size = tableColumns.size(); l1 < size; l1++) {
          String tableColumn = (String) tableColumns.get(l1);
          if (StringUtils2.equalsIgnoreCase(tableColumn, sinkColumn)) {
            found = true;
            break;
          }
        }
        if (!found) {
          missingColumns.add(col);
        }
      } while (true);
      // Table columns that match no sink column name are extra.
      Iterator iterator2 = tableColumns.iterator();
      while (iterator2.hasNext()) {
        String tableColumn = (String) iterator2.next();
        boolean found = false;
        Iterator iterator3 = sinkColumns.iterator();
        do {
          if (!iterator3.hasNext()) {
            break;
          }
          ColumnAlias col = (ColumnAlias) iterator3.next();
          if (!StringUtils2.equalsIgnoreCase(tableColumn, col.getName())) {
            continue;
          }
          found = true;
          break;
        } while (true);
        if (!found) {
          extraColumns.add(tableColumn);
        }
      }
    } finally {
      releaseConnection();
    }
    // When columns are both missing and extra, the result is 1.
    if (missingColumns.size() > 0) {
      return 1;
    }
    if (extraColumns.size() > 0) {
      return -1;
    } else {
      return 0;
    }
  }

  private void dropColumn(String tableName, String columnName)
      throws Exception {
    alterColumn(tableName, columnName, null, true);
  }

  private void addColumn(String tableName, String columnName,
      String columnSql)
      throws Exception {
    alterColumn(tableName, columnName, columnSql, false);
  }

  /**
   * Builds ALTER TABLE t DROP COLUMN c, or ALTER TABLE t ADD c followed by the type SQL, with both
   * names quoted by the connection. A null columnSql adds nothing after the name, which is how
   * drops are called.
   */
  private void alterColumn(String tableName, String columnName,
      String columnSql, boolean dropColumn)
      throws Exception {
    String action = dropColumn ? " DROP COLUMN " : " ADD ";
    String command = "ALTER TABLE "
        + connection.quoteIdentifier(tableName) + action
        + connection.quoteIdentifier(columnName)
        + (columnSql == null ? "" : " " + columnSql);
    log(3, command);
    // The shared lock serialises this with the other schema changes of every session, and the
    // connection reference is held only while the statement runs.
    synchronized (lock) {
      openConnection();
      try {
        executeUpdateParams(command, (List) null);
      } finally {
        releaseConnection();
      }
    }
  }

  /**
   * Builds ALTER TABLE t ALTER COLUMN c for the SQL Server, NullTimestamp and Generic dialects,
   * with TYPE after the column name for NullTimestamp, and ALTER TABLE t MODIFY COLUMN c for any
   * other dialect, followed by the rendered type.
   */
  private void modifyColumn(String tableName, String columnName,
      String columnSql)
      throws Exception {
    StringBuilder command = new StringBuilder(
        "ALTER TABLE ");
    command.append(connection.quoteIdentifier(tableName));
    if (connection.getDialect() instanceof SqlServerDialect
        || connection.getDialect() instanceof NullTimestampDialect
        || connection.getDialect() instanceof GenericDialect) {
      command.append(" ALTER");
    } else {
      command.append(" MODIFY");
    }
    command.append(" COLUMN ");
    command.append(connection.quoteIdentifier(columnName));
    if (connection.getDialect() instanceof NullTimestampDialect) {
      command.append(" TYPE");
    }
    command.append(" ");
    command.append(columnSql);
    log(3, command.toString());
    synchronized (lock) {
      openConnection();
      try {
        executeUpdateLevel(command.toString(),
            (List) null, 2);
      } finally {
        releaseConnection();
      }
    }
  }

  /**
   * Reports schema commands to the operation's listener only; messages are dropped when no
   * operation is running. Distinct from log(String, int), which writes to logger.
   */
  private void log(int level, String message) throws QbException3 {
    if (listener != null) {
      listener.onCommand(level, message);
    }
  }

  /**
   * Deletes every row of the active operation's table. It neither opens nor returns a connection
   * reference, so it relies on the one cacheTable holds.
   */
  public void clearTable()
      throws Exception {
    checkNotInChangeSet();
    ArrayList params = new ArrayList();
    String cmd = "DELETE FROM {0}";
    // The table name is quoted before it is put into the command, so mixed-case or reserved names
    // still work.
    String quotedTable = connection.quoteIdentifier(tableName);
    cmd = StringUtils2.format(cmd, new String[]{quotedTable});
    executeUpdateParams(cmd, params);
  }

  /**
   * Drops the table only when tableExists finds it, so a missing table is not an error; the shared
   * lock serialises this with other sessions' schema changes.
   */
  public void dropTable(String tableName1)
      throws Exception {
    synchronized (lock) {
      openConnection();
      try {
        if (tableExists(tableName1)) {
          executeUpdateParams(
              "DROP TABLE "
                  + connection.quoteIdentifier(tableName1), (List) null);
        }
      } finally {
        releaseConnection();
      }
    }
  }

  /**
   * Row writes are only allowed while an operation has set tableName; endCache clears it.
   */
  private void checkNotInChangeSet() throws Exception {
    if (StringUtils2.isNullOrEmpty(tableName)) {
      throw ErrorFactory2.create(
          "EnsureChangeSetException",
          "Can only modify cache while in a changeset that is active",
          new Object[0]);
    } else {
      return;
    }
  }

  // Commits after every configured number of rows.
  private void checkBatch() throws Exception {
    // Example with transactionRows 3: rows 1 to 3 raise rowCount to 3; before row 4 the count
    // reaches 3, so the first three rows are committed, the count restarts at 0 and row 4 makes it
    // 1. A value of 0 or less turns periodic commits off.
    if (deferred) {
      return;
    }
    if (options.getTransactionRows() > 0) {
      if (rowCount >= options.getTransactionRows() ) {
        connection.commit();
        log("Submitting Transaction: ", 2);
        // Manual commit is set again after the commit, so the following rows start a new
        // transaction that the next batch or endCache ends.
        connection.setAutoCommit(false);
        rowCount = 0;
      }
      rowCount++;
    }
    return;
  }

  /**
   * The listener is told before checkNotInChangeSet runs, so it also sees rows that are then
   * rejected because no operation is active.
   */
  public void insertRow(ResultCursor rs) throws Exception {
    if (listener != null) {
      listener.onInsert(tableName, rs);
    }
    checkNotInChangeSet();
    checkBatch();
    PreparedStatement stmt = statements.insertStatement(rs);
    // executePrepared binds each entry of this list as an SqlParameter, in order, so it must match
    // the placeholders of the insert statement.
    List params = statements.getColumns();
    executePrepared(stmt, statements.getInsertSql(), params);
  }

  public void updateRow(ResultCursor rs) throws Exception {
    if (listener != null) {
      listener.onUpdate(tableName, rs);
    }
    checkNotInChangeSet();
    checkBatch();
    PreparedStatement stmt = statements.updateStatement(rs);
    List params = statements.getColumns();
    executePrepared(stmt, statements.getUpdateSql(), params);
  }

  /**
   * Returns false when no key-select statement is available, so saveRow inserts; otherwise true
   * when the key query finds a row. That query runs at log level 5 and its result set stays open
   * on the connection.
   */
  private boolean tryUpdate(ResultCursor rs) throws Exception {
    PreparedStatement stmt = statements.keySelectStatement(rs);
    if (stmt == null) {
      return false;
    }
    List params = statements.getColumns();
    runPreparedQuery(stmt, statements.getKeySelectSql(), 0, params,
        5);
    return connection.next();
  }

  /**
   * Returns 1 or 0 from the query path and the update count otherwise; saveRow ignores the result.
   */
  private int mergeRow(ResultCursor rs) throws Exception {
    if (listener != null) {
      listener.onMerge(tableName, rs);
    }
    checkNotInChangeSet();
    checkBatch();
    PreparedStatement stmt = statements.updateStatement(rs);
    List params = statements.getColumns();
    // In the truncated case the update statement is run as a query, and the row check and
    // result-set close follow it; otherwise it runs as an update.
    if (statements.isTruncated()) {
      runPrepared(stmt, statements.getUpdateSql(), 0, params);
      boolean hasRow = connection.next();
      connection.closeResultSet();
      return hasRow ? 1 : 0;
    } else {
      return executePrepared(stmt, statements.getUpdateSql(), params);
    }
  }

  public String renderSql(Query request) throws Exception {
    return connection.renderSql(request);
  }

  /**
   * buildCommand turns the two strings into the command text, which runs as an update under its
   * own connection reference.
   */
  public void execute(String first, String second) throws Exception {
    openConnection();
    try {
      executeUpdateParams(connection.buildCommand(first, second), (List) null);
    } finally {
      releaseConnection();
    }
  }

  /**
   * Updates when the key query finds the row, otherwise inserts. Both paths need an active
   * operation, and mergeRow and insertRow each run checkBatch, so every saved row counts once
   * toward the periodic commit.
   */
  public void saveRow(ResultCursor rs) throws Exception {
    checkNotInChangeSet();
    if (tryUpdate(rs)) {
      mergeRow(rs);
    } else {
      insertRow(rs);
    }
  }

  /**
   * Counts table names starting with asys_table, ignoring case, and reports present as soon as a
   * second one is found. Example: asys_tables and asys_tablecolumns give true; asys_tables alone
   * gives false. Any error also yields false.
   */
  public boolean isSystemSchemaPresent()
      throws SQLException {
    try {
      int count = 0;
      openConnection();
      String tableNames[] = connection.getTableNames();
      for (int j = 0; j < tableNames.length; j++) {
        String name = tableNames[j].toLowerCase();
        if (!name.startsWith("asys_table")) {
          continue;
        }
        count++;
        if (count < 2) {
          continue;
        }
        boolean present = true;
        return present;
      }

      boolean present = false;
      return present;
    } catch (Exception ex) {
      return false;
    } finally {
      releaseConnection();
    }
  }

  /**
   * Every system table is dropped when present and created again, so existing metadata rows are
   * lost. The outer reference keeps one connection open across all six creations.
   */
  public void createSystemTables()
      throws Exception {
    openConnection();
    try {
      createTablesTable();
      createTableColumnsTable();
      createProceduresTable();
      createProcedureParamsTable();
      createConstraintsTable();
      createConstraintColumnsTable();
    } finally {
      releaseConnection();
    }
  }

  /**
   * Drops the table when it exists, then creates it from name and type pairs with a primary key on
   * keyColumn, logging before and after the CREATE.
   */
  private void createSystemTable(String table, String columnDefs[], String keyColumn)
      throws Exception {
    openConnection();
    try {
      ArrayList params = new ArrayList();
      if (tableExists(table)) {
        String cmd = "DROP TABLE " + connection.quoteIdentifier(table);
        executeUpdateParams(cmd, params);
      }
      StringBuilder command = new StringBuilder(
          "CREATE TABLE ");
      command.append(connection.quoteIdentifier(table)).append(" (");
      int i = 0;
      // columnDefs holds pairs of column name and column type
      for (int count = columnDefs.length; i < count; i += 2) {
        // columnDefs is read two entries at a time. Example: {"Id", t, "TableName", t} gives i 0
        // and 2, so the definitions "Id t, TableName t"; an odd length would read past the end.
        if (i > 0) {
          command.append(", ");
        }
        String columnName = RowUtils.quoteColumn(connection, columnDefs[i]);
        String columnType = columnDefs[i + 1];
        command.append(columnName).append(" ").append(columnType);
      }

      // The PRIMARY KEY is added regardless of the enforce-primary-keys option that cache tables
      // follow.
      command.append(", PRIMARY KEY (")
          .append(RowUtils.quoteColumn(connection, keyColumn)).append("))");
      String cmd = command.toString();
      log("Running command: " + cmd, 2);
      executeUpdateParams(cmd, params);
      log("Command completed successfully: " + cmd, 2);
    } finally {
      releaseConnection();
    }
  }

  private void createConstraintColumnsTable()
      throws Exception {
    // Every text column of this table has size 200, and its primary key is ConstraintId.
    String textType = connection.getTypeSql("string", 200);
    String columnDefs[] = {"Id", textType, "ConstraintId", textType,
        "ColumnId", textType};
    String keyColumn = "ConstraintId";
    String table = "asys_constraintcolumns";
    createSystemTable(table, columnDefs, keyColumn);
  }

  private void createConstraintsTable()
      throws Exception {
    String textType = connection.getTypeSql("string", 200);
    String shortTextType = connection.getTypeSql("string", 40);
    String columnDefs[] = {"Id", textType, "TableName", textType,
        "ConstraintName", textType, "ConstraintType", shortTextType};
    String keyColumn = "Id";
    String table = "asys_constraints";
    createSystemTable(table, columnDefs, keyColumn);
  }

  private void createProcedureParamsTable()
      throws Exception {
    String textType = connection.getTypeSql("string", 200);
    String shortTextType = connection.getTypeSql("string", 10);
    // Integer columns are rendered with size 0.
    String intType = connection.getTypeSql("int", 0);
    String columnDefs[] = {"Id", textType, "ParentId", textType,
        "CatalogName", textType, "SchemaName", textType, "ProcedureName",
        textType, "ParameterName", textType, "Ordinal", intType,
        "Direction", shortTextType, "DataType", textType, "Scale",
        intType};
    String keyColumn = "Id";
    String table = "asys_procedureparameters";
    createSystemTable(table, columnDefs, keyColumn);
  }

  private void createProceduresTable()
      throws Exception {
    String textType = connection.getTypeSql("string", 200);
    String columnDefs[] = {"Id", textType, "CatalogName", textType,
        "SchemaName", textType, "ProcedureName", textType,
        "ProcedureType", textType};
    String keyColumn = "Id";
    String table = "asys_procedures";
    createSystemTable(table, columnDefs, keyColumn);
  }

  private void createTableColumnsTable()
      throws Exception {
    String textType = connection.getTypeSql("string", 200);
    String intType = connection.getTypeSql("int", 0);
    String columnDefs[] = {"Id", textType, "ParentId", textType,
        "CatalogName", textType, "SchemaName", textType,
        "ColumnName", textType, "Ordinal", intType, "IsNullable",
        intType, "DataType", textType, "IsDbGenerated",
        intType, "IsOwnedByDB", intType, "Scale", intType};
    String keyColumn = "Id";
    String table = "asys_tablecolumns";
    createSystemTable(table, columnDefs, keyColumn);
  }

  private void createTablesTable() throws Exception {
    String textType = connection.getTypeSql("string", 200);
    String columnDefs[] = {"Id", textType, "TableName", textType,
        "TableType", textType, "CatalogName", textType, "SchemaName",
        textType};
    String keyColumn = "Id";
    String table = "asys_tables";
    createSystemTable(table, columnDefs, keyColumn);
  }

  /**
   * Writes one asys_tables row, one asys_tablecolumns row per column and the key constraints, all
   * under one connection reference; each row is inserted separately, with no commit or rollback of
   * its own here.
   */
  public void registerTable(String catalog, String schema, String table, boolean isView,
      ColumnInfoList columns)
      throws Exception {
    try {
      openConnection();
      insertTableRow(catalog, schema, table, isView ? "VIEW" : "TABLE");
      for (int i = 0; i < columns.getCount(); i++) {
        insertColumn(table, columns, i);
      }

      insertConstraints(table, columns);
    } finally {
      releaseConnection();
    }
  }

  private String withPrefix(String name) {
    String prefix = connection.getTablePrefix();
    return prefix + name;
  }

  /**
   * Example: table Orders with key column Id writes the asys_constraints row ("pk_Orders_Id",
   * "Orders", "pk_Orders_Id", 'PRIMARY KEY'), then an asys_constraintcolumns row with the same id
   * twice and the bracketed column id. Non-key columns are skipped.
   */
  private void insertConstraints(String table, ColumnInfoList columns)
      throws Exception {
    openConnection();
    int i = 0;
    try {
      for (; i < columns.getCount(); i++) {
        if (!columns.isPrimaryKey(i)) {
          continue;
        }
        String columnName = columns.getColumnName(i);
        String constraintSql = "INSERT INTO asys_constraints VALUES (?, ?, ?, 'PRIMARY KEY')";
        ArrayList params = new ArrayList();
        String constraintId = "pk_" + table + "_" + columnName;
        params.add(new SqlParameter(12, constraintId));
        params.add(new SqlParameter(12, table));
        params.add(new SqlParameter(12, constraintId));
        executeUpdateParams(constraintSql, params);
        params.clear();
        String constraintColumnSql = "INSERT INTO asys_constraintcolumns VALUES (?, ?, ?)";
        String nameParts[] = new String[4];
        nameParts[0] = columns.getCatalogName(i);
        nameParts[1] = columns.getSchemaName(i);
        nameParts[2] = columns.getTableName(i);
        nameParts[3] = columns.getColumnName(i);
        // The column id joins catalog, schema, table and column in brackets, so it matches the Id
        // that insertColumn stores for the same column in asys_tablecolumns.
        String columnId = bracketJoin(nameParts);
        params.add(new SqlParameter(12, constraintId));
        params.add(new SqlParameter(12, constraintId));
        params.add(new SqlParameter(12, columnId));
        executeUpdateParams(constraintColumnSql, params);
      }

    } finally {
      releaseConnection();
    }
  }

  /**
   * Inserts the eleven values in the order of asys_tablecolumns: ids, names, ordinal, flags, type
   * name and the radix in the Scale column.
   */
  private void insertColumn(String table, ColumnInfoList columns, int i)
      throws Exception {
    openConnection();
    try {
      String insertSql = "INSERT INTO asys_tablecolumns VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      String typeName = columns.getTypeName(i);
      // bool and decimal are renamed only for numericRadixOf; the DataType column stores the
      // list's own type name, or varchar when that is missing.
      if (typeName.toLowerCase()
          .equals("bool")) {
        typeName = "boolean";
      }
      if (typeName.toLowerCase().equals("decimal")) {
        typeName = "double";
      }
      ArrayList params = new ArrayList();
      String nameParts[] = new String[4];
      nameParts[0] = columns.getCatalogName(i);
      nameParts[1] = columns.getSchemaName(i);
      nameParts[2] = columns.getTableName(i);
      nameParts[3] = columns.getColumnName(i);
      String columnId = bracketJoin(nameParts);
      // The parent id joins catalog, schema and table only, so it equals the Id that
      // insertTableRow writes for the owning table.
      String parentId = bracketJoin(new String[]{columns.getCatalogName(i),
          columns.getSchemaName(i), columns.getTableName(i)});
      String catalogName = columns.getCatalogName(i);
      String schemaName = columns.getSchemaName(i);
      String columnName = columns.getColumnName(i);
      params.add(new SqlParameter(12, columnId));
      params.add(new SqlParameter(12, parentId));
      params.add(new SqlParameter(12, catalogName));
      params.add(new SqlParameter(12, schemaName));
      params.add(new SqlParameter(12, columnName));
      params.add(new SqlParameter(4, columns.getOrdinal(i)));
      params.add(new SqlParameter(4, columns.isNullable(i)));
      params.add(new SqlParameter(12, StringUtils2.valueOrDefault(columns
          .getTypeName(i), "varchar")));
      params.add(new SqlParameter(4, columns.isDbGenerated(i)));
      params.add(new SqlParameter(4, columns.isOwnedByDb(i)));
      params.add(new SqlParameter(4, MetadataUtils.numericRadixOf(typeName)));
      executeUpdateParams(insertSql, params);
    } finally {
      releaseConnection();
    }
  }

  /**
   * Example: catalog db, schema dbo, table Orders, TABLE give the row ("[db][dbo][Orders]",
   * "Orders", "TABLE", "db", "dbo").
   */
  private void insertTableRow(String catalog, String schema, String table, String tableType)
      throws Exception {
    openConnection();
    try {
      String insertSql = "INSERT INTO asys_tables VALUES (?, ?, ?, ?, ?)";
      ArrayList params = new ArrayList();
      String tableId = bracketJoin(new String[]{catalog, schema, table});
      params.add(new SqlParameter(12, tableId));
      params.add(new SqlParameter(12, table));
      params.add(new SqlParameter(12, tableType));
      params.add(new SqlParameter(12, catalog));
      params.add(new SqlParameter(12, schema));
      executeUpdateParams(insertSql, params);
    } finally {
      releaseConnection();
    }
  }

  /**
   * Writes one asys_procedures row, then one asys_procedureparameters row per distinct id, where
   * ids are compared in upper case. Example: "p1" with direction 1 followed by "P1" with direction
   * 2 keeps the second; the reverse order keeps the first; two direction-1 entries keep the first.
   */
  public void registerProcedure(String catalog, String schema, String procedure,
      ProcedureParameterList params)
      throws Exception {
    openConnection();
    try {
      insertProcedureRow(catalog, schema, procedure, "PROCEDURE");
      // For duplicate ids, a parameter with direction other than 1 replaces one with direction 1.
      Hashtable indexById = new Hashtable();
      for (int i = 0; i < params.getCount(); i++) {
        String id = params.getId(i).toUpperCase();
        if (indexById.containsKey(id)) {
          int storedDirection = params
              .getDirection(((Integer) indexById.get(id))
              .intValue());
          int direction = params.getDirection(i);
          if (storedDirection == 1 && direction != 1) {
            indexById.put(id, i);
          }
          continue;
        }
        indexById.put(id, i);
      }

      // The rows are written in the Hashtable's own key order, not the order of params; only the
      // Ordinal column keeps each parameter's position.
      Enumeration enumeration = indexById.keys();
      do {
        if (!enumeration.hasMoreElements()) {
          break;
        }
        String id = (String) enumeration.nextElement();
        int index = ((Integer) indexById.get(id)).intValue();
        insertProcedureParam(procedure, params, index);
      } while (true);
    } finally {
      releaseConnection();
    }
  }

  /**
   * Inserts the ten values in the order of asys_procedureparameters. The parent id uses the given
   * procedure name, while the ProcedureName column takes the list's own value for that parameter.
   */
  private void insertProcedureParam(String procedure, ProcedureParameterList params, int i)
      throws Exception {
    openConnection();
    try {
      String insertSql = "INSERT INTO asys_procedureparameters VALUES (?,?,?,?,?,?,?,?,?,?)";
      ArrayList values = new ArrayList();
      values.add(new SqlParameter(12, params.getId(i)));
      String nameParts[] = new String[3];
      nameParts[0] = params.getCatalogName(i);
      nameParts[1] = params.getSchemaName(i);
      nameParts[2] = procedure;
      String parentId = bracketJoin(nameParts);
      values.add(new SqlParameter(12, parentId));
      values.add(new SqlParameter(12, params.getCatalogName(i)));
      values.add(new SqlParameter(12, params.getSchemaName(i)));
      values.add(new SqlParameter(12, params.getProcedureName(i)));
      values.add(new SqlParameter(12, params.getParameterName(i)));
      // The ordinal is passed as a string, though it is declared with type code 4.
      values.add(new SqlParameter(4, params.getOrdinal(i) + ""));
      String direction;
      // Direction 1 is stored as IN; every other direction value is stored as INOUT.
      if (params.getDirection(i) == 1) {
        direction = "IN";
      } else {
        direction = "INOUT";
      }
      values.add(new SqlParameter(12, direction));
      String dataType = params.getParameter(i).getTypeName();
      values.add(new SqlParameter(12, dataType));
      values.add(new SqlParameter(4, MetadataUtils.numericRadixOf(dataType)));
      executeUpdateParams(insertSql, values);
    } finally {
      releaseConnection();
    }
  }

  /**
   * The procedure id joins catalog, schema and procedure name the same way insertProcedureParam
   * builds its parent ids, so parameter rows point to this row.
   */
  private void insertProcedureRow(String catalog, String schema, String procedure, String procedureType)
      throws Exception {
    openConnection();
    try {
      String insertSql = "INSERT INTO asys_procedures VALUES (?, ?, ?, ?, ?)";
      ArrayList params = new ArrayList();
      String procedureId = bracketJoin(new String[]{catalog, schema, procedure});
      params.add(new SqlParameter(12, procedureId));
      params.add(new SqlParameter(12, catalog));
      params.add(new SqlParameter(12, schema));
      params.add(new SqlParameter(12, procedure));
      params.add(new SqlParameter(12, procedureType));
      executeUpdateParams(insertSql, params);
    } finally {
      releaseConnection();
    }
  }

  /**
   * Writes to logger, which by default forwards to owner; messages are dropped when logger is
   * null.
   */
  public void log(String message, int level) {
    if (logger != null) {
      logger.log(message, level);
    }
  }

  /**
   * Wraps each part in brackets and concatenates them; parts rejected by
   * StringUtils2.isNullOrEmpty are left out, so ids lose the missing levels. Example: {"db",
   * "dbo", "Orders"} gives "[db][dbo][Orders]".
   */
  private static String bracketJoin(String parts[]) {
    StringBuilder builder = new StringBuilder();
    int i = 0;
    for (int count = parts.length; i < count; i++) {
      if (!StringUtils2.isNullOrEmpty(parts[i])) {
        builder.append("[").append(parts[i])
            .append("]");
      }
    }

    return builder.toString();
  }

  // ---------------------------------------------------------------- session state used by the cache layer

  /** The connection of the driver this session caches for; its log receives the session's messages. */
  public BaseConnection owner;

  /** Set while the session runs inside a transaction of its caller: ending a cache neither commits nor rolls back. */
  public boolean inTransaction;

  /** The caching operation in progress, if any. */
  public PendingResult pendingResult;

  private final MetaInfo metaInfo = new MetaInfo();
  /**
   * Set by prepareInsert and prepareUpdate; when true, addBatchRow logs and skips a failing row
   * instead of throwing.
   */
  private boolean suspendErrors;

  {
    // Instance initializers run before each constructor body, so the logger already forwards when
    // openConnection logs; messages are dropped while owner is null.
    logger = new CacheLogger() {
      @Override
      public void log(String message, int level) {
        if (owner != null) {
          owner.log(message, level);
        }
      }
    };
  }

  /** A caching operation: closed once finished; partial when rows failed and were skipped. */
  public class PendingResult {
    public boolean isPartial;
    public boolean isClosed;
    /**
     * Counts only rows that addBatchRow saved without an error.
     */
    public int rowCount;

    /** Ends the operation when it is still open, discarding what it wrote. */
    public void release() throws SQLException {
      // endCache(false) still commits when the operation started with commitOnEnd, and does
      // neither while deferred.
      if (!isClosed) {
        isClosed = true;
        endCache(false);
      }
    }
  }

  public MetaInfo getMetaInfo() {
    return metaInfo;
  }

  /**
   * open, acquire and begin each take a connection reference; release, end and dispose each return
   * one; close drops every reference at once.
   */
  public void open() throws SQLException {
    openConnection();
  }

  public void acquire() throws SQLException {
    openConnection();
  }

  public void begin() throws SQLException {
    openConnection();
  }

  public void release() throws SQLException {
    releaseConnection();
  }

  public void end() throws SQLException {
    releaseConnection();
  }

  public void dispose() throws SQLException {
    releaseConnection();
  }

  public void close() throws SQLException {
    closeConnection();
  }

  /** Opens the connection and keeps it open until {@link #close} or {@link #shutdown}. */
  public void connect() throws SQLException {
    // The connection is opened first, so a failed open leaves keepOpen false; once keepOpen is
    // set, releaseConnection no longer counts down or closes.
    openConnection();
    keepOpen = true;
  }

  public boolean isConnected() {
    return !connection.isClosed();
  }

  /** Closes the connection; an embedded Derby database that was opened is shut down as well. */
  public void shutdown() throws SQLException {
    // Cleared before closing, so later opens are counted normally again.
    keepOpen = false;
    closeConnection();
    String url = connection.getConnectionString();
    if (connectionName != null && connection.getDialect() instanceof DerbyDialect && url != null && url.startsWith("jdbc:derby:")
        && !url.startsWith("jdbc:derby://")) {
      int properties = url.indexOf(';');
      String database = properties < 0 ? url : url.substring(0, properties);
      try {
        java.sql.DriverManager.getConnection(database + ";shutdown=true").close();
      } catch (SQLException shutDown) {
        // Derby reports a completed shutdown as an exception (SQLState 08006); XJ004: the database was never created.
        if (!"08006".equals(shutDown.getSQLState()) && !"XJ015".equals(shutDown.getSQLState()) && !"XJ004".equals(shutDown.getSQLState())) {
          throw shutDown;
        }
      }
    }
  }

  /**
   * Same as applyOptions, so the new casing and date settings reach the dialect immediately.
   */
  public void setOptions(ConnectionOptions connectionOptions) {
    applyOptions(connectionOptions);
  }

  public ConnectionOptions getCacheOptions() {
    return options;
  }

  /**
   * getDatabase, getSession and getConnectionInfo all return the same DbConnection.
   */
  public DbConnection getDatabase() {
    return connection;
  }

  public DbConnection getSession() {
    return connection;
  }

  public DbConnection getConnectionInfo() {
    return connection;
  }

  /**
   * Read from the connection on each call, so it follows any dialect the connection reports.
   */
  public DatabaseDialect getDialect() {
    return connection.getDialect();
  }

  /** The statement whose rows are being cached. */
  public ResultSink3 getQuery() {
    return sink;
  }

  public String buildSql(Query query) throws Exception {
    return renderSql(query);
  }

  public String toSql(Query query) throws Exception {
    return renderSql(query);
  }

  public boolean hasTable(String table) {
    return tableExists(table);
  }

  public boolean hasCacheTable(String table) {
    return tableExists(table);
  }

  /** The primary key columns of a cache table. */
  public List<String> getKeyColumns(String table) throws SQLException {
    openConnection();
    try {
      List<String> keys = new ArrayList<String>();
      for (String key : connection.getDialect().getPrimaryKeys2(connection.getJdbcConnection(), table)) {
        keys.add(key);
      }
      return keys;
    } finally {
      releaseConnection();
    }
  }

  /** Runs an update with parameters, in the connection's current transaction. */
  public int execute(String command, List<TypedParameter> params) throws Exception {
    openConnection();
    try {
      return executeUpdate(command, params);
    } finally {
      releaseConnection();
    }
  }

  /** Deletes every row of a cache table. */
  public void truncateTable(String table) throws Exception {
    openConnection();
    try {
      if (tableExists(table)) {
        executeUpdateParams("DELETE FROM " + connection.quoteIdentifier(table), new ArrayList<SqlParameter>());
      }
    } finally {
      releaseConnection();
    }
  }

  public void clearTable(String table) throws Exception {
    truncateTable(table);
  }

  /** Records in the sync status table that the table holds the source's rows up to the timestamp. */
  public void updateTimestamp(String table, String timestamp) throws Exception {
    SyncStatusTable status = new SyncStatusTable(connection.getDriverName(), connection.getConnectionString());
    try {
      status.updateStatusTable(new SyncStatusTable.TableStatus(table, DateFormatter2.parse(timestamp),
          DateFormatter2.now(), "S", "Timestamp set by the CACHE statement."));
    } finally {
      status.close();
    }
  }

  /**
   * Starts caching rows into a table, creating or altering it to fit the columns (unless bypass).
   * With suspendErrors, rows that fail are skipped and the result is marked partial. Rows without
   * key columns are always added (allowMissingPK matters to updates, see prepareUpdate).
   */
  public void prepareInsert(String table, ResultSink3 rs, ColumnInfo[] columns, boolean allowMissingPK,
      boolean suspendRowErrors, CacheListener cacheListener, boolean bypass) throws Exception {
    // Stored before startCache, so the setting is already in place when the first row arrives.
    suspendErrors = suspendRowErrors;
    startCache(table, rs, columns, cacheListener, bypass);
  }

  /**
   * Starts updating the cached rows of an existing table; without allowMissingPK the columns
   * must hold a primary key to find the rows by.
   */
  public void prepareUpdate(String table, ResultSink3 rs, ColumnInfo[] columns, boolean allowMissingPK,
      boolean suspendRowErrors, CacheListener cacheListener) throws Exception {
    suspendErrors = suspendRowErrors;
    // The key check runs before any connection is opened, so a rejected update leaves the session
    // untouched.
    if (!allowMissingPK && !hasPrimaryKey(columns)) {
      throw ErrorFactory2.create("QueryException", "Primary keys are required to update cached rows.", new Object[0]);
    }
    startCache(table, rs, columns, cacheListener, true);
  }

  /**
   * A null array or one without key columns gives false.
   */
  private static boolean hasPrimaryKey(ColumnInfo[] columns) {
    if (columns != null) {
      for (ColumnInfo column : columns) {
        if (column.isPrimaryKey()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs cacheTable with the alterSchema and autoCommit options, treating the session as deferred
   * while it is in a caller's transaction.
   */
  private void startCache(String table, ResultSink3 rs, ColumnInfo[] columns, CacheListener cacheListener,
      boolean skipEnsureTable) throws Exception {
    boolean savedDeferred = deferred;
    // Forcing deferred while inTransaction stops cacheTable from turning off auto-commit inside
    // the caller's transaction.
    deferred = deferred || inTransaction;
    try {
      cacheTable(table, rs, columns, options.isAlterSchema(), options.isAutoCommit(), cacheListener, skipEnsureTable);
    } finally {
      // Afterwards deferred stays true while inTransaction holds, so checkBatch and endCache also
      // leave that transaction alone.
      deferred = savedDeferred || inTransaction;
    }
    // Created only after cacheTable succeeds; when it throws, pendingResult keeps its previous
    // value.
    pendingResult = new PendingResult();
  }

  /** Writes each following row through at once (auto-commit) instead of in one transaction. */
  public void startBatch() throws SQLException {
    if (!inTransaction) {
      connection.setAutoCommit(true);
      deferred = true;
    }
  }

  /** Saves a row of the table being cached (inserted, or merged over the row with its key). */
  public void addBatchRow(ResultCursor rs) throws Exception {
    try {
      saveRow(rs);
      if (pendingResult != null) {
        pendingResult.rowCount++;
      }
    } catch (Exception rowError) {
      if (!suspendErrors) {
        throw rowError;
      }
      log("Skipped a row of [" + getTableName() + "]: " + StringUtils2.getErrorMessage(rowError), 2);
      if (pendingResult != null) {
        pendingResult.isPartial = true;
      }
    }
  }

  public void store(ResultCursor rs) throws Exception {
    addBatchRow(rs);
  }

  /** Ends the cache operation: commits when it succeeded, else rolls back (unless in the caller's transaction). */
  public void finish(boolean success) throws SQLException {
    // Forcing deferred while inTransaction makes endCache neither commit nor roll back the
    // caller's transaction.
    boolean savedDeferred = deferred;
    deferred = deferred || inTransaction;
    try {
      endCache(success);
    } finally {
      // Afterwards deferred is true only if it was set before and the session is still in a
      // caller's transaction, so a startBatch deferral ends with the operation.
      deferred = savedDeferred && inTransaction;
      // The result is marked closed even when endCache throws, so a later PendingResult.release
      // does not end the cache a second time.
      if (pendingResult != null) {
        pendingResult.isClosed = true;
      }
    }
  }

  public void complete(boolean success) throws SQLException {
    finish(success);
  }

  /**
   * Creates (or fits) a cache table and starts caching into it. With convertText every column is
   * kept as text; with base64 binary columns are kept as text (the Base64 of the bytes).
   */
  public void createTable(String table, ResultSink3 rs, ColumnInfo[] columns, boolean convertText, boolean base64,
      CacheListener cacheListener) throws Exception {
    // Columns are copied into a new array, so the caller's array is left unchanged.
    ColumnInfo[] stored = new ColumnInfo[columns.length];
    for (int i = 0; i < columns.length; i++) {
      int type = columns[i].getDataType();
      // Binary, varbinary, long varbinary and blob type codes count as binary here.
      boolean binary = type == java.sql.Types.BINARY || type == java.sql.Types.VARBINARY
          || type == java.sql.Types.LONGVARBINARY || type == java.sql.Types.BLOB;
      // Example: a BLOB column with base64 set, or any column with convertText set, is rebuilt as
      // a VARCHAR with the same ordinal, column size, name and flags; other columns keep their
      // original ColumnInfo.
      stored[i] = convertText || (base64 && binary)
          ? new ColumnInfo(columns[i].getOrdinal(), java.sql.Types.VARCHAR, columns[i].getColumnSize(),
              columns[i].getColumnName(), columns[i].getFlags(), columns[i])
          : columns[i];
    }
    startCache(table, rs, stored, cacheListener, false);
  }

  /** Creates a table for the columns; withPrimaryKey adds the PRIMARY KEY of the key columns. */
  public void createTable(String table, ResultSink3 rs, ColumnInfo[] columns, boolean withPrimaryKey) throws Exception {
    boolean enforced = options.isEnforcePrimaryKeys();
    // options is the object passed to applyOptions, so its holders see the override until the
    // finally block restores the earlier value, which it does even when the create fails.
    options.setEnforcePrimaryKeys(withPrimaryKey);
    try {
      createTable(table, columns);
    } finally {
      options.setEnforcePrimaryKeys(enforced);
    }
  }
}
