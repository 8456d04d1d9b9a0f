/*
 * DataSource that loads the named driver class once at construction. Every getConnection call then
 * opens a new connection through a fresh QuickBooksDriver, using the stored url.
 */
package cdata.jdbc.quickbooks;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class QuickBooksDataSource implements DataSource {
  private String url;
  private java.io.PrintWriter logWriter;
  
  /**
   * A driver class that cannot be loaded fails construction with a RuntimeException carrying the
   * original cause.
   */
  public QuickBooksDataSource (String driver, String url) {
    try {
      Class.forName (driver);
      this.url = url;
    } catch (Exception e) {
      throw new RuntimeException (e.getMessage(), e);
    }
  }
  
  public Connection getConnection() throws SQLException {
    return new QuickBooksDriver().connect(url);
  }
  
  /**
   * username and password are not forwarded; the connection is opened from the url alone.
   */
  public Connection getConnection (String username, String password) throws SQLException {
    return new QuickBooksDriver().connect(url);
  }
  
  public java.io.PrintWriter getLogWriter() throws java.sql.SQLException {
    return this.logWriter;
  }
  
  /**
   * The writer is only stored and returned.
   */
  public void setLogWriter (java.io.PrintWriter logWriter) throws java.sql.SQLException {
    this.logWriter = logWriter;
  }
  
  /**
   * Always reports 0, and setLoginTimeout ignores its argument.
   */
  public int getLoginTimeout() throws java.sql.SQLException {
    return 0;
  }
  
  public void setLoginTimeout (int seconds) throws java.sql.SQLException {
  }
  
  public <T> T unwrap (Class<T> iface) throws java.sql.SQLException {
    return (T)this;
  }
  
  public boolean isWrapperFor (Class iface) throws java.sql.SQLException {
    return iface.isInstance(this);
  }
  
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    return null;
  }
}
