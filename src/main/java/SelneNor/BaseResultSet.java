package SelneNor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * Base implementation of the JDBC <code>ResultSet</code> methods over a ResultCursor: moving
 * through the rows (the cursor counts rows from 0, JDBC from 1), reading the values converted to
 * the Java type asked for, and finding columns by label through the result set's metadata. The
 * result sets are read-only: the update methods refuse.
 */
public abstract class BaseResultSet implements StatementAwareResultSet {
  protected ResultCursor resultSet;
  protected AbstractConnection connection;
  protected BaseStatement statement;
  private boolean wasNull;
  private boolean closed;
  private boolean afterLast;
  private int fetchSize;
  private int fetchDirection = ResultSet.FETCH_FORWARD;
  private Map<String, Integer> columnIndexes;

  protected BaseResultSet(ResultCursor resultSet, AbstractConnection connection) throws SQLException {
    if (resultSet == null)
      throw new CacheException(ErrorFactory2.translate("The statement did not return a result set."));
    this.resultSet = resultSet;
    this.connection = connection;
  }

  public abstract ResultSetMetaData getMetaData() throws SQLException;

  public void setStatement(BaseStatement statement) {
    this.statement = statement;
  }

  public Statement getStatement() throws SQLException {
    return (Statement) this.statement;
  }

  // ---------------------------------------------------------------- moving

  public boolean next() throws SQLException {
    checkOpen();
    try {
      boolean b = resultSet.next();
      afterLast = !b;
      return b;
    } catch (Exception e) {
      throw error(e);
    }
  }

  public boolean previous() throws SQLException {
    checkOpen();
    try {
      if (afterLast) {
        afterLast = false;
        int count = resultSet.getRowCount();
        return count > 0 && resultSet.absolute(count - 1);
      }
      return resultSet.previous();
    } catch (Exception e) {
      throw error(e);
    }
  }

  public boolean absolute(int row) throws SQLException {
    checkOpen();
    try {
      if (row == 0) {
        beforeFirst();
        return false;
      }
      int target = row > 0 ? row - 1 : resultSet.getRowCount() + row;
      if (target < 0) {
        beforeFirst();
        return false;
      }
      boolean b = resultSet.absolute(target);
      afterLast = !b && row > 0;
      return b;
    } catch (Exception e) {
      throw error(e);
    }
  }

  public boolean relative(int rows) throws SQLException {
    int current = getRow();
    if (current == 0 && afterLast)
      current = rowCount() + 1;
    int target = current + rows;
    if (target <= 0) {
      beforeFirst();
      return false;
    }
    return absolute(target);
  }

  public boolean first() throws SQLException {
    return absolute(1);
  }

  public boolean last() throws SQLException {
    return absolute(-1);
  }

  public void beforeFirst() throws SQLException {
    checkOpen();
    try {
      resultSet.beforeFirst();
      afterLast = false;
    } catch (Exception e) {
      throw error(e);
    }
  }

  public void afterLast() throws SQLException {
    checkOpen();
    try {
      int count = resultSet.getRowCount();
      if (count > 0)
        resultSet.absolute(count);
      afterLast = count > 0;
    } catch (Exception e) {
      throw error(e);
    }
  }

  public int getRow() throws SQLException {
    checkOpen();
    if (afterLast)
      return 0;
    try {
      int row = resultSet.getRow();
      return row < 0 ? 0 : row + 1;
    } catch (Exception e) {
      throw error(e);
    }
  }

  public boolean isBeforeFirst() throws SQLException {
    checkOpen();
    try {
      return !afterLast && resultSet.getRow() < 0 && resultSet.getRowCount() != 0;
    } catch (Exception e) {
      throw error(e);
    }
  }

  public boolean isAfterLast() throws SQLException {
    checkOpen();
    return afterLast;
  }

  public boolean isFirst() throws SQLException {
    return getRow() == 1;
  }

  public boolean isLast() throws SQLException {
    int row = getRow();
    return row > 0 && row == rowCount();
  }

  private int rowCount() throws SQLException {
    return resultSet.getRowCount();
  }

  // ---------------------------------------------------------------- state

  public void close() throws SQLException {
    if (closed)
      return;
    closed = true;
    try {
      resultSet.close();
    } catch (Exception e) {
      throw error(e);
    }
  }

