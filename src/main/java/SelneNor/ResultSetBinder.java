package SelneNor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * This class models a tabular result set that must mirror the schema of the data persisted in the
 * cache.  It basically translates a ResultSet into a collection of SqlParameter objects, ordered
 * in the same order as the cache.
 */
public class ResultSetBinder {
	private ArrayList<Column> columns;
	private CacheSession session;
	private boolean truncate;
	private ResultCursor rowSource;
	private ResultSet resultSet;
	private boolean schemaFound = false;
	private ArrayList<SqlParameter> values;
	private String tableName;

	// Columns whose input values got truncated, keyed by column name.
	// The idea is to limit to 1 warning per column if multiple rows have to 
	// be truncated.
	private Hashtable<String, Integer> truncatedColumns = null;
	
	/**
	 * Indexed by source column; each entry is the matching schema column index, or -1 when none
	 * matches. Built on the first bind and reused afterwards.
	 */
	private int[] columnMap;

	/**
	 * Constructor method.
	 *
	 * @param session
	 * @param tableName
	 */
    public ResultSetBinder(CacheSession session, String tableName) throws SQLException, QbException3 {
	    this(null, null, session, tableName);
    }

	/**
	 * Constructor method.
	 *
	 * @param rowSource
	 * @param session
	 * @param tableName
	 * @throws SQLException
	 * @throws QbException3
	 */
    public ResultSetBinder(ResultCursor rowSource, CacheSession session, String tableName) throws SQLException, QbException3 {
	    this(null, rowSource, session, tableName);
    }

	/**
	 * Constructor method.
	 *
	 * @param resultSet
	 * @param session
	 * @param tableName
	 */
    public ResultSetBinder(ResultSet resultSet, CacheSession session, String tableName) throws SQLException, QbException3 {
	    this(resultSet, null, session, tableName);
    }
	
	/**
	 * Constructor method.
	 * 
	 * @param resultSet
	 * @param rowSource
	 * @param session
	 * @param tableName
	 */
	public ResultSetBinder(ResultSet resultSet, ResultCursor rowSource, CacheSession session, String tableName) throws SQLException, QbException3{
		// The schema is read immediately; truncation stays off when there is no session.
		if (session != null)
			this.truncate = session.getOptions().isTruncateEnabled();
		this.session = session;
		this.rowSource = rowSource;
		this.resultSet = resultSet;
		this.tableName = tableName;
		this.truncatedColumns = new Hashtable<String, Integer>();
		this.loadSchema();
	}
	
