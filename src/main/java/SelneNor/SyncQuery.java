/*
 * Collects a target table, a source table, a query kind and a de-duplicated column list, then
 * turns them into one SQL statement with bracket-quoted names. Parameters and the row count are
 * only stored and counted; buildQuery uses neither.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class SyncQuery {
	public static final int QUERY_INSERT = 1;
	public static final int QUERY_UPDATE = 2;
	public static final int QUERY_DELETE = 3;

	private String targetTable;
	private String sourceTable;
	private int queryType;
	/**
	 * Keyed by upper-cased name so addColumn drops a name already added in another casing;
	 * columnNames keeps first-seen order and spelling.
	 */
	private Hashtable<String, String> columnsByUpperName = new Hashtable<>();
	private List<String> columnNames = new ArrayList<>();
	private int rowCount = 0;
	private List<TypedParameter> parameters = new ArrayList<>();
	
	public SyncQuery(String targetTable, String sourceTable, int queryType) {
		this.targetTable = targetTable;
		this.sourceTable = sourceTable;
		this.queryType = queryType;
	}
	
	public void addParameter(TypedParameter parameter)
	{
		parameters.add(parameter);
	}
	
	public String getSourceTableUpper() {
		return sourceTable.toUpperCase();
	}
	
	public String getTargetTable() {
		return targetTable;
	}
	
	public String getSourceTable() {
		return sourceTable;
	}
	
	public int getQueryType() {
		return queryType;
	}	
	
	/**
	 * Example: adding "Id" and then "ID" keeps only "Id".
	 */
	public void addColumn(String column) {
		String c = column.toUpperCase();
		if(!columnsByUpperName.containsKey(c)) {
			columnsByUpperName.put(c, column);
			columnNames.add(column);
		}
	}
	
	public void incrementRowCount() {
		rowCount++;
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	/**
	 * The same bracketed, comma-separated column list fills both halves of the statement. With
	 * columns Id and Name, an insert from S into T gives "INSERT INTO [T] ([Id], [Name]) SELECT
	 * [Id], [Name] FROM [S]".
	 */
	public String buildQuery() throws Exception {
		StringBuilder columns = new StringBuilder();
		for(int i = 0; i < columnNames.size(); i++) {
			if(columns.length() > 0)
				columns.append(", ");
			columns.append("[").append(columnNames.get(i)).append("]");
		}
			
		if(queryType == QUERY_INSERT) {
			StringBuilder query = new StringBuilder();
			query.append("INSERT INTO [").append(targetTable).append("] (").append(columns.toString()).append(") ");
			query.append("SELECT ").append(columns.toString()).append(" FROM [").append(sourceTable).append("]");
			return query.toString();
		}
		else if(queryType == QUERY_UPDATE) {
			StringBuilder query = new StringBuilder();
			query.append("UPDATE [").append(targetTable).append("] (").append(columns.toString()).append(") ");
			query.append("SELECT ").append(columns.toString()).append(" FROM [").append(sourceTable).append("]");
			return query.toString();
		}
		else if(queryType == QUERY_DELETE) {
			StringBuilder query = new StringBuilder();
			query.append("DELETE FROM [").append(targetTable).append("] ");
			query.append("WHERE EXISTS SELECT ").append(columns.toString()).append(" FROM [").append(sourceTable).append("]");
			return query.toString();
		}
				
		// A queryType other than the three constants ends here, with the target table in the
		// message.
		throw new Exception(ErrorFactory2.format("Invalid query [{0}].", new Object[]{targetTable}));
	}
	
	public TypedParameter[] getParameters()
	{
		// Returns a new array on each call, so changes to it do not reach the stored list.
		return parameters.toArray(new TypedParameter[parameters.size()]);
	}
}
