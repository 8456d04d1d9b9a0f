package SelneNor;

import java.sql.SQLException;
import java.util.List;

/**
 * Statements run on a cache connection outside a cache session: opening it, probing, creating,
 * filling and dropping tables.
 */
class TableUtils {

  private TableUtils() {
  }

  /** Opens a connection to the cache database named by the driver class and connection string. */
  public static DbConnection openConnection(String driver, String url, ConnectionOptions options) throws SQLException {
    DbConnection connection = new DbConnection(driver, url, DatabaseType.Generic, options);
    if (options != null) {
      if (options.hasFlag(ConnectionOptions.FLAG_STORES_UPPER)) {
        connection.getDialect().setStoresUpperCase(options.isStoresUpperCaseIdentifiers());
      }
      if (options.hasFlag(ConnectionOptions.FLAG_STORES_LOWER)) {
        connection.getDialect().setStoresLowerCase(options.isStoresLowerCaseIdentifiers());
      }
      connection.getDialect().setReplaceInvalidDatesWithNull(options.isReplaceInvalidDatesWithNull());
    }
    connection.open();
    return connection;
  }

  public static DbConnection connect(String driver, String url, ConnectionOptions options) throws SQLException {
    return openConnection(driver, url, options);
  }

  /** Whether the table can be queried. */
  public static boolean tableExists(DbConnection connection, String table) {
    try {
      connection.execute("SELECT * FROM " + connection.quoteIdentifier(table) + " WHERE 0=1", false);
      connection.openCursor();
      return true;
    } catch (SQLException e) {
      return false;
    } finally {
      try {
        connection.reset();
      } catch (SQLException ignored) {
      }
    }
  }

  public static boolean hasTable(DbConnection connection, String table) {
    return tableExists(connection, table);
  }

  /** SELECT * FROM the table, with the filter as its WHERE clause when there is one. */
  public static String buildSelect(DbConnection connection, String table, String filter) {
    String sql = "SELECT * FROM " + connection.quoteIdentifier(table);
    return filter == null || filter.trim().length() == 0 ? sql : sql + " WHERE " + filter;
  }

  public static int executeSql(DbConnection connection, String sql) throws SQLException {
    return executeWithParameters(connection, sql, null);
  }

  public static int executeStatement(DbConnection connection, String sql) throws SQLException {
    return executeSql(connection, sql);
  }

  /** Runs the statement with the values bound to its parameters in order; returns the update count. */
  public static int executeWithParameters(DbConnection connection, String sql, List<?> values) throws SQLException {
    connection.prepareStatement(sql, false);
    try {
      if (values != null) {
        for (Object value : values) {
          connection.addParameter(new SqlParameter(0, value));
        }
      }
      connection.executeUpdate();
      return connection.getUpdateCount();
    } finally {
      connection.reset();
    }
  }

  public static int executeInsert(DbConnection connection, String sql, List<?> values) throws SQLException {
    return executeWithParameters(connection, sql, values);
  }

  public static void dropTable(DbConnection connection, String table) throws SQLException {
    executeSql(connection, "DROP TABLE " + connection.quoteIdentifier(table));
  }
}
