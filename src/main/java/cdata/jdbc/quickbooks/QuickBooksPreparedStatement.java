/*
 * Prepared statement that passes its SQL text and connection to BasePreparedStatement, which
 * supplies all of its behavior.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractConnection;
import SelneNor.BasePreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class QuickBooksPreparedStatement extends BasePreparedStatement implements PreparedStatement {
	public QuickBooksPreparedStatement (String sql, AbstractConnection connection) throws SQLException {
		super (sql, connection);
	}
}
