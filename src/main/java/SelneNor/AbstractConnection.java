/*
 * Base for JDBC-style connection objects that pass their work to a BaseConnection held in
 * dataConnection; its methods mirror java.sql.Connection. Subclasses create statements through the
 * abstract createStatement, prepareStatement and prepareCall methods, and every overload here
 * drops its extra options and calls one of these. Commit, rollback, auto-commit and isolation
 * reach the data connection only when the global SupportTransaction setting is true, and that
 * setting defaults to false. Otherwise these calls do nothing or report defaults. Most other
 * features throw CacheException or UnsupportedOperationException, or silently do nothing.
 */
package SelneNor;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class AbstractConnection
{
  /**
   * Returned by getClientInfo(). Nothing in this class adds entries, and both setClientInfo
   * overloads throw instead of storing.
   */
  private Properties clientInfo = new Properties();

  /**
   * Holds the last level passed to setTransactionIsolation while transactions are enabled. It
   * starts at 0, the value of Connection.TRANSACTION_NONE.
   */
  private int transactionIsolation = 0;

  private String url = null;

  /**
   * isClosed and isValid handle null here. close, commit, getCatalog and the other forwarding
   * methods need it set.
   */
  protected BaseConnection dataConnection = null;

  public AbstractConnection(BaseConnection dataConnection) {
    this.dataConnection = dataConnection;
  }

  public void abort(Executor executor)
    throws SQLException
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void clearWarnings() throws SQLException
  {
  }
  /**
   * Any failure from the data connection is rethrown as a CacheException that carries only the
   * original message. commit, rollback, setAutoCommit and setTransactionIsolation wrap failures
   * the same way.
   */
  public void close() throws SQLException {
    try {
      dataConnection.close();
    } catch (Exception e) {
      throw new CacheException(e.getMessage());
    }
  }

  public void setDriver(BaseDriver driver, Properties props) {
  }

  /**
   * With transactions enabled, a commit flushes the data connection. With them disabled, it
   * returns without touching it.
   */
  public void commit() throws SQLException {
    if (Config.global.getBoolean(ConnectionProperty.SupportTransaction, false)) {
      try {
        dataConnection.flush();
      }
      catch (Exception e) {
        throw new CacheException(e.getMessage());
      }
    }
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  public Blob createBlob() throws SQLException {
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  public abstract ClassFactory createClassFactory();

  public Clob createClob()
    throws SQLException
  {
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  public NClob createNClob() throws SQLException {
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  public SQLXML createSQLXML() throws SQLException {
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  /**
   * 1003, 1007 and 2 are the java.sql.ResultSet values for TYPE_FORWARD_ONLY, CONCUR_READ_ONLY and
   * CLOSE_CURSORS_AT_COMMIT, so a plain statement gets those defaults.
   */
  public Statement createStatement() throws SQLException {
    return createStatement(1003, 1007, 2);
  }

  public abstract Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException;

  public Statement createStatement(int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    // Holdability is fixed at 2 (CLOSE_CURSORS_AT_COMMIT), the only value checkCursorOptions
    // accepts.
    return createStatement(resultSetType, resultSetConcurrency, 2);
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  /**
   * With transactions disabled, auto-commit is always reported as true. With them enabled, the
   * result is whatever dataConnection.isValid() returns, not a stored flag.
   */
  public boolean getAutoCommit() throws SQLException {
    if (Config.global.getBoolean(ConnectionProperty.SupportTransaction, false)) {
      try {
        return dataConnection.isValid();
      }
      catch (Exception e) {
        throw new CacheException(e.getMessage());
      }
    }
    return true;
  }

  public String getCatalog()
    throws SQLException
  {
    String cat = dataConnection.getCatalog();
    // If the data connection reports a null or empty catalog, a fixed default name is returned
    // instead, so a successful call never yields an empty string.
    if (!StringUtils2.isNullOrEmpty(cat)) {
      return cat;
    }
    return "ExampleCo";
  }

  public Properties getClientInfo() throws SQLException {
    return clientInfo;
  }

  public String getClientInfo(String name) throws SQLException {
    return null;
  }

  /**
   * Always 2, matching the holdability that createStatement passes and checkCursorOptions
   * requires.
   */
  public int getHoldability() throws SQLException {
    return 2;
  }
  public DatabaseMetaData getMetaData() throws SQLException {
    // The subclass supplies a new class factory on every call, and the metadata object is built
    // around this connection.
    return createClassFactory().createDatabaseMetaData(this);
  }

  public int getTransactionIsolation() throws SQLException {
    return transactionIsolation;
  }

  public Map<String, Class<?>> getTypeMap() throws SQLException
  {
    throw new CacheException("getTypeMap() is not supported.");
  }

  public String getURL() {
    return url;
  }

  public SQLWarning getWarnings() throws SQLException
  {
    return null;
  }

  /**
   * A missing data connection counts as closed; otherwise the result is the negation of
   * isConnected(). isValid below returns the exact opposite and ignores its timeout.
   */
  public boolean isClosed() throws SQLException {
    if (dataConnection != null) {
      return !dataConnection.isConnected();
    }
    return true;
  }

  public boolean isReadOnly() throws SQLException {
    // Always true, and setReadOnly below ignores its argument.
    return true;
  }

  public boolean isValid(int timeout) throws SQLException {
    if (dataConnection != null) {
      return dataConnection.isConnected();
    }
    return false;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  public String nativeSQL(String sql) throws SQLException {
    return sql;
  }

  /**
   * The cursor and holdability arguments are discarded. All prepareCall and prepareStatement
   * overloads reduce to the one-argument abstract form that the subclass implements.
   */
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int holdability)
    throws SQLException
  {
    return prepareCall(sql);
  }
  public abstract CallableStatement prepareCall(String sql)
    throws SQLException;

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    return prepareCall(sql);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    return prepareStatement(sql);
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames)
    throws SQLException
  {
    return prepareStatement(sql);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    return prepareStatement(sql);
  }

  public abstract PreparedStatement prepareStatement(String sql)
    throws SQLException;

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
    throws SQLException
  {
    return prepareStatement(sql);
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
    throws SQLException
  {
    return prepareStatement(sql);
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
  }

  /**
   * When transactions are enabled, rollback clears the data connection's cache. The Savepoint
   * overload below does nothing.
   */
  public void rollback() throws SQLException {
    if (Config.global.getBoolean(ConnectionProperty.SupportTransaction, false)) {
      try {
        dataConnection.clearCache();
      }
      catch (Exception e) {
        throw new CacheException(e.getMessage());
      }
    }
  }

  public void rollback(Savepoint savepoint) throws SQLException {
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    if (Config.global.getBoolean(ConnectionProperty.SupportTransaction, false)) {
      try {
        dataConnection.setAutoCommit(autoCommit);
      }
      catch (Exception e) {
        throw new CacheException(e.getMessage());
      }
    }
  }

  public void setCatalog(String catalog)
    throws SQLException
  {
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    throw new SQLClientInfoException(ErrorFactory2.translate("Feature is not supported."), null);
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    throw new SQLClientInfoException(ErrorFactory2.translate("Feature is not supported."), null);
  }

  public void setHoldability(int holdability) throws SQLException {
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
  }

  public Savepoint setSavepoint() throws SQLException {
    throw new CacheException("This operation is not supported.");
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    throw new CacheException("This operation is not supported.");
  }

  /**
   * The level is recorded only when transactions are enabled; otherwise getTransactionIsolation
   * keeps its old value. JDBC levels 1, 2, 4 and 8 (READ_UNCOMMITTED, READ_COMMITTED,
   * REPEATABLE_READ, SERIALIZABLE) each map to a data connection code. For example, level 2 sends
   * 4096.
   */
  public void setTransactionIsolation(int level) throws SQLException {
    if (Config.global.getBoolean(ConnectionProperty.SupportTransaction, false)) {
      transactionIsolation = level;
      try {
        // Map the JDBC isolation level to the data connection's code; unknown levels become -1
        int i = -1;
        switch (transactionIsolation) {
        case 2:
          i = 4096;
          break;
        case 1:
          i = 256;
          break;
        case 8:
          i = 1048576;
          break;
        case 4:
          i = 65536;
        }

        dataConnection.setIsolation(i);
      }
      catch (Exception e)
      {
        throw new CacheException(e.getMessage());
      }
    }
  }

  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    throw new CacheException(ErrorFactory2.translate("Feature is not supported."));
  }

  public void setSchema(String schema) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String getSchema() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int getNetworkTimeout() throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public BaseConnection getDataConnection() {
    return dataConnection;
  }

  /**
   * Validates cursor options. The type must be 1003 or 1004 (ResultSet.TYPE_FORWARD_ONLY or
   * TYPE_SCROLL_INSENSITIVE) and the holdability must be 2. resultSetConcurrency is accepted
   * without any check.
   */
  protected void checkCursorOptions(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    if ((resultSetType != 1003) && (resultSetType != 1004))
    {
      throw new CacheException("This driver only supports TYPE_FORWARD_ONLY cursors.");
    }

    if (resultSetHoldability != 2)
    {
      throw new CacheException("This driver only supports closing cursors at commit.");
    }
  }

  /**
   * Closes the connection when the object is garbage-collected. Any exception from close is
   * discarded so that super.finalize() still runs.
   */
  @Override
  protected void finalize() throws Throwable
  {
    try {
      close();
    }
    catch (Exception exception) {
    }
    super.finalize();
  }
}
