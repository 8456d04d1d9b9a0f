package SelneNor;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Converts the text values the data source gives to the Java values of the JDBC types a
 * result is read as, and values back to text.
 */
public final class DbUtilities {

  private DbUtilities() {
  }

  /**
   * Converts a text value to a JDBC type (java.sql.Types; -1 keeps the text): numbers to
   * Integer, Long, Double, Float or BigDecimal, booleans to Boolean, dates and times to
   * DateFormatter2, binary to the bytes of base64 text. length is the size a string is cut
   * to (0: whole). Null and, for all but strings, empty text give null.
   */
  public static Object convert(String text, int sqlType, int length) throws QbException3 {
    if (text == null)
      return null;
    if (sqlType == -1)
      return text;
    String t = text.trim();
    try {
      switch (sqlType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
          return length > 0 && text.length() > length ? text.substring(0, length) : text;
        default:
          break;
      }
      if (t.length() == 0)
        return null;
      switch (sqlType) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
          return Integer.valueOf(new BigDecimal(t).intValueExact());
        case Types.BIGINT:
          return Long.valueOf(new BigDecimal(t).longValueExact());
        case Types.REAL:
          return Float.valueOf(t);
        case Types.FLOAT:
        case Types.DOUBLE:
          return Double.valueOf(t);
        case Types.DECIMAL:
        case Types.NUMERIC:
          return new BigDecimal(t);
        case Types.BIT:
        case Types.BOOLEAN:
          return Boolean.valueOf(toBoolean(t));
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
          return DateFormatter2.parse(t);
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
          return java.util.Base64.getMimeDecoder().decode(t);
        default:
          return text;
      }
    } catch (QbException3 e) {
      throw e;
    } catch (Exception e) {
      throw new QbException3("DbUtilities", ErrorFactory2.format("The value [{0}] cannot be converted to {1}.", text, typeName(sqlType)));
    }
  }

  private static boolean toBoolean(String t) throws QbException3 {
    if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes") || t.equalsIgnoreCase("on"))
      return true;
    if (t.equalsIgnoreCase("false") || t.equalsIgnoreCase("no") || t.equalsIgnoreCase("off"))
      return false;
    return new BigDecimal(t).signum() != 0;
  }

  /** The text of a value: dates as yyyy-MM-dd HH:mm:ss, numbers without exponent, bytes as base64. */
  public static String toStringValue(Object value) {
    if (value == null)
      return null;
    if (value instanceof String)
      return (String) value;
    if (value instanceof DateFormatter2)
      return ((DateFormatter2) value).formatDateTime();
    if (value instanceof java.util.Date)
      return new DateFormatter2((java.util.Date) value).formatDateTime();
    if (value instanceof BigDecimal)
      return ((BigDecimal) value).toPlainString();
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      if (!Double.isNaN(d) && !Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 1e15)
        return Long.toString((long) d);
      return new BigDecimal(value.toString()).toPlainString();
    }
    if (value instanceof byte[])
      return java.util.Base64.getEncoder().encodeToString((byte[]) value);
    return value.toString();
  }

  /** The name of a JDBC type, for messages. */
  public static String typeName(int sqlType) {
    switch (sqlType) {
      case Types.BIT: return "bit";
      case Types.BOOLEAN: return "boolean";
      case Types.TINYINT: return "tinyint";
      case Types.SMALLINT: return "smallint";
      case Types.INTEGER: return "int";
      case Types.BIGINT: return "bigint";
      case Types.REAL: return "real";
      case Types.FLOAT: return "float";
      case Types.DOUBLE: return "double";
      case Types.DECIMAL: return "decimal";
      case Types.NUMERIC: return "numeric";
      case Types.DATE: return "date";
      case Types.TIME: return "time";
      case Types.TIMESTAMP: return "datetime";
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY: return "binary";
      default: return "string";
    }
  }

  // ---------------------------------------------------------------- other names

  public static Object convertValue(String text, int sqlType, int length) throws QbException3 {
    return convert(text, sqlType, length);
  }

  public static String asString(Object value) {
    return toStringValue(value);
  }
}
