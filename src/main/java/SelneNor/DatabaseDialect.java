package SelneNor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

/**
* The parent class for all database-specific operations.
*
* <p>This class should be extended to handle database-specific operations including
* schema discovery and CRUD operations.</p>
*/
public abstract class DatabaseDialect {

  public static final String columnNameLabel = "COLUMN_NAME";
  /**
   * Keys are upper-cased driver class names, so byDriverName matches a name regardless of its
   * case.
   */
  private static final Hashtable<String, DatabaseDialect> driverRegistry = new Hashtable<String, DatabaseDialect>();
  /**
   * These are prototypes: byDriverName returns the result of newInstance2 on them, not the
   * instances themselves.
   */
  static final DerbyDialect derbyDialect = new DerbyDialect();
  static final CloudSqlDialect cloudSqlDialect = new CloudSqlDialect();
  static final SqlServerDialect sqlServerDialect = new SqlServerDialect();
  static final SqliteDialect sqliteDialect = new SqliteDialect();
  static final MySqlDialect mySqlDialect = new MySqlDialect();
  static final MySqlDriverAdapter cdataMySqlDialect = new MySqlDriverAdapter();
  static final OracleDialect oracleDialect = new OracleDialect();
  static final OracleDriverDialect oracleDriverDialect = new OracleDriverDialect();
  static final OdbcDialect sunOdbcDialect = new OdbcDialect();
  static final NullTimestampDialect postgresDialect = new NullTimestampDialect();
  static final Db2Dialect db2Dialect = new Db2Dialect();

  static {

    driverRegistry.put("org.apache.derby.jdbc.EmbeddedDriver".toUpperCase(), derbyDialect);
    driverRegistry.put("org.apache.derby.jdbc.ClientDriver".toUpperCase(), derbyDialect);

    driverRegistry.put("com.google.cloud.sql.Driver".toUpperCase(), cloudSqlDialect);

    driverRegistry.put("com.microsoft.sqlserver.jdbc.SQLServerDriver".toUpperCase(), sqlServerDialect);

    driverRegistry.put("org.sqlite.JDBC".toUpperCase(), sqliteDialect);

    driverRegistry.put("com.mysql.jdbc.Driver".toUpperCase(), mySqlDialect);
    driverRegistry.put("cdata.jdbc.mysql.MySQLDriver".toUpperCase(), cdataMySqlDialect);

    driverRegistry.put("oracle.jdbc.OracleDriver".toUpperCase(), oracleDialect);
    driverRegistry.put("oracle.jdbc.driver.OracleDriver".toUpperCase(), oracleDriverDialect);

    driverRegistry.put("sun.jdbc.odbc.JdbcOdbcDriver".toUpperCase(), sunOdbcDialect);

    driverRegistry.put("org.postgresql.Driver".toUpperCase(), postgresDialect);

    driverRegistry.put("com.ibm.db2.jcc.DB2Driver".toUpperCase(), db2Dialect);

  }

  private SqlQuoter dialectSpec;
  private boolean quoteNamesEnabled = false;

  private String[] options = new String[0];
  private String driverClassName;

  /**
   * Connects to the JDBC directly with the given conn string.
   *
   * @param connectionString The JDBC connection string
   *
   * @return SQL Connection object to the database
   *
   * @throws SQLException A SQL related exception (attributable to the underlying database).
   */
  public Connection connect(String connectionString) throws SQLException {

    // If using a jdbc connection string we still need to use the Driver as is
    if (connectionString != null && connectionString.length() > 0) {

      try {
        // Loading the class lets DriverManager find the driver; any failure becomes a
        // CacheException naming the driver.
        Class.forName(getDriverClassName()).newInstance();
      } catch (Exception e) {
        throw new CacheException
            (ErrorFactory2.format("Unable to load the appropriate driver [{0}]. Details: {1}", new Object[]{getDriverClassName(), e.getMessage()}));
      }

      return DriverManager.getConnection(connectionString);

    } else {

      // A null or empty string is refused before any driver is loaded.
      throw new CacheException
          (ErrorFactory2.format("[{0}]: The connection string cannot be empty", new Object[]{getDriverClassName()}));

    }

  }

  /**
   * Gets the driver class name.
   *
   * @return String representing the driver class name.
   */
  public String getDriverClassName() {

    // An unset or empty name falls back to defaultDriverName and is cached, so
    // setDriverClassName(null) restores the default on the next call.
    if (driverClassName == null || driverClassName.length() <= 0) {
      // Use the default driver;
      driverClassName = defaultDriverName();
    }

    if (options.length > 0) {
    }

    return driverClassName;

  }