	private void loadSchema() throws SQLException, QbException3 {
		columns = new ArrayList<Column>();
		String dataType = null;
		Exception cause = null;
		values = new ArrayList<SqlParameter>();

		// A null table name is taken from the session, which must then be non-null.
		if (tableName == null)
			tableName = session.getTableName();

		String requestQbXmlVersion = "";

		// The name checked below comes from the session's query, then the result set's query, and
		// only then from the table name.
		if (this.session != null && this.tableName != null){
			if (this.session.getQuery() != null){
				requestQbXmlVersion = this.session.getQuery().getTableName();
			} else if (this.resultSet != null && this.resultSet instanceof AbstractResultSet && ((AbstractResultSet)this.resultSet).getQuery() != null){
				requestQbXmlVersion = ((AbstractResultSet)this.resultSet).getQuery().getTableName();
			} else {
				requestQbXmlVersion = this.tableName;
			}
		}

		if (this.session != null && this.tableName != null){
			boolean isWrapped = this.session.getDatabase().isWrapped();
			if(isWrapped){
				// Wrapping is suspended for the metadata read and resumed in the finally block;
				// errors from resuming are ignored.
				this.session.getDatabase().suspendWrapping();
			}

			this.schemaFound = !requestQbXmlVersion.toLowerCase().equals("sys_tablecolumns"); //cannot fetch schema for SYS_TABLECOLUMNS table

			ResultSet cachedResults = null;
			if(this.schemaFound){

				try {
					if(this.session.getDatabase().getDialect() instanceof OracleDialect || this.session.getDatabase().getDialect().isUpperCaseIdentifiers()) {
                        // The metadata lookup matches the stored identifier, so the name is
                        // upper-cased when the dialect stores identifiers that way.
                        tableName = tableName.toUpperCase();
                    }
					cachedResults = this.session.getDatabase().getMetaData().getColumns(null, null, tableName, null);

					dataType = "";
					while (cachedResults.next()) {
						// Columns 4, 5 and 7 of the JDBC getColumns result are the column name,
						// data type and column size.
						String columnName = cachedResults.getString(4);
						
						// If the column size is not positive, just assume the
						// underlying value can accommodate the size.
						int size = cachedResults.getInt(7);
						if(size <= 0) {
                            size = Integer.MAX_VALUE;
                        }
						Column column = new Column(columnName, cachedResults.getInt(5), size, null);
						columns.add(column);
					}

				} catch (Exception e) {
					cause = e;
					this.schemaFound = false;
				} finally {
					try {
						if(isWrapped){
							this.session.getDatabase().resumeWrapping();
						}
					} catch (Exception e1){
						// eat this exception
					}

					if(cachedResults != null){
						try {cachedResults.close();} catch (Exception e){}
					}
				}
			}
		}

		// Fallback when metadata was skipped or failed; an empty metadata result still counts as
		// found and never reaches here.
		if (!this.schemaFound && this.rowSource != null) {
			try {
				this.columns.clear();
				loadTableColumns();
				// Success here clears the metadata error, so no exception is raised.
				cause = null;
			} catch (Exception e) {
				cause = e;
			}
		}

		String errorMessage = null; 

		if (cause != null) {
			if (dataType != null && !dataType.equals("")) {
				errorMessage = StringUtils2.format("Failed to read schema for table: [{0}]. Source column: [{1}]. Details: {2}", new String[]{ this.tableName, dataType, StringUtils2.getMessage(cause)});
			} else {
				errorMessage = StringUtils2.format("Failed to read schema for table: [{0}]. Details: {1}", new String[]{ this.tableName, StringUtils2.getMessage(cause)});
			}

			// Raised when metadata failed with no row source, or when the row-source fallback
			// failed.
			throw new QbException3("500", errorMessage);
		}
	}
	
	/**
	 * This method returns the tabular data structure into a SqlParameter list.
	 * @return ArrayList
	 */
	public ArrayList<SqlParameter> getResults() {
		// Holds the parameters from the last bind only; each bind clears the list first.
		return values;
	}
	
	/**
	 * This method returns the column at a specified index.
	 * @param index
	 * @return Column
	 */
	public Column getColumn(int index) {
		return columns.get(index);
	}

	/**
	 * This method returns the column with the given name.
	 * @param columnName
	 * @return Column
	 */
	public Column getColumn(String columnName) {
		Column column = null;

		if (this.columns != null) {
			for (Column col : this.columns) {
				// Name lookup ignores case; the first match wins, and null means no match.
				if (columnName.toLowerCase().equals(col.getName().toLowerCase())) {
					column = col; break;
				}
			}
		}

		return column;
	}
	
	/**
	 * This method returns the total number of columns.
	 * @return int
	 */
	public int getColumnCount3() {
		return columns.size();
	}
	
	/**
	 * This method binds the result values from the passed in rowDataSource to the bound target.
	 *
	 * @param rowDataSource
	 * @throws Exception
	 */
	public void bind(ResultCursor rowDataSource) throws Exception {
		bind(rowDataSource, null);
	}
	
