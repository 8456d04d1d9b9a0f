package SelneNor;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class CachedRowStatements {

	private String insertSql;
	private String updateSql;
	private String deleteSql;
	private String keySelectSql;

	private PreparedStatement insertStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement deleteStatement;
	private PreparedStatement keySelectStatement;

	private List<Integer> insertParams;
	private List<Integer> updateParams;
	private List<Integer> deleteParams;
	private List<Integer> keySelectParams;

	private ResultSetBinder binder;
	private List<SqlParameter> columns;

	private CacheSession cacheSession;
	private DbConnection connection;
	private boolean[] truncated;

	private Hashtable<String, Integer> paramIndexes = new Hashtable<String, Integer>();

	public CachedRowStatements(CacheSession cacheSession) {
		this.cacheSession = cacheSession;
		this.connection = cacheSession.getConnection();
		this.columns = new ArrayList<SqlParameter>();
		this.truncated = new boolean[1];
	}

	public void closeStatements() throws Exception {
		if (insertStatement != null) {
			insertStatement.close();
		}
		if (updateStatement != null) {
			updateStatement.close();
		}
		if (deleteStatement != null) {
			deleteStatement.close();
		}
		if (keySelectStatement != null) {
			keySelectStatement.close();
		}
		insertStatement = null;
		updateStatement = null;
		deleteStatement = null;
		keySelectStatement = null;
	}

	public boolean isTruncated() {
		return truncated[0];
	}

	private void bindValues(ResultCursor cursor, List<Integer> params) throws Exception {
		this.columns.clear();
		if (binder == null) {
			binder = new ResultSetBinder(cursor, cacheSession, cacheSession.getTableName());
		}
		binder.bind(cursor);
		ArrayList<SqlParameter> bindings = binder.getResults();
		for (int n = 0; n < params.size(); n++) {
			int paramIndex = params.get(n);
			int columnType = RowUtils.getColumnType(cursor, paramIndex);
			this.columns.add(new SqlParameter(columnType, bindings.get(paramIndex).getValue()));
		}
	}

	public String getInsertSql() {
		return insertSql;
	}

	public String getUpdateSql() {
		return updateSql;
	}

	public String getDeleteSql() {
		return deleteSql;
	}

	public String getKeySelectSql() {
		return keySelectSql;
	}

	public PreparedStatement insertStatement(ResultCursor cursor) throws Exception {
		if (insertStatement == null) {
			insertParams = new ArrayList<Integer>();
			insertSql = buildInsertSql(cursor, insertParams);
			insertStatement = connection.prepare(insertSql, true);
		}
		insertStatement.clearParameters();
		bindValues(cursor, insertParams);
		return insertStatement;
	}

	public PreparedStatement updateStatement(ResultCursor cursor) throws Exception {
		if (updateStatement == null) {
			updateParams = new ArrayList<Integer>();
			updateSql = buildUpdateSql(cursor, updateParams, truncated);
			updateStatement = connection.prepare(updateSql, true);
		}
		updateStatement.clearParameters();
		bindValues(cursor, updateParams);
		return updateStatement;
	}

	public PreparedStatement deleteStatement(ResultCursor cursor) throws Exception {
		if (deleteStatement == null) {
			deleteParams = new ArrayList<Integer>();
			deleteSql = buildDeleteSql(cursor, deleteParams);
			deleteStatement = connection.prepare(deleteSql, true);
		}
		deleteStatement.clearParameters();
		bindValues(cursor, deleteParams);
		return deleteStatement;
	}

	public PreparedStatement keySelectStatement(ResultCursor cursor) throws Exception {
		if (keySelectStatement == null) {
			keySelectParams = new ArrayList<Integer>();
			keySelectSql = buildKeySelectSql(cursor, keySelectParams);
			if (keySelectSql != null) {
				keySelectStatement = connection.prepare(keySelectSql, true);
			}
		}
		if (keySelectStatement != null) {
			keySelectStatement.clearParameters();
			bindValues(cursor, keySelectParams);
		}
		return keySelectStatement;
	}

	public List<SqlParameter> getColumns() {
		return columns;
	}

	private String buildKeySelectSql(ResultCursor cursor, List<Integer> params) throws Exception {
		int columnCount = RowUtils.getColumnCount(cursor);
		for (int n = 0; n < columnCount; n++) {
			if (RowUtils.isPrimaryKey(cacheSession, cursor, n)) {
				params.add(n);
			}
		}
		if (params.size() <= 0) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		connection.flushState();
		buffer.append("SELECT * FROM ").append(connection.quoteIdentifier(cacheSession.getTableName())).append(" WHERE ");
		List<Integer> cursors = new ArrayList<Integer>();
		for (int n = 0; n < params.size(); n++) {
			if (n > 0) buffer.append(" AND ");
			String columnName = RowUtils.getColumnName(cursor, params.get(n));
			buffer.append(RowUtils.quote(connection, columnName)).append("=").append("?");
		}
		return buffer.toString();
	}

	private String buildUpdateSql(ResultCursor cursor, List<Integer> parms, boolean[] truncated) throws Exception {
		StringBuilder buffer = new StringBuilder();
		int columnCount;
		truncated[0] = false;
		buffer.append("UPDATE ").append(connection.quoteIdentifier(cacheSession.getTableName())).append(" SET ");
		boolean first = true;
		List<Integer> cursors = new ArrayList<Integer>();
		columnCount = RowUtils.getColumnCount(cursor);
		for (int n = 0; n < columnCount; n++) {
			if (RowUtils.isPrimaryKey(cacheSession, cursor, n)) {
				cursors.add(n);
			} else {
				if (!first) buffer.append(", ");
				buffer.append(RowUtils.quote(connection, RowUtils.getColumnName(cursor, n))).append(" = ").append("?");
				parms.add(n);
				first = false;
			}
		}
		if (cursors.size() <= 0) {
			throw ErrorFactory2.create("QueryException", "Primary keys are required to update cached rows.");
		}
		if (first) {
			truncated[0] = true;
			buffer.setLength(0);
			buffer.append("SELECT * FROM ").append(connection.quoteIdentifier(cacheSession.getTableName()));
		}
		first = true;
		buffer.append(" WHERE ");
		for (int n = 0; n < cursors.size(); n++) {
			if (!first) buffer.append(" AND ");
			int pos2 = cursors.get(n);
			buffer.append(RowUtils.quote(connection, RowUtils.getColumnName(cursor, pos2))).append(" = ").append("?");
			parms.add(pos2);
			first = false;
		}
		return buffer.toString();
	}

	private String buildInsertSql(ResultCursor cursor, List<Integer> parms) throws Exception {
		int columnCount = RowUtils.getColumnCount(cursor);
		StringBuilder buffer = new StringBuilder();
		connection.flushState();
		buffer.append("INSERT INTO ").append(connection.quoteIdentifier(cacheSession.getTableName())).append(" (");
		for (int n = 0; n < columnCount; n++) {
			if (n > 0) buffer.append(", ");
			buffer.append(RowUtils.quote(connection, RowUtils.getColumnName(cursor, n)));
		}
		buffer.append(") VALUES (");
		for (int n = 0; n < columnCount; n++) {
			if (n > 0) buffer.append(", ");
			buffer.append("?");
			parms.add(n);
		}
		buffer.append(")");
		return buffer.toString();
	}

	private String buildDeleteSql(ResultCursor cursor, List<Integer> parms) throws Exception {
		int columnCount = RowUtils.getColumnCount(cursor);
		StringBuilder buffer = new StringBuilder();
		connection.flushState();
		buffer.append("DELETE FROM ").append(connection.quoteIdentifier(cacheSession.getTableName())).append(" WHERE ");
		boolean first = true;
		boolean required = true;
		ConnectionOptions options = cacheSession.getOptions();
		// With locking options every column goes into the WHERE clause, not only the keys.
		boolean hasAllFields = (options != null) && (options instanceof LockingOptions);
		for (int n = 0; n < columnCount; n++) {
			if (RowUtils.isPrimaryKey(cacheSession, cursor, n) || hasAllFields) {
				if (!first) buffer.append(" AND ");
				buffer.append(RowUtils.quote(connection, RowUtils.getColumnName(cursor, n))).append(" = ").append("?");
				parms.add(n);
				required = false;
				first = false;
			}
		}
		if (required) {
			throw ErrorFactory2.create("QueryException", "Primary keys are required to update cached rows.");
		}
		return buffer.toString();
	}
}
