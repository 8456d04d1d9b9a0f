/*
 * Result set metadata built from a column list and ResultSink3 options; AbstractResultSetMetaData
 * supplies all behavior, and the package-private constructor is reached through the factory.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractConnection;
import SelneNor.AbstractResultSetMetaData;
import SelneNor.ColumnInfo;
import SelneNor.ResultSink3;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QuickBooksResultSetMetaData extends AbstractResultSetMetaData implements ResultSetMetaData {

	QuickBooksResultSetMetaData(AbstractConnection connection, ColumnInfo[] columns, ResultSink3 options)
			throws SQLException {
		super(connection, columns, options);
	}
}