  public boolean isClosed() throws SQLException {
    return closed;
  }

  public boolean wasNull() throws SQLException {
    return wasNull;
  }

  public int getType() throws SQLException {
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  public int getConcurrency() throws SQLException {
    return ResultSet.CONCUR_READ_ONLY;
  }

  public int getHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public int getFetchDirection() throws SQLException {
    return fetchDirection;
  }

  public void setFetchDirection(int direction) throws SQLException {
    if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE && direction != ResultSet.FETCH_UNKNOWN)
      throw new CacheException(ErrorFactory2.format("Invalid fetch direction [{0}].", direction));
    this.fetchDirection = direction;
  }

  public int getFetchSize() throws SQLException {
    return fetchSize;
  }

  public void setFetchSize(int rows) throws SQLException {
    if (rows < 0)
      throw new CacheException(ErrorFactory2.format("Value out of range: The value must be greater than {0}.", "-1"));
    this.fetchSize = rows;
  }

  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  public void clearWarnings() throws SQLException {
  }

  public String getCursorName() throws SQLException {
    throw new SQLFeatureNotSupportedException(ErrorFactory2.translate("Feature is not supported."));
  }

  public int findColumn(String columnLabel) throws SQLException {
    if (columnIndexes == null) {
      Map<String, Integer> map = new HashMap<String, Integer>();
      ResultSetMetaData md = getMetaData();
      for (int i = md.getColumnCount(); i >= 1; i--) {
        map.put(md.getColumnLabel(i).toLowerCase(), i);
        String name = md.getColumnName(i);
        if (name != null && !map.containsKey(name.toLowerCase()))
          map.put(name.toLowerCase(), i);
      }
      columnIndexes = map;
    }
    Integer index = columnLabel == null ? null : columnIndexes.get(columnLabel.toLowerCase());
    if (index == null)
      throw new CacheException(ErrorFactory2.format("Column [{0}] is not found in the result set.", columnLabel));
    return index.intValue();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  // ---------------------------------------------------------------- values

  /** The value of a column (from 1) of the current row, asked of the cursor as a SQL type. */
  protected Object value(int columnIndex, int sqlType) throws SQLException {
    checkOpen();
    if (columnIndex < 1)
      throw new CacheException(ErrorFactory2.format("Column index [{0}] is out of range.", columnIndex));
    try {
      Object v = resultSet.getValue(columnIndex - 1, sqlType);
      wasNull = v == null;
      // a date of the engine is given as the JDBC type of its column
      if (v instanceof DateFormatter2)
        v = ((DateFormatter2) v).getDate();
      if (v instanceof java.util.Date && !(v instanceof Date || v instanceof Time || v instanceof Timestamp)) {
        long t = ((java.util.Date) v).getTime();
        int type = isDateType(sqlType) ? sqlType : getMetaData().getColumnType(columnIndex);
        return type == Types.DATE ? new Date(t) : type == Types.TIME ? new Time(t) : new Timestamp(t);
      }
      return v;
    } catch (Exception e) {
      throw error(e);
    }
  }

  /** The value as the Java type of its column's type (a result of text rows, as the query cache's, is read as text). */
  public Object getObject(int columnIndex) throws SQLException {
    return value(columnIndex, getMetaData().getColumnType(columnIndex));
  }

  public Object getObject(String columnLabel) throws SQLException {
    return getObject(findColumn(columnLabel));
  }

  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    return getObject(columnIndex);
  }

  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
    return getObject(findColumn(columnLabel));
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    Object v;
    if (type == String.class) v = getString(columnIndex);
    else if (type == Integer.class) v = Integer.valueOf(getInt(columnIndex));
    else if (type == Long.class) v = Long.valueOf(getLong(columnIndex));
    else if (type == Short.class) v = Short.valueOf(getShort(columnIndex));
    else if (type == Byte.class) v = Byte.valueOf(getByte(columnIndex));
    else if (type == Double.class) v = Double.valueOf(getDouble(columnIndex));
    else if (type == Float.class) v = Float.valueOf(getFloat(columnIndex));
    else if (type == Boolean.class) v = Boolean.valueOf(getBoolean(columnIndex));
    else if (type == BigDecimal.class) v = getBigDecimal(columnIndex);
    else if (type == Date.class) v = getDate(columnIndex);
    else if (type == Time.class) v = getTime(columnIndex);
    else if (type == Timestamp.class) v = getTimestamp(columnIndex);
    else if (type == byte[].class) v = getBytes(columnIndex);
    else v = getObject(columnIndex);
    if (wasNull)
      return null;
    if (!type.isInstance(v))
      throw new CacheException(ErrorFactory2.format("The value cannot be converted to {0}.", type.getName()));
    return type.cast(v);
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    return getObject(findColumn(columnLabel), type);
  }

  public String getString(int columnIndex) throws SQLException {
    Object v = getObject(columnIndex);
    return v instanceof java.util.Date || v instanceof Boolean ? v.toString() : toString(value(columnIndex, Types.VARCHAR));
  }

  private static boolean isDateType(int sqlType) {
    return sqlType == Types.DATE || sqlType == Types.TIME || sqlType == Types.TIMESTAMP;
  }

  public String getString(String columnLabel) throws SQLException {
    return getString(findColumn(columnLabel));
  }

  public String getNString(int columnIndex) throws SQLException {
    return getString(columnIndex);
  }

  public String getNString(String columnLabel) throws SQLException {
    return getString(findColumn(columnLabel));
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    return toBoolean(value(columnIndex, Types.BOOLEAN));
  }

  public boolean getBoolean(String columnLabel) throws SQLException {
    return getBoolean(findColumn(columnLabel));
  }

  public byte getByte(int columnIndex) throws SQLException {
    return (byte) toLong(value(columnIndex, Types.TINYINT));
  }

  public byte getByte(String columnLabel) throws SQLException {
    return getByte(findColumn(columnLabel));
  }

  public short getShort(int columnIndex) throws SQLException {
    return (short) toLong(value(columnIndex, Types.SMALLINT));
  }

  public short getShort(String columnLabel) throws SQLException {
    return getShort(findColumn(columnLabel));
  }

  public int getInt(int columnIndex) throws SQLException {
    return (int) toLong(value(columnIndex, Types.INTEGER));
  }

  public int getInt(String columnLabel) throws SQLException {
    return getInt(findColumn(columnLabel));
  }

  public long getLong(int columnIndex) throws SQLException {
    return toLong(value(columnIndex, Types.BIGINT));
  }

  public long getLong(String columnLabel) throws SQLException {
    return getLong(findColumn(columnLabel));
  }

  public float getFloat(int columnIndex) throws SQLException {
    return (float) toDouble(value(columnIndex, Types.REAL));
  }

  public float getFloat(String columnLabel) throws SQLException {
    return getFloat(findColumn(columnLabel));
  }

  public double getDouble(int columnIndex) throws SQLException {
    return toDouble(value(columnIndex, Types.DOUBLE));
  }

  public double getDouble(String columnLabel) throws SQLException {
    return getDouble(findColumn(columnLabel));
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return toBigDecimal(value(columnIndex, Types.DECIMAL));
  }

  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return getBigDecimal(findColumn(columnLabel));
  }

  @Deprecated
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    BigDecimal d = getBigDecimal(columnIndex);
    return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
  }

  @Deprecated
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    return getBigDecimal(findColumn(columnLabel), scale);
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    return toBytes(value(columnIndex, Types.VARBINARY));
  }

  public byte[] getBytes(String columnLabel) throws SQLException {
    return getBytes(findColumn(columnLabel));
  }

  public Date getDate(int columnIndex) throws SQLException {
    Timestamp t = toTimestamp(value(columnIndex, Types.DATE));
    return t == null ? null : new Date(t.getTime());
  }

  public Date getDate(String columnLabel) throws SQLException {
    return getDate(findColumn(columnLabel));
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    Date d = getDate(columnIndex);
    return d == null ? null : new Date(shift(d.getTime(), cal));
  }

  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    return getDate(findColumn(columnLabel), cal);
  }

  public Time getTime(int columnIndex) throws SQLException {
    Timestamp t = toTimestamp(value(columnIndex, Types.TIME));
    return t == null ? null : new Time(t.getTime());
  }

  public Time getTime(String columnLabel) throws SQLException {
    return getTime(findColumn(columnLabel));
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    Time t = getTime(columnIndex);
    return t == null ? null : new Time(shift(t.getTime(), cal));
  }

  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    return getTime(findColumn(columnLabel), cal);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    return toTimestamp(value(columnIndex, Types.TIMESTAMP));
  }

  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return getTimestamp(findColumn(columnLabel));
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    Timestamp t = getTimestamp(columnIndex);
    if (t == null)
      return null;
    Timestamp r = new Timestamp(shift(t.getTime(), cal));
    r.setNanos(t.getNanos());
    return r;
  }

  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    return getTimestamp(findColumn(columnLabel), cal);
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  public InputStream getAsciiStream(String columnLabel) throws SQLException {
    return getAsciiStream(findColumn(columnLabel));
  }

  @Deprecated
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.Charset.forName("UTF-16BE")));
  }

  @Deprecated
  public InputStream getUnicodeStream(String columnLabel) throws SQLException {
    return getUnicodeStream(findColumn(columnLabel));
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    byte[] b = getBytes(columnIndex);
    return b == null ? null : new ByteArrayInputStream(b);
  }

  public InputStream getBinaryStream(String columnLabel) throws SQLException {
    return getBinaryStream(findColumn(columnLabel));
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : new StringReader(s);
  }

  public Reader getCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream(findColumn(columnLabel));
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    return getCharacterStream(columnIndex);
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream(findColumn(columnLabel));
  }

  public Blob getBlob(int columnIndex) throws SQLException {
    byte[] b = getBytes(columnIndex);
    return b == null ? null : new SerialBlob(b);
  }

  public Blob getBlob(String columnLabel) throws SQLException {
    return getBlob(findColumn(columnLabel));
  }

  public Clob getClob(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : new SerialClob(s.toCharArray());
  }

  public Clob getClob(String columnLabel) throws SQLException {
    return getClob(findColumn(columnLabel));
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException(ErrorFactory2.translate("Feature is not supported."));
  }

  public NClob getNClob(String columnLabel) throws SQLException {
    return getNClob(findColumn(columnLabel));
  }

  public URL getURL(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    try {
      return s == null ? null : new URL(s);
    } catch (java.net.MalformedURLException e) {
      throw new CacheException(ErrorFactory2.format("The value [{0}] is not a URL.", s));
    }
  }

  public URL getURL(String columnLabel) throws SQLException {
    return getURL(findColumn(columnLabel));
  }

  public Ref getRef(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException(ErrorFactory2.translate("Feature is not supported."));
  }

  public Ref getRef(String columnLabel) throws SQLException {
    return getRef(findColumn(columnLabel));
  }

  public Array getArray(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException(ErrorFactory2.translate("Feature is not supported."));
  }

  public Array getArray(String columnLabel) throws SQLException {
    return getArray(findColumn(columnLabel));
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException(ErrorFactory2.translate("Feature is not supported."));
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    return getRowId(findColumn(columnLabel));
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException(ErrorFactory2.translate("Feature is not supported."));
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    return getSQLXML(findColumn(columnLabel));
  }

  // ---------------------------------------------------------------- read-only

  public boolean rowUpdated() throws SQLException { return false; }
  public boolean rowInserted() throws SQLException { return false; }
  public boolean rowDeleted() throws SQLException { return false; }
  public void insertRow() throws SQLException { throw readOnly(); }
  public void deleteRow() throws SQLException { throw readOnly(); }
  public void refreshRow() throws SQLException { throw readOnly(); }
  public void cancelRowUpdates() throws SQLException { throw readOnly(); }
  public void moveToInsertRow() throws SQLException { throw readOnly(); }
  public void moveToCurrentRow() throws SQLException { throw readOnly(); }
  public void updateNull(int a0) throws SQLException { throw readOnly(); }
  public void updateBoolean(int a0, boolean a1) throws SQLException { throw readOnly(); }
  public void updateByte(int a0, byte a1) throws SQLException { throw readOnly(); }
  public void updateShort(int a0, short a1) throws SQLException { throw readOnly(); }
  public void updateInt(int a0, int a1) throws SQLException { throw readOnly(); }
  public void updateLong(int a0, long a1) throws SQLException { throw readOnly(); }
  public void updateFloat(int a0, float a1) throws SQLException { throw readOnly(); }
  public void updateDouble(int a0, double a1) throws SQLException { throw readOnly(); }
  public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException { throw readOnly(); }
  public void updateString(int a0, String a1) throws SQLException { throw readOnly(); }
  public void updateBytes(int a0, byte[] a1) throws SQLException { throw readOnly(); }
  public void updateDate(int a0, Date a1) throws SQLException { throw readOnly(); }
  public void updateTime(int a0, Time a1) throws SQLException { throw readOnly(); }
  public void updateTimestamp(int a0, Timestamp a1) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException { throw readOnly(); }
  public void updateObject(int a0, Object a1, int a2) throws SQLException { throw readOnly(); }
  public void updateObject(int a0, Object a1) throws SQLException { throw readOnly(); }
  public void updateNull(String a0) throws SQLException { throw readOnly(); }
  public void updateBoolean(String a0, boolean a1) throws SQLException { throw readOnly(); }
  public void updateByte(String a0, byte a1) throws SQLException { throw readOnly(); }
  public void updateShort(String a0, short a1) throws SQLException { throw readOnly(); }
  public void updateInt(String a0, int a1) throws SQLException { throw readOnly(); }
  public void updateLong(String a0, long a1) throws SQLException { throw readOnly(); }
  public void updateFloat(String a0, float a1) throws SQLException { throw readOnly(); }
  public void updateDouble(String a0, double a1) throws SQLException { throw readOnly(); }
  public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException { throw readOnly(); }
  public void updateString(String a0, String a1) throws SQLException { throw readOnly(); }
  public void updateBytes(String a0, byte[] a1) throws SQLException { throw readOnly(); }
  public void updateDate(String a0, Date a1) throws SQLException { throw readOnly(); }
  public void updateTime(String a0, Time a1) throws SQLException { throw readOnly(); }
  public void updateTimestamp(String a0, Timestamp a1) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException { throw readOnly(); }
  public void updateObject(String a0, Object a1, int a2) throws SQLException { throw readOnly(); }
  public void updateObject(String a0, Object a1) throws SQLException { throw readOnly(); }
  public void updateRow() throws SQLException { throw readOnly(); }
  public void updateRef(int a0, Ref a1) throws SQLException { throw readOnly(); }
  public void updateRef(String a0, Ref a1) throws SQLException { throw readOnly(); }
  public void updateBlob(int a0, Blob a1) throws SQLException { throw readOnly(); }
  public void updateBlob(String a0, Blob a1) throws SQLException { throw readOnly(); }
  public void updateClob(int a0, Clob a1) throws SQLException { throw readOnly(); }
  public void updateClob(String a0, Clob a1) throws SQLException { throw readOnly(); }
  public void updateArray(int a0, Array a1) throws SQLException { throw readOnly(); }
  public void updateArray(String a0, Array a1) throws SQLException { throw readOnly(); }
  public void updateRowId(int a0, RowId a1) throws SQLException { throw readOnly(); }
  public void updateRowId(String a0, RowId a1) throws SQLException { throw readOnly(); }
  public void updateNString(int a0, String a1) throws SQLException { throw readOnly(); }
  public void updateNString(String a0, String a1) throws SQLException { throw readOnly(); }
  public void updateNClob(int a0, NClob a1) throws SQLException { throw readOnly(); }
  public void updateNClob(String a0, NClob a1) throws SQLException { throw readOnly(); }
  public void updateSQLXML(int a0, SQLXML a1) throws SQLException { throw readOnly(); }
  public void updateSQLXML(String a0, SQLXML a1) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw readOnly(); }
  public void updateBlob(int a0, InputStream a1, long a2) throws SQLException { throw readOnly(); }
  public void updateBlob(String a0, InputStream a1, long a2) throws SQLException { throw readOnly(); }
  public void updateClob(int a0, Reader a1, long a2) throws SQLException { throw readOnly(); }
  public void updateClob(String a0, Reader a1, long a2) throws SQLException { throw readOnly(); }
  public void updateNClob(int a0, Reader a1, long a2) throws SQLException { throw readOnly(); }
  public void updateNClob(String a0, Reader a1, long a2) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(int a0, Reader a1) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(String a0, Reader a1) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(int a0, InputStream a1) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(int a0, InputStream a1) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(int a0, Reader a1) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(String a0, InputStream a1) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(String a0, InputStream a1) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(String a0, Reader a1) throws SQLException { throw readOnly(); }
  public void updateBlob(int a0, InputStream a1) throws SQLException { throw readOnly(); }
  public void updateBlob(String a0, InputStream a1) throws SQLException { throw readOnly(); }
  public void updateClob(int a0, Reader a1) throws SQLException { throw readOnly(); }
  public void updateClob(String a0, Reader a1) throws SQLException { throw readOnly(); }
  public void updateNClob(int a0, Reader a1) throws SQLException { throw readOnly(); }
  public void updateNClob(String a0, Reader a1) throws SQLException { throw readOnly(); }

  private static SQLException readOnly() {
    return new SQLFeatureNotSupportedException(ErrorFactory2.translate("The result set is read-only."));
  }

  // ---------------------------------------------------------------- conversions

  private void checkOpen() throws SQLException {
    if (closed)
      throw new CacheException(ErrorFactory2.translate("The result set is closed."));
  }

  private static SQLException error(Exception e) {
    return e instanceof SQLException ? (SQLException) e : new CacheException(EncodingException.messageOf(e));
  }

  /** Moves a time read in this JVM's zone to the zone of the calendar. */
  private static long shift(long time, Calendar cal) {
    if (cal == null)
      return time;
    java.util.TimeZone local = java.util.TimeZone.getDefault();
    return time + local.getOffset(time) - cal.getTimeZone().getOffset(time);
  }

  static String toString(Object v) {
    if (v == null)
      return null;
    if (v instanceof byte[])
      return new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8);
    if (v instanceof BigDecimal)
      return ((BigDecimal) v).toPlainString();
    return v.toString();
  }

  static boolean toBoolean(Object v) throws SQLException {
    if (v == null)
      return false;
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue();
    if (v instanceof Number)
      return ((Number) v).doubleValue() != 0;
    String s = v.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"))
      return true;
    if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0") || s.length() == 0)
      return false;
    throw new CacheException(ErrorFactory2.format("The value [{0}] cannot be converted to {1}.", s, "boolean"));
  }

  static long toLong(Object v) throws SQLException {
    if (v == null)
      return 0;
    if (v instanceof Number)
      return ((Number) v).longValue();
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue() ? 1 : 0;
    BigDecimal d = toBigDecimal(v);
    return d.longValue();
  }

  static double toDouble(Object v) throws SQLException {
    if (v == null)
      return 0;
    if (v instanceof Number)
      return ((Number) v).doubleValue();
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue() ? 1 : 0;
    return toBigDecimal(v).doubleValue();
  }

  static BigDecimal toBigDecimal(Object v) throws SQLException {
    if (v == null)
      return null;
    if (v instanceof BigDecimal)
      return (BigDecimal) v;
    if (v instanceof Double || v instanceof Float)
      return new BigDecimal(v.toString());
    if (v instanceof Number)
      return BigDecimal.valueOf(((Number) v).longValue());
    if (v instanceof Boolean)
      return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
    String s = v.toString().trim();
    try {
      return new BigDecimal(s);
    } catch (NumberFormatException e) {
      throw new CacheException(ErrorFactory2.format("The value [{0}] cannot be converted to {1}.", s, "number"));
    }
  }

  static byte[] toBytes(Object v) {
    if (v == null)
      return null;
    if (v instanceof byte[])
      return (byte[]) v;
    return v.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  static Timestamp toTimestamp(Object v) throws SQLException {
    if (v == null)
      return null;
    if (v instanceof Timestamp)
      return (Timestamp) v;
    if (v instanceof java.util.Date)
      return new Timestamp(((java.util.Date) v).getTime());
    if (v instanceof Calendar)
      return new Timestamp(((Calendar) v).getTimeInMillis());
    if (v instanceof Number)
      return new Timestamp(((Number) v).longValue());
    String s = v.toString().trim();
    if (s.length() == 0)
      return null;
    try {
      if (s.length() <= 10 && s.indexOf('-') > 0)
        return new Timestamp(Date.valueOf(s).getTime());
      if (s.indexOf('-') < 0 && s.indexOf(':') > 0)
        return new Timestamp(Time.valueOf(s.length() == 5 ? s + ":00" : s).getTime());
      return Timestamp.valueOf(s.replace('T', ' ').replace("Z", ""));
    } catch (IllegalArgumentException e) {
      throw new CacheException(ErrorFactory2.format("The value [{0}] cannot be converted to {1}.", s, "date/time"));
    }
  }
}