  /**
   * Sets the driver class name.
   *
   * @param driverName The driver class name.
   */
  public void setDriverClassName(String driverName) {
    driverClassName = driverName;
  }

  public abstract String defaultDriverName();

  public void setOptions(String[] options) {
    // Null is ignored and the previous options stay.
    if (options != null) {
      this.options = options;
    }
  }

  public String getIdentifierPattern() {
    return "\"%s\"";
  }

  public Object convertValue(Object value, int type) throws SQLException {
    return value;
  }

  public int adjustSize(int size) {
    return size;
  }

  public abstract String getVarcharType(int size);

  /**
   * Clamps precision to 1..getMaxPrecision, then scale to 0..getMaxScale and to at most the
   * precision. If getMaxPrecision is 38, (0, -2) gives decimal(1, 0) and (10, 12) gives
   * decimal(10, 10).
   */
  public String getDecimalTypeName(int precision, int scale) {

    if (precision < 1) {
      precision = 1;
    }

    if (precision > getMaxPrecision()) {
      precision = getMaxPrecision();
    }

    if (scale < 0) {
      scale = 0;
    }

    if (scale > getMaxScale()) {
      scale = getMaxScale();
    }

    // Runs after precision is clamped, so scale is compared with the final precision.
    if (scale > precision) {
      scale = precision;
    }

    return "decimal(" + precision + ", " + scale + ")";
  }

  public String getPrimaryKeySuffix() {
    return " INTEGER Primary Key AUTOINCREMENT ";
  }

  protected abstract int getMaxPrecision();

  /**
   * By default the scale may reach the full precision.
   */
  protected int getMaxScale() {
    return getMaxPrecision();
  }

  public abstract String getLongTextType();
  
  public abstract String getDateType();

  public abstract String getDecimalType();

  public abstract String getTimestampType();

  public abstract String getTextType();

  public abstract String getBooleanType();

  public abstract String getBlobType();

  public abstract String getIntegerType();

  public abstract boolean supportsSchemas();

  public abstract boolean supportsBatch2();

  public abstract boolean supportsCatalogs();

  public boolean supportsBatch() {
    return true;
  }

  public boolean supportsPaging() {
    return true;
  }

  public boolean supportsReturnKeys() {
    return true;
  }

  public abstract String buildSelect(String queryString, String tableName) throws Exception;

  public boolean isUpperCaseIdentifiers() {
    return storesUpperCase;
  }

  public boolean isLowerCaseIdentifiers() {
    return storesLowerCase;
  }

  public SqlQuoter getDialectSpec() {
    // Built once and cached. The casing setters clear it so the next call uses the new casing, and
    // a spec from setDialectSpec lasts only until then.
    if (dialectSpec == null) {
      dialectSpec = new SqlQuoter(getIdentifierPattern(), getPlaceholder(), supportsSchemas(), supportsBatch2(),
          supportsCatalogs(), isUpperCaseIdentifiers(), isLowerCaseIdentifiers(), false);
    }
    return dialectSpec;
  }

  public void setDialectSpec(SqlQuoter dialect) {
    this.dialectSpec = dialect;
  }

  public String getPlaceholder() {
    return "?";
  }

  public void setQuoteNamesEnabled(boolean quoteNamesEnabled) {
    this.quoteNamesEnabled = quoteNamesEnabled;
  }

  public boolean isQuoteNamesEnabled() {
    return quoteNamesEnabled;
  }

  /**
   * Returns the primary keys for a given table.
   *
   * @param conn The SQL Connection to use.
   * @param tableName The name of the table.
   *
   * @return String[] array representing the table's primary keys
   *
   * @throws SQLException A SQL related exception (attributable to the underlying database).
   */
  public String[] getPrimaryKeys2(Connection conn, String tableName) throws SQLException {

    // The name is folded to the case the database stores names in, because metadata lookups match
    // stored names. Upper case wins when both flags are set.
    if (isUpperCaseIdentifiers()) {
      tableName = tableName.toUpperCase();
    } else if (isLowerCaseIdentifiers()) {
      tableName = tableName.toLowerCase();
    }

    // A null catalog and schema do not narrow the search. A table without keys gives an empty
    // array.
    ResultSet rs = conn.getMetaData().getPrimaryKeys(null, null, tableName);
    List results = new ArrayList();

    while (rs.next()) {
      results.add(rs.getString(columnNameLabel));
    }

    return (String[]) results.toArray(new String[0]);

  }

  protected abstract DatabaseDialect newInstance2();

