package SelneNor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base implementation of the JDBC <code>PreparedStatement</code> methods. The statement is parsed
 * once; the values set for its "?" placeholders (numbered from 1) are bound in order at each
 * execution. Named values (@name) are kept for callable statements.
 */
public abstract class BasePreparedStatement extends BaseStatement {
  protected String sql;
  private final TreeMap<Integer, TypedParameter> positional = new TreeMap<Integer, TypedParameter>();
  private final Map<String, TypedParameter> named = new java.util.LinkedHashMap<String, TypedParameter>();
  private final List<List<TypedParameter>> batchRows = new ArrayList<List<TypedParameter>>();

  public BasePreparedStatement(String sql, AbstractConnection connection) throws SQLException {
    super(connection);
    this.sql = sql;
    this.currentStatement = prepareStatement(sql);
  }

  // ---------------------------------------------------------------- execution

  public ResultSet executeQuery() throws SQLException {
    logSql("Execute Query: [" + sql + "]");
    try {
      bind(currentParameters());
      checkQueryAllowed();
      return doExecuteQuery();
    } catch (Exception e) {
      throw error(e);
    }
  }

  public int executeUpdate() throws SQLException {
    logSql("Execute Update: [" + sql + "]");
    try {
      bind(currentParameters());
      checkUpdateAllowed();
      return doExecuteUpdate();
    } catch (Exception e) {
      throw error(e);
    }
  }

  public boolean execute() throws SQLException {
    logSql("Execute Statement: [" + sql + "]");
    try {
      bind(currentParameters());
      return doExecute();
    } catch (Exception e) {
      throw error(e);
    }
  }

  public void addBatch() throws SQLException {
    batchRows.add(currentParameters());
  }

  public void clearBatch() throws SQLException {
    batchRows.clear();
    super.clearBatch();
  }

  public int[] executeBatch() throws SQLException {
    if (batchRows.isEmpty())
      return super.executeBatch();
    int[] counts = new int[batchRows.size()];
    SQLException first = null;
    for (int i = 0; i < counts.length; i++) {
      try {
        bind(batchRows.get(i));
        counts[i] = doExecuteUpdate();
      } catch (Exception e) {
        counts[i] = Statement.EXECUTE_FAILED;
        if (first == null)
          first = error(e);
      }
    }
    batchRows.clear();
    if (first != null)
      throw new BatchUpdateException(first.getMessage(), counts, first);
    return counts;
  }

  public void clearParameters() throws SQLException {
    positional.clear();
    named.clear();
    super.clearParameters();
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    ResultSet rs = getResultSet();
    return rs == null ? null : rs.getMetaData();
  }

  public ParameterMetaData getParameterMetaData() throws SQLException {
    return connection.createClassFactory().createPreparedParameterMetaData(countPlaceholders(sql));
  }

  /** The values set, in order: the placeholders by number, then the named values. */
  protected List<TypedParameter> currentParameters() throws SQLException {
    List<TypedParameter> list = new ArrayList<TypedParameter>();
    int expected = 1;
    for (Map.Entry<Integer, TypedParameter> e : positional.entrySet()) {
      if (e.getKey().intValue() != expected)
        throw new CacheException(ErrorFactory2.format("No value is set for parameter [{0}].", expected));
      list.add(e.getValue());
      expected++;
    }
    list.addAll(named.values());
    return list;
  }

  private void bind(List<TypedParameter> values) throws SQLException {
    if (currentStatement == null)
      currentStatement = prepareStatement(sql);
    if (currentStatement == null)
      throw new CacheException(ErrorFactory2.format("Invalid query [{0}].", sql));
    List params = currentStatement.getParams();
    params.clear();
    params.addAll(values);
  }

