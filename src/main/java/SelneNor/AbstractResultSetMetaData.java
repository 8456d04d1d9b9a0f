package SelneNor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Base implementation of the JDBC <code>ResultSetMetaData</code> methods over the columns of a
 * result; the statement that produced the result names the table where a column does not.
 */
public abstract class AbstractResultSetMetaData {
  protected AbstractConnection connection;
  protected ColumnInfo[] columns;
  protected ResultSink3 options;

  public AbstractResultSetMetaData(AbstractConnection connection, ColumnInfo[] columns, ResultSink3 options) throws SQLException {
    this.connection = connection;
    this.columns = columns == null ? new ColumnInfo[0] : columns;
    this.options = options;
  }

  public int getColumnCount() throws SQLException {
    return columns.length;
  }

  public String getColumnName(int column) throws SQLException {
    return column(column).getColumnName();
  }

  public String getColumnLabel(int column) throws SQLException {
    ColumnInfo c = column(column);
    return StringUtils2.isNullOrEmpty(c.getLabel()) ? c.getColumnName() : c.getLabel();
  }

  public int getColumnType(int column) throws SQLException {
    return column(column).getDataType();
  }

  public String getColumnTypeName(int column) throws SQLException {
    ColumnInfo c = column(column);
    return StringUtils2.isNullOrEmpty(c.getTypeName()) ? typeName(c.getDataType()) : c.getTypeName();
  }

  public String getColumnClassName(int column) throws SQLException {
    switch (getColumnType(column)) {
    case Types.BIT:
    case Types.BOOLEAN:
      return "java.lang.Boolean";
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
      return "java.lang.Integer";
    case Types.BIGINT:
      return "java.lang.Long";
    case Types.REAL:
      return "java.lang.Float";
    case Types.FLOAT:
    case Types.DOUBLE:
      return "java.lang.Double";
    case Types.DECIMAL:
    case Types.NUMERIC:
      return "java.math.BigDecimal";
    case Types.DATE:
      return "java.sql.Date";
    case Types.TIME:
      return "java.sql.Time";
    case Types.TIMESTAMP:
      return "java.sql.Timestamp";
    case Types.BINARY:
    case Types.VARBINARY:
    case Types.LONGVARBINARY:
    case Types.BLOB:
      return "[B";
    default:
      return "java.lang.String";
    }
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    int size = column(column).getColumnSize();
    return size > 0 ? size : getPrecision(column);
  }

  public int getPrecision(int column) throws SQLException {
    ColumnInfo c = column(column);
    if (isNumeric(c.getDataType()) && c.getPrecision() > 0)
      return c.getPrecision();
    return Math.max(c.getColumnSize(), 0);
  }

  public int getScale(int column) throws SQLException {
    return Math.max(column(column).getScale(), 0);
  }

  public String getTableName(int column) throws SQLException {
    String table = column(column).getTableName();
    if (StringUtils2.isNullOrEmpty(table) && options != null)
      table = options.getTableName();
    return table == null ? "" : table;
  }

  public String getSchemaName(int column) throws SQLException {
    String schema = column(column).getSchemaName();
    return schema == null ? "" : schema;
  }

  public String getCatalogName(int column) throws SQLException {
    String catalog = column(column).getCatalogName();
    return catalog == null ? "" : catalog;
  }

  public int isNullable(int column) throws SQLException {
    return column(column).isNullable() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    return column(column).isAutoIncrement();
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    return "java.lang.String".equals(getColumnClassName(column));
  }

  public boolean isSearchable(int column) throws SQLException {
    return true;
  }

  public boolean isCurrency(int column) throws SQLException {
    return false;
  }

  public boolean isSigned(int column) throws SQLException {
    return isNumeric(getColumnType(column));
  }

  public boolean isReadOnly(int column) throws SQLException {
    return column(column).isReadOnly();
  }

  public boolean isWritable(int column) throws SQLException {
    return !isReadOnly(column);
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    return false;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  private ColumnInfo column(int column) throws SQLException {
    if (column < 1 || column > columns.length)
      throw new CacheException(ErrorFactory2.format("Column index [{0}] is out of range.", column));
    return columns[column - 1];
  }

  private static boolean isNumeric(int type) {
    switch (type) {
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
    case Types.BIGINT:
    case Types.REAL:
    case Types.FLOAT:
    case Types.DOUBLE:
    case Types.DECIMAL:
    case Types.NUMERIC:
      return true;
    default:
      return false;
    }
  }

  /** The SQL name of a java.sql.Types code, for columns that carry no type name. */
  static String typeName(int type) {
    switch (type) {
    case Types.BIT: return "BIT";
    case Types.BOOLEAN: return "BOOLEAN";
    case Types.TINYINT: return "TINYINT";
    case Types.SMALLINT: return "SMALLINT";
    case Types.INTEGER: return "INTEGER";
    case Types.BIGINT: return "BIGINT";
    case Types.REAL: return "REAL";
    case Types.FLOAT: return "FLOAT";
    case Types.DOUBLE: return "DOUBLE";
    case Types.DECIMAL: return "DECIMAL";
    case Types.NUMERIC: return "NUMERIC";
    case Types.DATE: return "DATE";
    case Types.TIME: return "TIME";
    case Types.TIMESTAMP: return "TIMESTAMP";
    case Types.BINARY: return "BINARY";
    case Types.VARBINARY: return "VARBINARY";
    case Types.LONGVARBINARY: return "LONGVARBINARY";
    case Types.CHAR: return "CHAR";
    case Types.LONGVARCHAR: return "LONGVARCHAR";
    default: return "VARCHAR";
    }
  }
}
