/*
 * Callable statement that passes its call text and connection to AbstractCallableStatement, which
 * supplies all of its behavior.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractCallableStatement;
import SelneNor.AbstractConnection;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class QuickBooksCallableStatement extends AbstractCallableStatement implements CallableStatement {
  public QuickBooksCallableStatement (String sql, AbstractConnection connection) throws SQLException {
    super (sql, connection);
  }
}