  /** The number of "?" placeholders outside quoted text and comments. */
  static int countPlaceholders(String sql) {
    int count = 0;
    char quote = 0;
    for (int i = 0; sql != null && i < sql.length(); i++) {
      char c = sql.charAt(i);
      if (quote != 0) {
        if (c == quote)
          quote = 0;
      } else if (c == '\'' || c == '"' || c == '`') {
        quote = c;
      } else if (c == '[') {
        quote = ']';
      } else if (c == '-' && i + 1 < sql.length() && sql.charAt(i + 1) == '-') {
        while (i < sql.length() && sql.charAt(i) != '\n')
          i++;
      } else if (c == '/' && i + 1 < sql.length() && sql.charAt(i + 1) == '*') {
        int end = sql.indexOf("*/", i + 2);
        i = end < 0 ? sql.length() : end + 1;
      } else if (c == '?') {
        count++;
      }
    }
    return count;
  }

  // ---------------------------------------------------------------- values

  /** Sets the value of a placeholder (from 1) as a value of a java.sql.Types type. */
  protected void setParameter(int index, int sqlType, Object value) throws SQLException {
    if (index < 1)
      throw new CacheException(ErrorFactory2.format("Index [{0}] in the parameter metadata is out of range.", index));
    positional.put(Integer.valueOf(index), new TypedParameter(String.valueOf(index), sqlType, value));
  }

  /** Sets a named value (a stored procedure's parameter). */
  protected void setParameter(String name, int sqlType, Object value) throws SQLException {
    if (StringUtils2.isNullOrEmpty(name))
      throw new CacheException(ErrorFactory2.translate("A parameter name is required."));
    String key = name.startsWith("@") ? name : "@" + name;
    named.put(key.toLowerCase(), new TypedParameter(key, sqlType, value));
  }

  /** Marks a placeholder as an output value of a stored procedure (kept as input too when set). */
  protected void registerOut(int index, int sqlType) throws SQLException {
    TypedParameter p = positional.get(Integer.valueOf(index));
    if (p == null)
      setParameter(index, sqlType, null);
    p = positional.get(Integer.valueOf(index));
    positional.put(Integer.valueOf(index), new TypedParameter(p.getName(), sqlType,
        p.getValue() == null ? TypedParameter.DIRECTION_OUTPUT : TypedParameter.DIRECTION_INOUT, p.getValue()));
  }

  /** Marks a named value as an output value of a stored procedure. */
  protected void registerOut(String name, int sqlType) throws SQLException {
    String key = (name.startsWith("@") ? name : "@" + name).toLowerCase();
    TypedParameter p = named.get(key);
    if (p == null)
      setParameter(name, sqlType, null);
    p = named.get(key);
    named.put(key, new TypedParameter(p.getName(), sqlType,
        p.getValue() == null ? TypedParameter.DIRECTION_OUTPUT : TypedParameter.DIRECTION_INOUT, p.getValue()));
  }

