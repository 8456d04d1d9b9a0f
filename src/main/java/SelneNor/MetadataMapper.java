package SelneNor;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps one kind of metadata (tables, columns, procedures, parameters) to the rows of a cache
 * table and back: the columns of the table, the row values of an item, the item of the current
 * row of a cache connection.
 */
abstract class MetadataMapper {

  public abstract ColumnDef[] getColumns();

  /** The values of the item in the order of {@link #getColumns}. */
  public abstract Vector toRow(Object data);

  /** The item of the current row of the connection. */
  public abstract Object fromRow(DbConnection connection) throws Exception;

  public ColumnDef[] getColumnDefinitions() {
    return getColumns();
  }

  public Vector toParameters(Object data) {
    return toRow(data);
  }

  public Object readRow(DbConnection connection) throws Exception {
    return fromRow(connection);
  }

  protected static String getString(DbConnection connection, String column, String defaultValue) throws SQLException {
    Object value = connection.getValue(column);
    return value == null ? defaultValue : value.toString();
  }

  protected static String readString(DbConnection connection, String column, String defaultValue) throws SQLException {
    return getString(connection, column, defaultValue);
  }

  /** A stored boolean: true, 1 or yes (any case); the default when the value is missing or empty. */
  protected static boolean getBoolean(DbConnection connection, String column, boolean defaultValue) throws SQLException {
    Object value = connection.getValue(column);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    String text = value == null ? "" : value.toString().trim();
    if (text.length() == 0) {
      return defaultValue;
    }
    return text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes");
  }

  protected static boolean readBoolean(DbConnection connection, String column, boolean defaultValue) throws SQLException {
    return getBoolean(connection, column, defaultValue);
  }

  protected static int readInt(DbConnection connection, String column, int defaultValue) throws SQLException {
    Object value = connection.getValue(column);
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    try {
      return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Extra attributes as text: name=value pairs separated by ';', with \, = and ; escaped by \. */
  protected static String formatExtraInfo(Hashtable attributes) {
    StringBuilder text = new StringBuilder();
    if (attributes != null) {
      for (Enumeration keys = attributes.keys(); keys.hasMoreElements(); ) {
        Object key = keys.nextElement();
        Object value = attributes.get(key);
        if (text.length() > 0) {
          text.append(';');
        }
        text.append(escape(String.valueOf(key))).append('=').append(escape(value == null ? "" : value.toString()));
      }
    }
    return text.toString();
  }

  /** The attributes written by {@link #formatExtraInfo}; empty for null or empty text. */
  protected static Hashtable parseExtraInfo(String text) {
    Hashtable<String, String> attributes = new Hashtable<String, String>();
    if (text == null) {
      return attributes;
    }
    StringBuilder current = new StringBuilder();
    String name = null;
    for (int i = 0; i <= text.length(); i++) {
      char c = i < text.length() ? text.charAt(i) : ';';
      if (c == '\\' && i + 1 < text.length()) {
        current.append(text.charAt(++i));
      } else if (c == '=' && name == null) {
        name = current.toString();
        current.setLength(0);
      } else if (c == ';') {
        if (name != null && name.length() > 0) {
          attributes.put(name, current.toString());
        }
        name = null;
        current.setLength(0);
      } else {
        current.append(c);
      }
    }
    return attributes;
  }

  /** A column's extra attributes as stored (see {@link #formatExtraInfo}): empty for none. */
  protected static String encodeExtraInfo(Hashtable extraInfo) {
    return formatExtraInfo(extraInfo);
  }

  protected static Hashtable decodeExtraInfo(String text) {
    return parseExtraInfo(text);
  }

  private static String escape(String text) {
    return text.replace("\\", "\\\\").replace("=", "\\=").replace(";", "\\;");
  }
}