	/**
	 * This method binds the result values from one of the passed in datasources
	 * to the bound target.
	 *
	 * @param rowDataSource
	 * @param resultSet
	 * @throws Exception
	 */
	public void bind(ResultCursor rowDataSource, ResultSet resultSet) throws Exception {
		// Does nothing when both sources are null; a row source, when present, is read instead of
		// the result set.
		if (rowDataSource != null || resultSet != null) {
			this.values.clear();
			
			int columnCount = rowDataSource != null ? RowUtils.getColumnCount(rowDataSource) : ResultSetBinder.getColumnCount2(resultSet);
			// The map is built from the first bound source only, so later sources must keep the
			// same column order.
			if (this.columnMap == null) {
				this.columnMap = new int[columnCount];
				Arrays.fill(this.columnMap, -1);
				int i = 0;
				for (Column column : this.columns) {
					// Example: schema [ID, Name] and source [name, id, extra] give the map [1, 0,
					// -1].
					for (int j = 0; j < columnCount; j++) {
						String otherColumnName = rowDataSource == null ? ResultSetBinder.getColumnName2(resultSet, j + 1) : rowDataSource.getColumns()[j].getLabel();
						if (column.getName().toLowerCase().equals(otherColumnName.toLowerCase())) {
							this.columnMap[j] = i; break;
						}
					}
					i++;
				}
			}

			for (int i = 0; i < this.columnMap.length; i++) {
				int columnType = 12;
				// Unmatched source columns get a throwaway column of type 12 with no size limit.
				Column column = this.columnMap[i] == -1 ? new Column(null, 12, Integer.MAX_VALUE, null) : this.columns.get(this.columnMap[i]);
				columnType = column.getType();
				// A later source with fewer columns than the map stops binding early.
				if (i >= columnCount) {
					// Missing data ... may have to default a value.
					break;
				} else {
					Object value = "";

                    try {
                        if (rowDataSource != null) {
	                        value = rowDataSource.getValue(i);
                            if (value instanceof DateFormatter2) {
                                value = new Timestamp(((DateFormatter2)value).getDate().getTime());
                            }
                        }
                    } catch (Exception e) {
                        // A failed read falls back to the raw value and the source's own column
                        // type.
                        value = RowUtils.getRawValue(rowDataSource, i);
                        columnType = RowUtils.getColumnType(rowDataSource, i);
                    }

					Object source = rowDataSource != null ?  value : getValueAt(resultSet, i + 1);

					// Needs a session; the type passed on may be the source's own after a failed
					// read.
					if (this.session.getOptions().isTimezoneConversionEnabled() && source != null && (source instanceof Timestamp)){
						// only Timestamp values are converted
						source = session.getDatabase().getDialect().convertTimestamp(source, columnType);
					}

					column.setValue(source);

					if(isTruncatable(column.getType()) && column.getValue() != null) {
						if(column.getValue().toString().length() > column.getSize()) {
							// With truncation on, the value is cut to the column size and warned
							// about once per column name; otherwise every oversized row logs a
							// warning and keeps its value. Example: size 10 and 15 characters
							// keeps the first 10.
							if (this.truncate) {
								column.setValue(column.getValue().toString().substring(0, column.getSize())); 
								if(!truncatedColumns.containsKey(column.getName())){
									this.session.log("Warning: The size of data for the column '" + column.getName() + "' with size '" + column.getValue().toString().length() + "' is too large for this column and will be truncated.'", 3);
									truncatedColumns.put(column.getName(), column.getValue().toString().length());
								}
							} else {
								this.session.log("Warning: The size of data for the column '" + column.getName() + "' with size '" + column.getValue().toString().length() + "' is too large for this column and may be truncated.'", 3);
							}
						}
					}
					// Parameters follow source column order, not schema order.
					this.values.add(new SqlParameter(column.getType(), column.getValue()));
				}
			}
		}
	}

	private boolean isTruncatable(int dataType) {
		if (dataType == 12
				|| dataType == 16
				|| dataType == -9
				|| dataType == -16
				|| dataType == -1
				|| dataType == -15) {
			return true;
		} else {
			return false;
		}
	}

	private void loadTableColumns() throws Exception {
		ColumnInfo[] columnData = this.rowSource.getColumns();

		// No columns from the row source means the table is treated as missing.
		this.schemaFound = columnData.length > 0;

		if (this.schemaFound) {
			for (int i = 0; i < columnData.length; i++) {
				int size = columnData[i].getSize();
				if(size <= 0) {
                    size = Integer.MAX_VALUE;
                }
				Column column = new Column(columnData[i].getName(), columnData[i].getType(), size, null);
				this.columns.add(column);
			}
		} else {
			throw new QbException3("500", "Unable to find table: [" + tableName + "].");
		}
	}