  public void setNull(int i, int sqlType) throws SQLException { setParameter(i, sqlType, null); }
  public void setNull(int i, int sqlType, String typeName) throws SQLException { setParameter(i, sqlType, null); }
  public void setBoolean(int i, boolean x) throws SQLException { setParameter(i, Types.BOOLEAN, Boolean.valueOf(x)); }
  public void setByte(int i, byte x) throws SQLException { setParameter(i, Types.TINYINT, Byte.valueOf(x)); }
  public void setShort(int i, short x) throws SQLException { setParameter(i, Types.SMALLINT, Short.valueOf(x)); }
  public void setInt(int i, int x) throws SQLException { setParameter(i, Types.INTEGER, Integer.valueOf(x)); }
  public void setLong(int i, long x) throws SQLException { setParameter(i, Types.BIGINT, Long.valueOf(x)); }
  public void setFloat(int i, float x) throws SQLException { setParameter(i, Types.REAL, Float.valueOf(x)); }
  public void setDouble(int i, double x) throws SQLException { setParameter(i, Types.DOUBLE, Double.valueOf(x)); }
  public void setBigDecimal(int i, BigDecimal x) throws SQLException { setParameter(i, Types.DECIMAL, x); }
  public void setString(int i, String x) throws SQLException { setParameter(i, Types.VARCHAR, x); }
  public void setNString(int i, String x) throws SQLException { setParameter(i, Types.NVARCHAR, x); }
  public void setBytes(int i, byte[] x) throws SQLException { setParameter(i, Types.VARBINARY, x); }
  public void setDate(int i, Date x) throws SQLException { setParameter(i, Types.DATE, x); }
  public void setTime(int i, Time x) throws SQLException { setParameter(i, Types.TIME, x); }
  public void setTimestamp(int i, Timestamp x) throws SQLException { setParameter(i, Types.TIMESTAMP, x); }
  public void setDate(int i, Date x, Calendar cal) throws SQLException { setParameter(i, Types.DATE, x == null ? null : new Date(inZone(x.getTime(), cal))); }
  public void setTime(int i, Time x, Calendar cal) throws SQLException { setParameter(i, Types.TIME, x == null ? null : new Time(inZone(x.getTime(), cal))); }
  public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { setParameter(i, Types.TIMESTAMP, x == null ? null : zoned(x, cal)); }
  public void setURL(int i, URL x) throws SQLException { setParameter(i, Types.VARCHAR, x == null ? null : x.toString()); }
  public void setObject(int i, Object x) throws SQLException { setParameter(i, typeOf(x), x); }
  public void setObject(int i, Object x, int sqlType) throws SQLException { setParameter(i, sqlType, x); }
  public void setObject(int i, Object x, int sqlType, int scale) throws SQLException {
    setParameter(i, sqlType, x instanceof BigDecimal ? ((BigDecimal) x).setScale(scale, BigDecimal.ROUND_HALF_UP) : x);
  }
  public void setAsciiStream(int i, InputStream x, int length) throws SQLException { setParameter(i, Types.VARCHAR, text(x, length, "US-ASCII")); }
  public void setAsciiStream(int i, InputStream x, long length) throws SQLException { setParameter(i, Types.VARCHAR, text(x, length, "US-ASCII")); }
  public void setAsciiStream(int i, InputStream x) throws SQLException { setParameter(i, Types.VARCHAR, text(x, -1, "US-ASCII")); }
  @Deprecated
  public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { setParameter(i, Types.VARCHAR, text(x, length, "UTF-16BE")); }
  public void setBinaryStream(int i, InputStream x, int length) throws SQLException { setParameter(i, Types.VARBINARY, bytes(x, length)); }
  public void setBinaryStream(int i, InputStream x, long length) throws SQLException { setParameter(i, Types.VARBINARY, bytes(x, length)); }
  public void setBinaryStream(int i, InputStream x) throws SQLException { setParameter(i, Types.VARBINARY, bytes(x, -1)); }
  public void setCharacterStream(int i, Reader x, int length) throws SQLException { setParameter(i, Types.VARCHAR, chars(x, length)); }
  public void setCharacterStream(int i, Reader x, long length) throws SQLException { setParameter(i, Types.VARCHAR, chars(x, length)); }
  public void setCharacterStream(int i, Reader x) throws SQLException { setParameter(i, Types.VARCHAR, chars(x, -1)); }
  public void setNCharacterStream(int i, Reader x, long length) throws SQLException { setParameter(i, Types.NVARCHAR, chars(x, length)); }
  public void setNCharacterStream(int i, Reader x) throws SQLException { setParameter(i, Types.NVARCHAR, chars(x, -1)); }
  public void setBlob(int i, Blob x) throws SQLException { setParameter(i, Types.VARBINARY, x == null ? null : x.getBytes(1, (int) x.length())); }
  public void setBlob(int i, InputStream x, long length) throws SQLException { setParameter(i, Types.VARBINARY, bytes(x, length)); }
  public void setBlob(int i, InputStream x) throws SQLException { setParameter(i, Types.VARBINARY, bytes(x, -1)); }
  public void setClob(int i, Clob x) throws SQLException { setParameter(i, Types.VARCHAR, x == null ? null : x.getSubString(1, (int) x.length())); }
  public void setClob(int i, Reader x, long length) throws SQLException { setParameter(i, Types.VARCHAR, chars(x, length)); }
  public void setClob(int i, Reader x) throws SQLException { setParameter(i, Types.VARCHAR, chars(x, -1)); }
  public void setNClob(int i, NClob x) throws SQLException { setParameter(i, Types.NVARCHAR, x == null ? null : x.getSubString(1, (int) x.length())); }
  public void setNClob(int i, Reader x, long length) throws SQLException { setParameter(i, Types.NVARCHAR, chars(x, length)); }
  public void setNClob(int i, Reader x) throws SQLException { setParameter(i, Types.NVARCHAR, chars(x, -1)); }
  public void setRef(int i, Ref x) throws SQLException { throw notSupported(); }
  public void setArray(int i, Array x) throws SQLException { throw notSupported(); }
  public void setRowId(int i, RowId x) throws SQLException { throw notSupported(); }
  public void setSQLXML(int i, SQLXML x) throws SQLException { setParameter(i, Types.VARCHAR, x == null ? null : x.getString()); }

