package SelneNor;

import java.sql.Types;
import java.util.List;

/**
 * Reads the columns of a row being cached and quotes names for the cache database.
 */
class RowUtils {

  private RowUtils() {
  }

  public static int getColumnCount(ResultCursor cursor) throws Exception {
    return cursor.getColumnCount();
  }

  /** The name the column is cached under: its label (alias, else name). */
  public static String getColumnName(ResultCursor cursor, int index) throws Exception {
    return cursor.getColumns()[index].getLabel();
  }

  /** The java.sql.Types type of the column. */
  public static int getColumnType(ResultCursor cursor, int index) throws Exception {
    return cursor.getColumns()[index].getDataType();
  }

  public static Object getValue(ResultCursor cursor, int index) throws Exception {
    return cursor.getValue(index);
  }

  /** The value of the column as the text the source gave, for values that do not convert to the column's type. */
  public static Object getRawValue(ResultCursor cursor, int index) throws Exception {
    return cursor.getValue(index, Types.VARCHAR);
  }

  /**
   * Whether the column is a key of the cached table: marked so by the source, or, when the source
   * marks no key, a primary key column of the cache table.
   */
  public static boolean isPrimaryKey(CacheSession session, ResultCursor cursor, int index) throws Exception {
    ColumnInfo[] columns = cursor.getColumns();
    for (ColumnInfo column : columns) {
      if (column.isPrimaryKey()) {
        return columns[index].isPrimaryKey();
      }
    }
    if (session == null || session.getTableName() == null) {
      return false;
    }
    List<String> keys = session.getKeyColumns(session.getTableName());
    String name = columns[index].getLabel();
    for (String key : keys) {
      if (key.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isKeyColumn(CacheSession session, ResultCursor cursor, int index) throws Exception {
    return isPrimaryKey(session, cursor, index);
  }

  public static String quote(DbConnection connection, String name) {
    return connection.quoteIdentifier(name);
  }

  public static String quoteColumn(DbConnection connection, String name) {
    return quote(connection, name);
  }

  public static String quoteName(DbConnection connection, String name) {
    return quote(connection, name);
  }
}