	/**
	 * This method returns the result set for the given query.
	 *
	 * @param connection
	 * @param queryString
	 * @return ResultSet
	 * @throws SQLException
	 */
	public static ResultSet executeQuery2(Connection connection, String queryString) throws SQLException {
		return connection.prepareStatement(queryString).executeQuery();
	}
	
	/**
	 * This method advances the cursor to the next record.
	 *
	 * @param resultSet
	 * @return boolean
	 * @throws SQLException
	 */
	public static boolean advance(ResultSet resultSet) throws SQLException {
		return resultSet.next();
	}
	
	/**
	 * This method returns all of the column data for the current row of data in the table.
	 * @return Object[]
	 */
	public Object[] getRow(){
		return getRow(-1);
	}
	
	/**
	 * This method returns all of the column data for the current row of data in the table.
	 * @param columnCount
	 * @return Object[]
	 */
	public Object[] getRow(int columnCount){
		int count = 0;
		if(this.columns == null){
			return null;
		}

		// An explicit count larger than the column count leaves the trailing slots null.
		Object[] result = new Object[columnCount == -1 ? this.columns.size() : columnCount];

		// Before any bind the row is in schema order; after one, it is in source order with null
		// for unmatched columns.
		if (this.columnMap == null) {
			for(Column column : this.columns){
				result[count++] = column.getValue();
				if(columnCount != -1 && count >= columnCount){
					break;
				}
			}
		} else {
			result = new Object[columnCount == -1 ? this.columnMap.length : columnCount];
			for (int index : this.columnMap) {
				if (count >= result.length) {
					break;
				}
				Column column = index == -1 ? null : this.columns.get(index);
				result[count++] = column == null ? null : column.getValue();
			}
		}

		return result;
	}

	public static Object getValueAt(ResultSet resultSet, int index) throws SQLException {
		return resultSet.getObject(index);
	}

	public static String getColumnName2(ResultSet resultSet, int index) throws SQLException {
		return resultSet.getMetaData().getColumnName(index);
	}

	public static int getColumnCount2(ResultSet resultSet) throws SQLException {
		return resultSet.getMetaData().getColumnCount();
	}

	public static int getColumnType2(ResultSet resultSet, int index) throws SQLException {
		return resultSet.getMetaData().getColumnType(index);
	}

	public static int getColumnDisplaySize2(ResultSet resultSet, int index) throws SQLException {
		return resultSet.getMetaData().getColumnDisplaySize(index);
	}
	
	/**
	 * This class models a column.
	 */
	public static class Column {
		private String name;
		private int type;
		private int size;
		private Object value;
		
		/**
		 * This method returns the name.
		 * @return String
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * This method sets the name.
		 * @param name
		 */
		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 * This method returns the type.
		 * @return int
		 */
		public int getType() {
			return type;
		}
		
		/**
		 * This method sets the type.
		 * @param type
		 */
		public void setType(int type) {
			this.type = type;
		}
		
		/**
		 * This method returns the size.
		 * @return int
		 */
		public int getSize() {
			return size;
		}
		
		/**
		 * This method sets the size.
		 * @param size
		 */
		public void setSize(int size) {
			this.size = size;
		}
		
		/**
		 * This method returns the value.
		 * @return Object
		 */
		public Object getValue() {
			return value;
		}
		
		/**
		 * This method sets the value.
		 * @param value
		 */
		public void setValue(Object value) {
			this.value = value;
		}
		
		/**
		 * Constructor method.
		 *
         * @param name
         * @param type
         * @param size
         * @param oracleType
		 */
		public Column(String name, int type, int size, Object oracleType) {
			super();
			this.name = name;
			this.type = type;
			this.size = size;
			// The fourth argument becomes the initial value.
			this.value = oracleType;
		}
		
	}
}