  public static DatabaseDialect byDriverName(String driverName) throws SQLException {
    // An unknown driver returns null; a null name throws NullPointerException.
    DatabaseDialect adapter = driverRegistry.get(driverName.toUpperCase());

    if (adapter != null) {
      adapter = adapter.newInstance2();
    }

    return adapter;
  }

  /**
   * Always returns a new instance. PostgreSQL maps to NullTimestampDialect, types without a case
   * map to GenericDialect, and a null type throws NullPointerException at the switch.
   */
  public static DatabaseDialect forDatabaseType(DatabaseType type) {

    DatabaseDialect result = null;

    switch (type) {
      case Derby:
        result = new DerbyDialect();
        break;
      case MySQL:
        result = new MySqlDialect();
        break;
      case Oracle:
        result = new OracleDialect();
        break;
      case PostgreSQL:
        result = new NullTimestampDialect();
        break;
      case SQLServer:
        result = new SqlServerDialect();
        break;
      default:
        result = new GenericDialect();
    }

    return result;
  }

  /**
   * This method returns the SQL query for the given schema.
   *
   * @param query The query.
   *
   * @return A string representation of the query.
   *
   * @throws Exception
   */
  public String renderSql(Query query) throws Exception {

    // The builder is always the one named Sqlite; only the spec set on it makes the output
    // dialect-specific.
    SqlBuilder builder = SqlBuilder.forName("Sqlite");
    builder.setDialectSpec(getDialectSpec());

    String result = builder.translate(query.getSql());

    return result;

  }

  public String getSchemaPrefix() {
    return "";
  }

  public String formatIdentifier(String objectName) throws Exception {

    // OracleDialect and its subclasses upper-case the whole quoted name.
    return (this instanceof OracleDialect) ? quote(objectName).toUpperCase() : quote(objectName);

  }

  public String buildIndexSql(String tableName, List<String> fields2, int[] columnLengths2) throws Exception {

    return null;

  }

  /**
   * Builds the sequence SQL to return the identity assigned to the new field. This SQL statement is particular to the target
   * database.
   *
   * @return String containing the sequence SQL
   *
   * @throws Exception
   */
  public String getSequenceSql() throws Exception {

    return null;

  }

  public String quote(String s) {

    // With no %s in the pattern the name is dropped, and with two String.format throws. The name
    // itself is never scanned for format codes.
    return String.format(getIdentifierPattern(), s);

  }

  private boolean storesUpperCase = false;
  private boolean storesLowerCase = false;

  /** The part of the dialect that says how the database stores identifiers (upper, lower or mixed case). */
  public DatabaseDialect getIdentifierCasing() {
    return this;
  }

  public void setStoresUpperCase(boolean value) {
    storesUpperCase = value;
    // Clears the cached spec so it is rebuilt with the new casing.
    dialectSpec = null;
  }

  public void setStoresLowerCase(boolean value) {
    storesLowerCase = value;
    dialectSpec = null;
  }

  /** Whether dates the database cannot store are written as NULL instead of failing. */
  public void setReplaceInvalidDatesWithNull(boolean value) {
    // Kept in the same flag as setQuoteNamesEnabled, so each setter changes what the other getter
    // returns.
    setQuoteNamesEnabled(value);
  }

  public boolean isReplaceInvalidDatesWithNull() {
    return isQuoteNamesEnabled();
  }

  /** The name the dialect is known by in logs: the JDBC driver it loads. */
  public String getName() {
    return getDriverClassName();
  }

  public Connection openConnection(String connectionString) throws SQLException {
    return connect(connectionString);
  }

  /** The longest VARCHAR the database takes; longer text goes to the long text type. */
  public int getMaxVarcharSize() {
    return 4000;
  }

  public String getColumnType(int size) {
    return getVarcharType(size);
  }

  public String getBigIntType() {
    return "BIGINT";
  }

  public String getDoubleType() {
    return "DOUBLE PRECISION";
  }

  public String getTimeType() {
    return "TIME";
  }

  /**
   * Moves a timestamp read in the local time zone to UTC, for caches that keep times in GMT.
   */
  public Object convertTimestamp(Object value, int type) throws SQLException {
    // Values other than timestamps are returned as they are and skip convertValue.
    if (!(value instanceof Timestamp)) {
      return value;
    }
    Timestamp local = (Timestamp) value;
    long millis = local.getTime();
    // Subtracts the default zone's offset: at +2 hours (7,200,000 ms), a local 12:00 becomes
    // 10:00.
    Timestamp utc = new Timestamp(millis - TimeZone.getDefault().getOffset(millis));
    // new Timestamp(long) keeps only the milliseconds, so the sub-millisecond nanos are copied
    // back.
    utc.setNanos(local.getNanos());
    return convertValue(utc, type);
  }

