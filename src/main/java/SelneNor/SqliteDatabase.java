/*
 * Wraps a single SQLite JDBC connection with one prepared statement at a time. The expected
 * sequence is open, prepare, addParameter, executeQuery or executeUpdate, then next with the
 * getters, or getUpdateCount. Parameters are kept in a list and bound on execute. Column indexes
 * are zero-based and are shifted to JDBC's one-based numbering.
 */
package SelneNor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class SqliteDatabase {
	private Connection connection;
	private ResultSet resultSet;
	private int updateCount;
	private PreparedStatement statement;
	/**
	 * Pending positional parameters; they are cleared by prepare and after each execution.
	 */
	private Vector parameters = new Vector();
	private String path;

	/**
	 * Construct the SqliteDatabase object.
	 * 
	 * @param path
	 *            the full path to the db file
	 * @throws ClassNotFoundException
	 *             if the driver cannot be loaded
	 */
	public SqliteDatabase(String path) throws ClassNotFoundException, SQLException {
		this.path = path;
		// Loading the driver class registers it with DriverManager, so it must happen before open.
		Class.forName("org.sqlite.JDBC");
	}

	public boolean isClosed() throws SQLException {
		// A connection that was never made counts as closed, so open can connect the first time
		// and again after close.
		if (this.connection == null)
			return true;
		return this.connection.isClosed();
	}

	public void open() throws SQLException {
		if (!isClosed())
			return;
		this.connection = DriverManager.getConnection("jdbc:sqlite:" + this.path);
	}

	/**
	 * The fields are not nulled. isClosed then relies on the connection's own state, so open
	 * reconnects.
	 */
	public void close() throws SQLException {
		if (this.resultSet != null)
			this.resultSet.close();
		if (this.statement != null)
			this.statement.close();
		if (this.connection != null)
			this.connection.close();
	}

	/**
	 * Requires open to have been called, because the connection is used directly. Any previous
	 * cursor and statement are closed first.
	 */
	public void prepare(String sql) throws SQLException {
		if (this.resultSet != null)
			this.resultSet.close();
		if (this.statement != null)
			this.statement.close();

		this.parameters.clear();
		this.updateCount = -1;
		this.statement = this.connection.prepareStatement(sql);
	}

	public void executeUpdate() throws SQLException {
		execute(false);
	}

	public void executeQuery() throws SQLException {
		execute(true);
	}

	public void addParameter(Object value) {
		this.parameters.add(value);
	}

	public void addParameters(Vector values) {
		this.parameters.addAll(values);
	}

	/**
	 * Without a prepared statement this returns silently. The query flag is not consulted here:
	 * which of resultSet or updateCount gets set depends on what execute reports.
	 */
	private void execute(boolean query) throws SQLException {
		if (this.statement == null)
			return;

		// reset state
		this.statement.clearParameters();

		if (this.resultSet != null) {
			this.resultSet.close();
			this.resultSet = null;
		}
		this.updateCount = -1;

		// set parameters
		int index = 1;
		// Element i is bound to placeholder i + 1. A null is bound with setNull, since setObject
		// is not given a value.
		for (int i = 0; i < this.parameters.size(); i++) {
			Object param = this.parameters.get(i);
			if (param != null)
				this.statement.setObject(i + 1, param);
			else
				this.statement.setNull(i + 1, Types.OTHER);
		}

		// execute
		boolean rowSet = this.statement.execute();
		// If fetching the result fails, the exception is swallowed, leaving resultSet null and
		// updateCount at -1.
		try {
			if (rowSet)
				this.resultSet = this.statement.getResultSet();
			else
				this.updateCount = this.statement.getUpdateCount();
		} catch (SQLException ignore) {
			// ignored
		}

		// clear parameters
		this.parameters.clear();
	}

	/**
	 * Returns false rather than throwing when there is no cursor, for example after an update.
	 */
	public boolean next() throws SQLException {
		if (this.resultSet == null)
			return false;
		return this.resultSet.next();
	}

	public int getColumnCount() throws SQLException {
		if (this.resultSet == null)
			throw new SQLException("No result set is currently available.");

		return this.resultSet.getMetaData().getColumnCount();
	}

	public String getColumnName(int column) throws SQLException {
		if (this.resultSet == null)
			throw new SQLException("No result set is currently available.");

		// Column 0 maps to JDBC column 1. The same shift applies in every getter below.
		return this.resultSet.getMetaData().getColumnName(column + 1);
	}

	/**
	 * Returns -1 before any execution, after prepare, and after a statement that produced rows.
	 */
	public int getUpdateCount() {
		return this.updateCount;
	}

	public Object getObject(int column) throws SQLException {
		if (this.resultSet == null)
			throw new SQLException("No result set is currently available.");
		return this.resultSet.getObject(column + 1);
	}

	public String getString(int column) throws SQLException {
		if (this.resultSet == null)
			throw new SQLException("No result set is currently available.");
		return this.resultSet.getString(column + 1);
	}

	public int getInt(int column) throws SQLException {
		if (this.resultSet == null)
			throw new SQLException("No result set is currently available.");
		return this.resultSet.getInt(column + 1);
	}

	public double getDouble(int column) throws SQLException {
		if (this.resultSet == null)
			throw new SQLException("No result set is currently available.");
		return this.resultSet.getDouble(column + 1);
	}
}
