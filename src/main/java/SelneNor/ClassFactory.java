package SelneNor;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This interface describes the methods that a ClassFactory class should implement.
 */
public interface ClassFactory {

    /**
     * Create a new Statement.
     */
    public Statement createStatement(AbstractConnection connection) throws SQLException;

    /**
     * Create a new PreparedStatement.
     */
    public PreparedStatement createPreparedStatement(String sql,AbstractConnection connection) throws SQLException;

    /**
     * Create a new CallableStatement.
     */
    public CallableStatement createCallableStatement(String sql,AbstractConnection connection) throws SQLException;

    /**
     * Create a new DatabaseMetaData object.
     */
    public DatabaseMetaData createDatabaseMetaData(AbstractConnection connection) throws SQLException;

    /**
     * Create a new ResultSetMetaData object.
     */
    public ResultSetMetaData createResultSetMetaData(AbstractConnection connection,
            ColumnInfo[] descriptors,ResultSink3 options) throws SQLException;

    /**
     * Create a new ResultSet object.
     */
    public ResultSet createResultSet(ResultCursor result,AbstractConnection connection) throws SQLException;

    /**
     * Create a new ParameterMetaData object for a prepared statement.
     */
    public ParameterMetaData createPreparedParameterMetaData(int count) throws SQLException;

    /**
     * Create a new ParameterMetaData object for a callable statement.
     */
    public ParameterMetaData createCallableParameterMetaData(ProcedureParameterList params) throws SQLException;

}
