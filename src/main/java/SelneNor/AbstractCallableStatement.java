package SelneNor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base implementation of the JDBC <code>CallableStatement</code> methods: a stored procedure
 * called as <code>{call Name(?, ...)}</code>, <code>CALL Name</code> or
 * <code>EXEC Name @p=?, ...</code>. Values are given by placeholder number or by parameter name;
 * the output values are the columns of the first row the procedure returns, found by the
 * parameter's name (or, without one, by the placeholder's number).
 */
public abstract class AbstractCallableStatement extends BasePreparedStatement {
  private static final Pattern PROCEDURE = Pattern.compile(
      "^\\s*\\{?\\s*(?:\\?\\s*=\\s*)?(?:call|exec|execute)\\s+([\\w.\\[\\]\"`]+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern NAMED_PLACEHOLDER = Pattern.compile("@(\\w+)\\s*=\\s*\\?");

  private ResultSet outRows;
  private ProcedureParameterList procedureParameters;

  public AbstractCallableStatement(String sql, AbstractConnection connection) throws SQLException {
    super(sql, connection);
  }

  public ParameterMetaData getParameterMetaData() throws SQLException {
    return connection.createClassFactory().createCallableParameterMetaData(procedureParameters());
  }

  public void registerOutParameter(int p, int sqlType) throws SQLException { registerOut(p, sqlType); }
  public void registerOutParameter(int p, int sqlType, int scale) throws SQLException { registerOut(p, sqlType); }
  public void registerOutParameter(int p, int sqlType, String typeName) throws SQLException { registerOut(p, sqlType); }
  public void registerOutParameter(String n, int sqlType) throws SQLException { registerOut(n, sqlType); }
  public void registerOutParameter(String n, int sqlType, int scale) throws SQLException { registerOut(n, sqlType); }
  public void registerOutParameter(String n, int sqlType, String typeName) throws SQLException { registerOut(n, sqlType); }

  public boolean wasNull() throws SQLException {
    return out().wasNull();
  }

  // ---------------------------------------------------------------- output values

  public String getString(int p) throws SQLException { return out().getString(column(p)); }
  public boolean getBoolean(int p) throws SQLException { return out().getBoolean(column(p)); }
  public byte getByte(int p) throws SQLException { return out().getByte(column(p)); }
  public short getShort(int p) throws SQLException { return out().getShort(column(p)); }
  public int getInt(int p) throws SQLException { return out().getInt(column(p)); }
  public long getLong(int p) throws SQLException { return out().getLong(column(p)); }
  public float getFloat(int p) throws SQLException { return out().getFloat(column(p)); }
  public double getDouble(int p) throws SQLException { return out().getDouble(column(p)); }
  @Deprecated
  public BigDecimal getBigDecimal(int p, int a1) throws SQLException { return out().getBigDecimal(column(p), a1); }
  public byte[] getBytes(int p) throws SQLException { return out().getBytes(column(p)); }
  public Date getDate(int p) throws SQLException { return out().getDate(column(p)); }
  public Time getTime(int p) throws SQLException { return out().getTime(column(p)); }
  public Timestamp getTimestamp(int p) throws SQLException { return out().getTimestamp(column(p)); }
  public Object getObject(int p) throws SQLException { return out().getObject(column(p)); }
  public BigDecimal getBigDecimal(int p) throws SQLException { return out().getBigDecimal(column(p)); }
  public Object getObject(int p, Map<String, Class<?>> a1) throws SQLException { return out().getObject(column(p), a1); }
  public Ref getRef(int p) throws SQLException { return out().getRef(column(p)); }
  public Blob getBlob(int p) throws SQLException { return out().getBlob(column(p)); }
  public Clob getClob(int p) throws SQLException { return out().getClob(column(p)); }
  public Array getArray(int p) throws SQLException { return out().getArray(column(p)); }
  public Date getDate(int p, Calendar a1) throws SQLException { return out().getDate(column(p), a1); }
  public Time getTime(int p, Calendar a1) throws SQLException { return out().getTime(column(p), a1); }
  public Timestamp getTimestamp(int p, Calendar a1) throws SQLException { return out().getTimestamp(column(p), a1); }
  public URL getURL(int p) throws SQLException { return out().getURL(column(p)); }
  public String getString(String p) throws SQLException { return out().getString(column(p)); }
  public boolean getBoolean(String p) throws SQLException { return out().getBoolean(column(p)); }
  public byte getByte(String p) throws SQLException { return out().getByte(column(p)); }
  public short getShort(String p) throws SQLException { return out().getShort(column(p)); }
  public int getInt(String p) throws SQLException { return out().getInt(column(p)); }
  public long getLong(String p) throws SQLException { return out().getLong(column(p)); }
  public float getFloat(String p) throws SQLException { return out().getFloat(column(p)); }
  public double getDouble(String p) throws SQLException { return out().getDouble(column(p)); }
  public byte[] getBytes(String p) throws SQLException { return out().getBytes(column(p)); }
  public Date getDate(String p) throws SQLException { return out().getDate(column(p)); }
  public Time getTime(String p) throws SQLException { return out().getTime(column(p)); }
  public Timestamp getTimestamp(String p) throws SQLException { return out().getTimestamp(column(p)); }
  public Object getObject(String p) throws SQLException { return out().getObject(column(p)); }
  public BigDecimal getBigDecimal(String p) throws SQLException { return out().getBigDecimal(column(p)); }
  public Object getObject(String p, Map<String, Class<?>> a1) throws SQLException { return out().getObject(column(p), a1); }
  public Ref getRef(String p) throws SQLException { return out().getRef(column(p)); }
  public Blob getBlob(String p) throws SQLException { return out().getBlob(column(p)); }
  public Clob getClob(String p) throws SQLException { return out().getClob(column(p)); }
  public Array getArray(String p) throws SQLException { return out().getArray(column(p)); }
  public Date getDate(String p, Calendar a1) throws SQLException { return out().getDate(column(p), a1); }
  public Time getTime(String p, Calendar a1) throws SQLException { return out().getTime(column(p), a1); }
  public Timestamp getTimestamp(String p, Calendar a1) throws SQLException { return out().getTimestamp(column(p), a1); }
  public URL getURL(String p) throws SQLException { return out().getURL(column(p)); }
  public RowId getRowId(int p) throws SQLException { return out().getRowId(column(p)); }
  public RowId getRowId(String p) throws SQLException { return out().getRowId(column(p)); }
  public NClob getNClob(int p) throws SQLException { return out().getNClob(column(p)); }
  public NClob getNClob(String p) throws SQLException { return out().getNClob(column(p)); }
  public SQLXML getSQLXML(int p) throws SQLException { return out().getSQLXML(column(p)); }
  public SQLXML getSQLXML(String p) throws SQLException { return out().getSQLXML(column(p)); }
  public String getNString(int p) throws SQLException { return out().getNString(column(p)); }
  public String getNString(String p) throws SQLException { return out().getNString(column(p)); }
  public Reader getNCharacterStream(int p) throws SQLException { return out().getNCharacterStream(column(p)); }
  public Reader getNCharacterStream(String p) throws SQLException { return out().getNCharacterStream(column(p)); }
  public Reader getCharacterStream(int p) throws SQLException { return out().getCharacterStream(column(p)); }
  public Reader getCharacterStream(String p) throws SQLException { return out().getCharacterStream(column(p)); }
  public <T> T getObject(int p, Class<T> a1) throws SQLException { return out().getObject(column(p), a1); }
  public <T> T getObject(String p, Class<T> a1) throws SQLException { return out().getObject(column(p), a1); }
  /** The row of output values: the first row of the procedure's result. */
  private ResultSet out() throws SQLException {
    ResultSet rs = getResultSet();
    if (rs == null)
      throw new CacheException(ErrorFactory2.translate("The procedure has not been executed, or returned no output values."));
    if (rs != outRows) {
      outRows = rs;
      if (!rs.next())
        throw new CacheException(ErrorFactory2.translate("The procedure returned no output values."));
    }
    return rs;
  }

  private int column(String name) throws SQLException {
    return out().findColumn(name.startsWith("@") ? name.substring(1) : name);
  }

  /** The result column of a placeholder: by the name of the parameter it stands for, else by number. */
  private int column(int placeholder) throws SQLException {
    List<String> names = placeholderNames();
    if (placeholder >= 1 && placeholder <= names.size()) {
      try {
        return column(names.get(placeholder - 1));
      } catch (SQLException e) {
        // the result does not name the parameter: fall back to its position
      }
    }
    if (placeholder < 1 || placeholder > out().getMetaData().getColumnCount())
      throw new CacheException(ErrorFactory2.format("Index [{0}] in the parameter metadata is out of range.", placeholder));
    return placeholder;
  }

  /** The parameter names the placeholders stand for, in order. */
  private List<String> placeholderNames() throws SQLException {
    List<String> names = new ArrayList<String>();
    Matcher m = NAMED_PLACEHOLDER.matcher(sql);
    while (m.find())
      names.add(m.group(1));
    if (names.isEmpty()) {
      ProcedureParameterList list = procedureParameters();
      try {
        for (int i = 0; i < list.getCount(); i++)
          names.add(list.getParameterName(i));
      } catch (QbException3 e) {
        throw new CacheException(e);
      }
    }
    return names;
  }

  /** The parameters the called procedure declares. */
  private ProcedureParameterList procedureParameters() throws SQLException {
    if (procedureParameters == null) {
      Matcher m = PROCEDURE.matcher(sql);
      if (!m.find())
        throw new CacheException(ErrorFactory2.format("The statement [{0}] does not call a stored procedure.", sql));
      String name = m.group(1);
      name = name.substring(name.lastIndexOf('.') + 1).replaceAll("[\\[\\]\"`]", "");
      try {
        procedureParameters = session.getProcedureSetFiltered(null, null, name);
      } catch (Exception e) {
        throw error(e);
      }
      if (procedureParameters == null)
        procedureParameters = new ProcedureParameterList();
    }
    return procedureParameters;
  }

  // ---------------------------------------------------------------- named values

  public void setNull(String n, int sqlType) throws SQLException { setParameter(n, sqlType, null); }
  public void setNull(String n, int sqlType, String typeName) throws SQLException { setParameter(n, sqlType, null); }
  public void setBoolean(String n, boolean x) throws SQLException { setParameter(n, Types.BOOLEAN, Boolean.valueOf(x)); }
  public void setByte(String n, byte x) throws SQLException { setParameter(n, Types.TINYINT, Byte.valueOf(x)); }
  public void setShort(String n, short x) throws SQLException { setParameter(n, Types.SMALLINT, Short.valueOf(x)); }
  public void setInt(String n, int x) throws SQLException { setParameter(n, Types.INTEGER, Integer.valueOf(x)); }
  public void setLong(String n, long x) throws SQLException { setParameter(n, Types.BIGINT, Long.valueOf(x)); }
  public void setFloat(String n, float x) throws SQLException { setParameter(n, Types.REAL, Float.valueOf(x)); }
  public void setDouble(String n, double x) throws SQLException { setParameter(n, Types.DOUBLE, Double.valueOf(x)); }
  public void setBigDecimal(String n, BigDecimal x) throws SQLException { setParameter(n, Types.DECIMAL, x); }
  public void setString(String n, String x) throws SQLException { setParameter(n, Types.VARCHAR, x); }
  public void setNString(String n, String x) throws SQLException { setParameter(n, Types.NVARCHAR, x); }
  public void setBytes(String n, byte[] x) throws SQLException { setParameter(n, Types.VARBINARY, x); }
  public void setDate(String n, Date x) throws SQLException { setParameter(n, Types.DATE, x); }
  public void setTime(String n, Time x) throws SQLException { setParameter(n, Types.TIME, x); }
  public void setTimestamp(String n, Timestamp x) throws SQLException { setParameter(n, Types.TIMESTAMP, x); }
  public void setDate(String n, Date x, Calendar cal) throws SQLException { setParameter(n, Types.DATE, x == null ? null : new Date(inZone(x.getTime(), cal))); }
  public void setTime(String n, Time x, Calendar cal) throws SQLException { setParameter(n, Types.TIME, x == null ? null : new Time(inZone(x.getTime(), cal))); }
  public void setTimestamp(String n, Timestamp x, Calendar cal) throws SQLException { setParameter(n, Types.TIMESTAMP, x == null ? null : new Timestamp(inZone(x.getTime(), cal))); }
  public void setURL(String n, URL x) throws SQLException { setParameter(n, Types.VARCHAR, x == null ? null : x.toString()); }
  public void setObject(String n, Object x) throws SQLException { setParameter(n, typeOf(x), x); }
  public void setObject(String n, Object x, int sqlType) throws SQLException { setParameter(n, sqlType, x); }
  public void setObject(String n, Object x, int sqlType, int scale) throws SQLException {
    setParameter(n, sqlType, x instanceof BigDecimal ? ((BigDecimal) x).setScale(scale, BigDecimal.ROUND_HALF_UP) : x);
  }
  public void setAsciiStream(String n, InputStream x, int length) throws SQLException { setParameter(n, Types.VARCHAR, text(x, length, "US-ASCII")); }
  public void setAsciiStream(String n, InputStream x, long length) throws SQLException { setParameter(n, Types.VARCHAR, text(x, length, "US-ASCII")); }
  public void setAsciiStream(String n, InputStream x) throws SQLException { setParameter(n, Types.VARCHAR, text(x, -1, "US-ASCII")); }
  public void setBinaryStream(String n, InputStream x, int length) throws SQLException { setParameter(n, Types.VARBINARY, bytes(x, length)); }
  public void setBinaryStream(String n, InputStream x, long length) throws SQLException { setParameter(n, Types.VARBINARY, bytes(x, length)); }
  public void setBinaryStream(String n, InputStream x) throws SQLException { setParameter(n, Types.VARBINARY, bytes(x, -1)); }
  public void setCharacterStream(String n, Reader x, int length) throws SQLException { setParameter(n, Types.VARCHAR, chars(x, length)); }
  public void setCharacterStream(String n, Reader x, long length) throws SQLException { setParameter(n, Types.VARCHAR, chars(x, length)); }
  public void setCharacterStream(String n, Reader x) throws SQLException { setParameter(n, Types.VARCHAR, chars(x, -1)); }
  public void setNCharacterStream(String n, Reader x, long length) throws SQLException { setParameter(n, Types.NVARCHAR, chars(x, length)); }
  public void setNCharacterStream(String n, Reader x) throws SQLException { setParameter(n, Types.NVARCHAR, chars(x, -1)); }
  public void setBlob(String n, Blob x) throws SQLException { setParameter(n, Types.VARBINARY, x == null ? null : x.getBytes(1, (int) x.length())); }
  public void setBlob(String n, InputStream x, long length) throws SQLException { setParameter(n, Types.VARBINARY, bytes(x, length)); }
  public void setBlob(String n, InputStream x) throws SQLException { setParameter(n, Types.VARBINARY, bytes(x, -1)); }
  public void setClob(String n, Clob x) throws SQLException { setParameter(n, Types.VARCHAR, x == null ? null : x.getSubString(1, (int) x.length())); }
  public void setClob(String n, Reader x, long length) throws SQLException { setParameter(n, Types.VARCHAR, chars(x, length)); }
  public void setClob(String n, Reader x) throws SQLException { setParameter(n, Types.VARCHAR, chars(x, -1)); }
  public void setNClob(String n, NClob x) throws SQLException { setParameter(n, Types.NVARCHAR, x == null ? null : x.getSubString(1, (int) x.length())); }
  public void setNClob(String n, Reader x, long length) throws SQLException { setParameter(n, Types.NVARCHAR, chars(x, length)); }
  public void setNClob(String n, Reader x) throws SQLException { setParameter(n, Types.NVARCHAR, chars(x, -1)); }
  public void setSQLXML(String n, SQLXML x) throws SQLException { setParameter(n, Types.VARCHAR, x == null ? null : x.getString()); }
  public void setRowId(String n, RowId x) throws SQLException { throw notSupported(); }
}
