/*
 * ResultSet over a ResultCursor whose metadata is built on first request through the connection's
 * class factory, then cached in metaData. The constructor is package-private, so instances come
 * from QuickBooksJDBCClassFactory.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractConnection;
import SelneNor.AbstractResultSet;
import SelneNor.BaseResultSet;
import SelneNor.CacheException;
import SelneNor.EncodingException;
import SelneNor.ResultCursor;
import SelneNor.ResultSink3;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QuickBooksResultSet extends BaseResultSet implements ResultSet
{
	private ResultSetMetaData metaData = null;

	QuickBooksResultSet (ResultCursor resultSet, AbstractConnection connection) throws SQLException {
		super (resultSet, connection);
	}
	
	public ResultSetMetaData getMetaData() throws SQLException {
    if(this.metaData == null) {
      try {
        ResultSink3 resultSink = null;
        // Cursors that are not an AbstractResultSet supply no ResultSink3 options, so null is
        // passed.
        if(this.resultSet instanceof AbstractResultSet)
          resultSink = ((AbstractResultSet)this.resultSet).getOptions();
        this.metaData = connection.createClassFactory().createResultSetMetaData (connection, this.resultSet.getColumnInfos(), resultSink);
      } catch(Exception exc) { 
        // Any failure while building metadata is rethrown as a CacheException from its root cause,
        // and metaData stays null so a later call tries again.
        throw new CacheException(EncodingException.rootCause(exc));
      }
    }
		return this.metaData;
	}
}