  // ---------------------------------------------------------------- helpers

  static SQLException notSupported() {
    return new SQLFeatureNotSupportedException(ErrorFactory2.translate("Feature is not supported."));
  }

  static SQLException error(Exception e) {
    return e instanceof SQLException ? (SQLException) e : new CacheException(EncodingException.messageOf(e));
  }

  /** The java.sql.Types type of a value given to setObject. */
  static int typeOf(Object x) {
    if (x == null) return Types.NULL;
    if (x instanceof String) return Types.VARCHAR;
    if (x instanceof Boolean) return Types.BOOLEAN;
    if (x instanceof Byte) return Types.TINYINT;
    if (x instanceof Short) return Types.SMALLINT;
    if (x instanceof Integer) return Types.INTEGER;
    if (x instanceof Long) return Types.BIGINT;
    if (x instanceof Float) return Types.REAL;
    if (x instanceof Double) return Types.DOUBLE;
    if (x instanceof BigDecimal) return Types.DECIMAL;
    if (x instanceof Date) return Types.DATE;
    if (x instanceof Time) return Types.TIME;
    if (x instanceof java.util.Date) return Types.TIMESTAMP;
    if (x instanceof byte[]) return Types.VARBINARY;
    return Types.JAVA_OBJECT;
  }

  /** A time of this JVM's zone read as the same wall-clock time in the calendar's zone. */
  static long inZone(long time, Calendar cal) {
    if (cal == null)
      return time;
    return time + java.util.TimeZone.getDefault().getOffset(time) - cal.getTimeZone().getOffset(time);
  }

  private static Timestamp zoned(Timestamp x, Calendar cal) {
    Timestamp t = new Timestamp(inZone(x.getTime(), cal));
    t.setNanos(x.getNanos());
    return t;
  }

  static byte[] bytes(InputStream in, long length) throws SQLException {
    if (in == null)
      return null;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      long left = length < 0 ? Long.MAX_VALUE : length;
      int n;
      while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
        out.write(buf, 0, n);
        left -= n;
      }
      return out.toByteArray();
    } catch (java.io.IOException e) {
      throw new CacheException(e);
    }
  }

  static String text(InputStream in, long length, String charset) throws SQLException {
    byte[] b = bytes(in, length);
    return b == null ? null : new String(b, java.nio.charset.Charset.forName(charset));
  }

  static String chars(Reader in, long length) throws SQLException {
    if (in == null)
      return null;
    try {
      StringBuilder out = new StringBuilder();
      char[] buf = new char[8192];
      long left = length < 0 ? Long.MAX_VALUE : length;
      int n;
      while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
        out.append(buf, 0, n);
        left -= n;
      }
      return out.toString();
    } catch (java.io.IOException e) {
      throw new CacheException(e);
    }
  }
}
