/*
 * Each method builds a new instance of the matching class around the given connection or
 * arguments, and nothing is cached between calls. QuickBooksConnection obtains this factory
 * through createClassFactory for its statements. QuickBooksResultSet uses it to build its metadata
 * on first request.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractConnection;
import SelneNor.ClassFactory;
import SelneNor.ColumnInfo;
import SelneNor.ProcedureParameterList;
import SelneNor.ResultCursor;
import SelneNor.ResultSink3;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

// Creates the driver's statements, result sets and metadata objects.
public class QuickBooksJDBCClassFactory implements ClassFactory 
{
	public Statement createStatement (AbstractConnection connection) throws SQLException {
		Statement retValue = new QuickBooksStatement(connection);
		return retValue;
	}

	public PreparedStatement createPreparedStatement (String sql, AbstractConnection connection) throws SQLException {
		PreparedStatement retValue = new QuickBooksPreparedStatement (sql, connection);
		return retValue;
	}
	
	/**
	 * Wraps a ResultCursor in the JDBC ResultSet that callers receive.
	 */
	public ResultSet createResultSet (ResultCursor resultSet, AbstractConnection connection) throws SQLException {
		ResultSet retValue = new QuickBooksResultSet (resultSet, connection);
		return retValue;
	}
	
	public CallableStatement createCallableStatement (String call, AbstractConnection connection) throws SQLException {
		CallableStatement retValue = new QuickBooksCallableStatement (call, connection);
		return retValue;
	}
	
	public DatabaseMetaData createDatabaseMetaData (AbstractConnection connection) throws SQLException {
		DatabaseMetaData retValue = new QuickBooksDatabaseMetaData (connection);
		return retValue;
	}
	
	/**
	 * options may be null, because QuickBooksResultSet passes null when its cursor is not an
	 * AbstractResultSet.
	 */
	public ResultSetMetaData createResultSetMetaData (AbstractConnection connection, ColumnInfo[] columns, ResultSink3 options) throws SQLException {
		ResultSetMetaData retValue = new QuickBooksResultSetMetaData (connection, columns, options);
		return retValue;
	}
	
	/**
	 * Prepared statements get only a parameter count, while callable statements get the full
	 * ProcedureParameterList.
	 */
	public ParameterMetaData createPreparedParameterMetaData (int numberOfParams) throws SQLException {
		ParameterMetaData retValue = new QuickBooksPreparedParameterMetaData (numberOfParams);
		return retValue;
	}
  
  public ParameterMetaData createCallableParameterMetaData (ProcedureParameterList params) throws SQLException {
    ParameterMetaData retValue = new QuickBooksCallableParameterMetaData (params);
    return retValue;
  }
}
