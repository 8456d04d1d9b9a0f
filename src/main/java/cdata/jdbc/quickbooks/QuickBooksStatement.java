/*
 * Plain statement bound to a connection, with all behavior inherited from BaseStatement.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractConnection;
import SelneNor.BaseStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class QuickBooksStatement extends BaseStatement implements Statement {
	public QuickBooksStatement (AbstractConnection connection) throws SQLException {
		super (connection);
	}
}
