package SelneNor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A JDBC connection to a cache database with its dialect: one current statement whose parameters
 * are bound in order by {@link #addParameter}, its result set or update count, and the SQL type
 * names of the dialect.
 */
public class DbConnection {
  private final String driver;
  private final String url;
  private final DatabaseDialect dialect;
  private final ConnectionOptions options;
  private Connection connection;
  private PreparedStatement statement;
  private boolean ownsStatement;
  private ResultSet resultSet;
  private int updateCount = -1;
  private int parameterIndex = 0;
  private int queryTimeout = 0;
  private boolean wrapped = false;

  /**
   * @param driver the JDBC driver class (CacheDriver)
   * @param url the JDBC connection string (CacheConnection)
   * @param type the database kind (CacheDbType); Generic lets the driver pick the dialect
   * @param options the cache options (CacheOptions)
   */
  public DbConnection(String driver, String url, DatabaseType type, ConnectionOptions options) throws SQLException {
    DatabaseDialect found = null;
    if (type != null && type != DatabaseType.Generic) {
      found = DatabaseDialect.forDatabaseType(type);
    } else if (driver != null) {
      found = DatabaseDialect.byDriverName(driver);
    }
    if (found == null) {
      found = new GenericDialect();
    }
    if (driver != null && driver.length() > 0) {
      found.setDriverClassName(driver);
    }
    this.dialect = found;
    this.driver = driver;
    this.url = url;
    this.options = options == null ? new ConnectionOptions() : options;
  }

  public DatabaseDialect getDialect() {
    return dialect;
  }

  public String getDriverName() {
    return driver;
  }

  public String getConnectionString() {
    return url;
  }

  public String getConnectionUrl() {
    return url;
  }

  public String getConnectionName() {
    return url;
  }

  /** The database part of the connection string: what follows jdbc:subprotocol:, without its properties. */
  public String getDatabaseName() {
    String name = url == null ? "" : url;
    if (name.startsWith("jdbc:")) {
      int colon = name.indexOf(':', 5);
      name = colon < 0 ? name.substring(5) : name.substring(colon + 1);
    }
    int end = name.length();
    for (char c : new char[]{';', '?'}) {
      int at = name.indexOf(c);
      if (at >= 0 && at < end) {
        end = at;
      }
    }
    return name.substring(0, end);
  }

  public void open() throws SQLException {
    if (isClosed()) {
      connection = dialect.connect(url);
      wrapped = false;
    }
  }

  public boolean isClosed() {
    try {
      return connection == null || connection.isClosed();
    } catch (SQLException e) {
      return true;
    }
  }

  public void close() throws SQLException {
    try {
      reset();
    } finally {
      if (connection != null) {
        Connection c = connection;
        connection = null;
        wrapped = false;
        c.close();
      }
    }
  }

  /** The open JDBC connection. */
  public Connection getJdbcConnection() throws SQLException {
    return checkOpen();
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return checkOpen().getMetaData();
  }

  private Connection checkOpen() throws SQLException {
    if (isClosed()) {
      throw new SQLException("The cache connection is not open.");
    }
    return connection;
  }

  // ---- transactions ----

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    checkOpen().setAutoCommit(autoCommit);
    wrapped = !autoCommit;
  }

  public void commit() throws SQLException {
    if (!checkOpen().getAutoCommit()) {
      connection.commit();
    }
  }

  /** Commits; with endTransaction the connection goes back to committing every statement. */
  public void commit(boolean endTransaction) throws SQLException {
    commit();
    if (endTransaction) {
      setAutoCommit(true);
    }
  }

  public void rollback() throws SQLException {
    if (!checkOpen().getAutoCommit()) {
      connection.rollback();
    }
  }

  /** Whether statements run inside an open transaction (auto-commit off). */
  public boolean isWrapped() {
    return wrapped;
  }

  /** Commits the open transaction and runs in auto-commit until {@link #resumeWrapping}. */
  public void suspendWrapping() throws SQLException {
    if (wrapped) {
      connection.commit();
      connection.setAutoCommit(true);
    }
  }

  public void resumeWrapping() throws SQLException {
    if (wrapped) {
      connection.setAutoCommit(false);
    }
  }

  // ---- statements ----

  /**
   * Prepares a statement the caller keeps. With returnKeys the statement returns the keys it
   * generates (when the dialect supports it); otherwise its results are scrollable where the
   * driver allows.
   */
  public PreparedStatement prepare(String sql, boolean returnKeys) throws SQLException {
    Connection c = checkOpen();
    if (returnKeys && dialect.supportsReturnKeys()) {
      return c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }
    try {
      return c.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    } catch (SQLException scrollingRefused) {
      return c.prepareStatement(sql);
    }
  }

  /** Prepares the current statement. */
  public void prepareStatement(String sql, boolean returnKeys) throws SQLException {
    reset();
    statement = prepare(sql, returnKeys);
    ownsStatement = true;
    if (queryTimeout > 0) {
      statement.setQueryTimeout(queryTimeout);
    }
  }

  public void prepareQuery(String sql) throws SQLException {
    prepareStatement(sql, false);
  }

  /** Prepares the command that {@link #openCursor} runs. */
  public void execute(String sql, boolean returnKeys) throws SQLException {
    prepareStatement(sql, returnKeys);
  }

  public void query(String sql, boolean returnKeys) throws SQLException {
    execute(sql, returnKeys);
  }

  /** Makes a statement prepared by {@link #prepare} the current one; its parameters are bound anew. */
  public void useStatement(PreparedStatement prepared) throws SQLException {
    flushState();
    if (ownsStatement && statement != null && statement != prepared) {
      statement.close();
    }
    statement = prepared;
    ownsStatement = false;
    statement.clearParameters();
    if (queryTimeout > 0) {
      statement.setQueryTimeout(queryTimeout);
    }
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    queryTimeout = Math.max(seconds, 0);
    if (statement != null) {
      statement.setQueryTimeout(queryTimeout);
    }
  }

  /** Binds the next parameter of the current statement. */
  public void addParameter(SqlParameter parameter) throws SQLException {
    if (statement == null) {
      throw new SQLException("No statement has been prepared.");
    }
    int index = ++parameterIndex;
    int type = parameter.getType();
    Object value = dialect.convertValue(toJdbcValue(parameter.getValue()), type);
    if (value == null) {
      try {
        statement.setNull(index, type == 0 || type == Types.OTHER ? Types.VARCHAR : type);
      } catch (SQLException typeRefused) {
        statement.setNull(index, statement.getParameterMetaData().getParameterType(index));
      }
    } else if (type == 0 || type == Types.OTHER || type == Types.JAVA_OBJECT) {
      statement.setObject(index, value);
    } else {
      try {
        statement.setObject(index, value, type);
      } catch (SQLException conversionRefused) {
        statement.setObject(index, value);
      }
    }
  }

  static Object toJdbcValue(Object value) {
    if (value instanceof DateFormatter2) {
      return new Timestamp(((DateFormatter2) value).getDate().getTime());
    }
    if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)
        && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)) {
      return new Timestamp(((java.util.Date) value).getTime());
    }
    return value;
  }

  public void executeQuery() throws SQLException {
    closeResultSet();
    try {
      resultSet = current().executeQuery();
      updateCount = -1;
    } finally {
      parameterIndex = 0;
    }
  }

  public void executeUpdate() throws SQLException {
    closeResultSet();
    try {
      updateCount = current().executeUpdate();
    } finally {
      parameterIndex = 0;
    }
  }

  /** Runs the command prepared by {@link #execute} as a query whose rows {@link #next} walks. */
  public void openCursor() throws SQLException {
    executeQuery();
  }

  public void fetch() throws SQLException {
    openCursor();
  }

  private PreparedStatement current() throws SQLException {
    if (statement == null) {
      throw new SQLException("No statement has been prepared.");
    }
    return statement;
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public ResultSet getResultSet() {
    return resultSet;
  }

  public boolean next() throws SQLException {
    return resultSet != null && resultSet.next();
  }

  public int getColumnCount() throws SQLException {
    return resultSet == null ? 0 : resultSet.getMetaData().getColumnCount();
  }

  /** The name of a column of the current row (0-based). */
  public String getColumnName(int index) throws SQLException {
    return currentRows().getMetaData().getColumnName(index + 1);
  }

  /** The value of a column of the current row (0-based). */
  public Object getValue(int index) throws SQLException {
    return currentRows().getObject(index + 1);
  }

  /** The value of the named column of the current row, or null when the result has no such column. */
  public Object getValue(String columnName) throws SQLException {
    ResultSetMetaData meta = currentRows().getMetaData();
    for (int i = 1; i <= meta.getColumnCount(); i++) {
      if (meta.getColumnLabel(i).equalsIgnoreCase(columnName)) {
        return resultSet.getObject(i);
      }
    }
    return null;
  }

  private ResultSet currentRows() throws SQLException {
    if (resultSet == null) {
      throw new SQLException("No result set is currently available.");
    }
    return resultSet;
  }

  public void closeResultSet() throws SQLException {
    if (resultSet != null) {
      ResultSet rs = resultSet;
      resultSet = null;
      rs.close();
    }
  }

  /** Forgets the results and bound parameters of the current statement. */
  public void flushState() throws SQLException {
    closeResultSet();
    parameterIndex = 0;
    updateCount = -1;
  }

  /** Closes the current statement and forgets its results. */
  public void reset() throws SQLException {
    flushState();
    if (statement != null) {
      PreparedStatement s = statement;
      statement = null;
      if (ownsStatement) {
        s.close();
      }
    }
    ownsStatement = false;
  }

  // ---- names and types ----

  public String quoteIdentifier(String name) {
    return dialect.getDialectSpec().quote(name);
  }

  public String getTablePrefix() {
    return dialect.getSchemaPrefix();
  }

  public String renderSql(Query query) throws Exception {
    return dialect.renderSql(query);
  }

  /** The statement that creates the table from the rows of the query. */
  public String buildCommand(String query, String table) throws Exception {
    return dialect.buildSelect(query, table);
  }

  public boolean supportsAddColumn() throws SQLException {
    return getMetaData().supportsAlterTableWithAddColumn();
  }

  public boolean supportsDropColumn() throws SQLException {
    return getMetaData().supportsAlterTableWithDropColumn();
  }

  public String[] getTableNames() throws SQLException {
    List<String> names = new ArrayList<String>();
    ResultSet tables = getMetaData().getTables(null, null, "%", new String[]{"TABLE"});
    try {
      while (tables.next()) {
        names.add(tables.getString("TABLE_NAME"));
      }
    } finally {
      tables.close();
    }
    return names.toArray(new String[names.size()]);
  }

  /** The names of the columns of a table, read from an empty query of it. */
  public String[] getColumnNames(String table) throws SQLException {
    PreparedStatement probe = checkOpen().prepareStatement("SELECT * FROM " + quoteIdentifier(table) + " WHERE 0=1");
    try {
      ResultSet rs = probe.executeQuery();
      ResultSetMetaData meta = rs.getMetaData();
      String[] names = new String[meta.getColumnCount()];
      for (int i = 0; i < names.length; i++) {
        names[i] = meta.getColumnName(i + 1);
      }
      rs.close();
      return names;
    } finally {
      probe.close();
    }
  }

  /** The SQL type for a driver type name (string, int, datetime, ...) and size. */
  public String getTypeSql(String typeName, int size) {
    return getTypeName(sqlTypeOf(typeName), size, -1, -1);
  }

  public String getTypeName(String typeName, int size) {
    return getTypeSql(typeName, size);
  }

  public String getColumnTypeSql(String typeName, int size) {
    return getTypeSql(typeName, size);
  }

  public String getColumnTypeSql(int sqlType, int size, int precision, int scale) {
    return getTypeName(sqlType, size, precision, scale);
  }

  /** The SQL type of the dialect for a java.sql.Types type. */
  public String getTypeName(int sqlType, int size, int precision, int scale) {
    switch (sqlType) {
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
        int length = dialect.adjustSize(size);
        return length > 0 && length <= dialect.getMaxVarcharSize() ? dialect.getVarcharType(length) : dialect.getLongTextType();
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
        return dialect.getLongTextType();
      case Types.BIT:
      case Types.BOOLEAN:
        return dialect.getBooleanType();
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        return dialect.getIntegerType();
      case Types.BIGINT:
        return dialect.getBigIntType();
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return dialect.getDoubleType();
      case Types.DECIMAL:
      case Types.NUMERIC:
        return precision > 0 ? dialect.getDecimalTypeName(precision, scale) : dialect.getDecimalType();
      case Types.DATE:
        return dialect.getDateType();
      case Types.TIME:
        return dialect.getTimeType();
      case Types.TIMESTAMP:
        return dialect.getTimestampType();
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
        return dialect.getBlobType();
      default:
        return dialect.getLongTextType();
    }
  }

  /** The java.sql.Types type of a driver type name; unknown names are text. */
  static int sqlTypeOf(String typeName) {
    String name = typeName == null ? "" : typeName.toLowerCase();
    if (name.startsWith("xs:")) {
      name = name.substring(3);
    }
    if (name.equals("int") || name.equals("integer") || name.equals("int32") || name.equals("short") || name.equals("int16") || name.equals("tinyint") || name.equals("smallint")) {
      return Types.INTEGER;
    }
    if (name.equals("long") || name.equals("int64") || name.equals("bigint")) {
      return Types.BIGINT;
    }
    if (name.equals("double") || name.equals("float") || name.equals("real")) {
      return Types.DOUBLE;
    }
    if (name.equals("decimal") || name.equals("numeric") || name.equals("money")) {
      return Types.DECIMAL;
    }
    if (name.equals("bool") || name.equals("boolean") || name.equals("bit")) {
      return Types.BOOLEAN;
    }
    if (name.equals("date")) {
      return Types.DATE;
    }
    if (name.equals("time")) {
      return Types.TIME;
    }
    if (name.equals("datetime") || name.equals("timestamp") || name.equals("datetimeoffset")) {
      return Types.TIMESTAMP;
    }
    if (name.equals("binary") || name.equals("varbinary") || name.equals("blob") || name.equals("base64binary")) {
      return Types.BLOB;
    }
    return Types.VARCHAR;
  }
}
