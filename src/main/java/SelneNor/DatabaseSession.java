package SelneNor;

import java.sql.ResultSet;
import java.util.List;

/**
 * A driver session backed by a database.
 *
 */
public class DatabaseSession implements QbSession {
	
	private CacheSession session;
	private BaseConnection connection;

	public DatabaseSession(BaseConnection connection, CacheSession session) {
		this.connection = connection;
		this.session = session;
	}
	
	/**
	 * returns the driver capabilities.
	 */
	@Override
	public ConnectorCapabilities getCapabilities() {		
		return connection.getCapabilities();
	}
	
	/**
	 * Has no effect.
	 * @param listener the listener
	 */
	@Override
	public void setContext(QueryResult listener) {
	}
	
	/**
	 * Gets the current listener. 
	 * @return always null
	 */
	@Override
	public QueryResult getContext() {
		return null;
	}
	
	/**
	 * Sets the current owner to the specified one
	 * @param owner the instance.
	 */
	@Override
	public void setListener(ConnectionOwner owner) {
		// Throws ClassCastException if owner is not a BaseConnection.
		this.connection = (BaseConnection)owner;
	}
	
	/**
	 * tells whether the session is still connected. 
	 * @return always true
	 */
	@Override
	public boolean isConnected() throws Exception {
		return true;
	}
	
	/**
	 * Has no effect.
	 */
	@Override
	public void setAutoCommit(boolean auto) throws Exception {
	}

	/**
	 * Has no effect.
	 */
	@Override
	public void begin() throws Exception {
	}
	
	/**
	 * Has no effect.
	 */
	@Override
	public void commit() throws Exception {
	}
	
	/**
	 * Has no effect.
	 */
	@Override
	public void rollback() throws Exception {
	}

	/**
	 * Gets the timeout for the query
	 */
	@Override
	public int getTimeout() throws Exception {
		return 0;
	}
	
	/**
	 * Has no effect.
	 * @param timeout the time for timeout
	 */
	@Override
	public void setTimeout(int timeout) throws Exception {
	}
	
	/**
	 * gets the table names.
	 * @return an empty array.
	 * @throws Exception
	 */
	@Override
	public String[] getTableNames() throws Exception {
		return new String[0];
	}
	
	/**
	 * gets the table column names
	 * @param tableName the table name
	 * @return an empty array
	 * @throws Exception
	 */
	@Override
	public NamedParameters[] getSchemas(String tableName) throws Exception {
		return new NamedParameters[0];
	}
	
	/**
	 * gets the primary keys for the table
	 * @return an empty array
	 * @throws Exception
	 */
	@Override
	public TableInfo[] getTables(String catalog, String table) throws Exception {
		return new TableInfo[0];
	}
	
	/**
	 * Gets all of the indexes on a table.
	 * @return an empty array
	 * @throws Exception
	 */
	@Override
	public TableInfo[] getViews(String catalog, String tablename) throws Exception {
		return new TableInfo[0];
	}
	
	/**
	 * Runs SELECT * on the table and returns the column metadata of the result.
	 * @param catalog The catalog to use
	 * @param tableName The table name
	 */
	@Override
	public ColumnInfo[] getColumns(String catalog, String Schema, String tableName) throws Exception {		
		// Column metadata comes from running the query itself rather than from catalog calls.
		Query queryInfo = Query.parse("SELECT * FROM [" + tableName + "]");
		ResultCursor rowidx = openResultSet(new PreparedQuery(queryInfo, 1), null, 2);
		// The cursor is closed in finally even when reading the metadata throws.
		try {
			return rowidx.getColumnMetadata();
		} finally {
			rowidx.close();
		}
	}

	/**
	 * get the store procedure information from driver. 
	 * @return an empty array. 
	 * @throws Exception
	 */
	@Override
	public ProcedureInfo[] getProcedures(String catalog, String procedureName) throws Exception {
		return new ProcedureInfo[0];
	}

	/**
	 * get Foreign key 
	 * @return an empty array
	 * @throws Exception
	 */
	@Override
	public ForeignKeyInfo[] getProcedureParameters(String catalog, String dpt, String tableName) throws Exception {
		return new ForeignKeyInfo[0];
	}

	/**
	 * cursor query
	 * @return always null
	 */
	@Override
	public ResultCursor executeQuery(PreparedQuery query) throws Exception {
		return null;
	}
	
	/**
	 * Runs the query; returns a reader for row results, otherwise the affected count.
	 */
	@Override
	public ResultCursor executeQuery(PreparedQuery query, List<TypedParameter> params, int mode) throws Exception {
		// Options are read, disabled and written back before begin, so the disabled setting is in
		// place for this query.
		ConnectionOptions conmg = session.getOptions();
		conmg.setEnabled(false);
		session.setOptions(conmg);
		session.begin();
		
		// end in finally pairs with the begin above on every path, including the return of a
		// reader.
		try {			
			Query queryInfo = query.getRequest();
			String queryString = session.toSql(queryInfo);
			
			// Reader path for row-producing statements, otherwise an update count wrapped as a
			// cursor.
			if (requiresQuery(queryInfo, connection)) {	
				
				return openReader(session, connection, queryString, queryInfo.getTable().getName(), params, mode);
				
			} else {
				int count = session.executeUpdate(queryString, params);
				
				return new IntegerResult(count);
			}
		} finally {
			session.end();
		}
	}
	
	/**
	 * Has no effect.
	 */
	@Override
	public void testConnection() throws Exception {
	}

	@Override
	public void connect() throws Exception {
		// connect and disconnect map directly onto the cache session's begin and end.
		session.begin();
	}

	@Override
	public void disconnect() throws Exception {
		session.end();
	}

	@Override
	public QbSession openSession() throws Exception {
		return null;
	}

    
	public String quoteName(String name) {
		// Without a session or dialect, names fall back to square-bracket quoting.
		if (session == null || session.getDialect() == null) return "[" + name + "]";
		return session.getDialect().quote(name);

	}
	
	
	public String formatDateTime(int y, int m, int d, int kind) {
		// Without a session or dialect, the literal "Text" is returned instead of a formatted
		// date.
		if (session == null || session.getDialect() == null) return "Text";
		return session.getDialect().formatDateTime(y, m, d, kind);
	}


    
	/**
	 * Calls begin again and ends the session only on failure. On success the open session and
	 * result set are handed to the returned CacheResultSet.
	 */
	private static CacheResultSet openReader(CacheSession session, BaseConnection connection, String query, String table, List<TypedParameter> params, int kind) throws Exception {
		try {
			session.begin();

			ResultSet rs = session.executeQuery(query, kind, params);
			ResultSetSchema m = new ResultSetSchema(connection, session, rs, table);

			ResultSink3 ds = SchemaColumnResolver.queryFromColumns(m.getSchema(), table, false).getStatement();
			ds.setSchema(m);

			return new CacheResultSet(session, rs, ds, connection);
		} catch (Exception e) {
			session.end();
			throw e;
		}
	}

	private static boolean requiresQuery(Query r, BaseConnection connection) {
		// Passthrough connections always take the reader path. Otherwise only select, call, show
		// or output clauses do, and every other statement runs as an update.
		if (connection.isPassthrough()) return true;

		if (r.getSelectClause() != null) return true;
		if (r.getCallClause() != null) return true;
		if (r.getShowClause() != null) return true;
		if (r.getOutputClause() != null) return true;
		
		return false;
	}
}