  /** A date literal of the dialect: a DATE for kind Types.DATE (91), else a TIMESTAMP at midnight. */
  public String formatDateTime(int year, int month, int day, int kind) {
    // The year is padded to four digits and the month and day to two; none of them is
    // range-checked.
    String date = String.format("%04d-%02d-%02d", year, month, day);
    // Any kind other than Types.DATE, Types.TIME included, gives a TIMESTAMP at midnight.
    return kind == Types.DATE ? "DATE '" + date + "'" : "TIMESTAMP '" + date + " 00:00:00'";
  }

  /** The database version from which {@link #getMergeQuery} can be run, or null when the dialect has no merge. */
  public String getMinUpsertVersion() {
    return null;
  }

  /**
   * The statement that merges the rows of the batch table (the target's name with "_TEMP") into
   * the target table, matching rows on the key columns; null when the dialect has none.
   */
  public String getMergeQuery(String targetTable, List<String> columnNames, int[] keyIndexes) throws Exception {
    return null;
  }

  protected static boolean isKeyIndex(int index, int[] keyIndexes) {
    // A linear scan; a null keyIndexes throws NullPointerException.
    for (int key : keyIndexes) {
      if (key == index) {
        return true;
      }
    }
    return false;
  }

  /**
   * The quoted columns written each with the pattern (%s: the quoted column) and joined with the
   * separator: the key columns (keys true), the others (false) or all (null).
   */
  private String columnList(List<String> columnNames, int[] keyIndexes, Boolean keys, String pattern, String separator) {
    StringBuilder list = new StringBuilder();
    for (int i = 0; i < columnNames.size(); i++) {
      // When keys is null every column is taken; otherwise only columns whose key status equals
      // keys.
      if (keys == null || keys.booleanValue() == isKeyIndex(i, keyIndexes)) {
        // The separator goes only between entries, and every %s becomes the same quoted column.
        // For [id, name] with key {0}, keys false and pattern "%s = S.%s" give "name" = S."name".
        list.append(list.length() > 0 ? separator : "").append(pattern.replace("%s", quote(columnNames.get(i))));
      }
    }
    // When no column matches, the result is an empty string.
    return list.toString();
  }

  /** MERGE INTO target T USING target_TEMP S ON (keys) WHEN MATCHED THEN UPDATE ... WHEN NOT MATCHED THEN INSERT ... */
  protected String buildMergeStatement(String targetTable, List<String> columnNames, int[] keyIndexes) throws Exception {
    // This is empty when every column is a key. WHEN MATCHED is then left out, since UPDATE SET
    // needs at least one assignment.
    String set = columnList(columnNames, keyIndexes, Boolean.FALSE, "%s = S.%s", ", ");
    // For [id, name] with key {0}, the ON part is (T."id" = S."id") and the update is SET "name" =
    // S."name".
    return "MERGE INTO " + quote(targetTable) + " T USING " + quote(targetTable + BatchMerger.Temporary_table_name_suffix)
        + " S ON (" + columnList(columnNames, keyIndexes, Boolean.TRUE, "T.%s = S.%s", " AND ") + ")"
        + (set.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + set : "")
        + " WHEN NOT MATCHED THEN INSERT (" + columnList(columnNames, keyIndexes, null, "%s", ", ")
        + ") VALUES (" + columnList(columnNames, keyIndexes, null, "S.%s", ", ") + ")";
  }

  /**
   * INSERT INTO target (columns) SELECT columns FROM target_TEMP followed by the given conflict
   * clause, whose "{0}" is replaced by the quoted key columns and "{1}" by the assignments made
   * with the pattern (%s is the quoted column).
   */
  protected String buildUpsertStatement(String targetTable, List<String> columnNames, int[] keyIndexes,
      String conflictClause, String assignment, String noUpdateClause) throws Exception {
    String columns = columnList(columnNames, keyIndexes, null, "%s", ", ");
    String set = columnList(columnNames, keyIndexes, Boolean.FALSE, assignment, ", ");
    // With no non-key columns, noUpdateClause replaces the conflict clause, and only its "{0}" is
    // filled.
    String clause = set.length() > 0 ? conflictClause.replace("{1}", set) : noUpdateClause;
    // "{1}" is filled before "{0}", and "{0}" is replaced everywhere in the chosen clause.
    return "INSERT INTO " + quote(targetTable) + " (" + columns + ") SELECT " + columns + " FROM "
        + quote(targetTable + BatchMerger.Temporary_table_name_suffix) + " "
        + clause.replace("{0}", columnList(columnNames, keyIndexes, Boolean.TRUE, "%s", ", "));
  }
}
