/*
 * Compares the rows of a cache table with the data source and logs each mismatch. checkCache first
 * reads key values, and an optional timestamp column, from the cache through the metadata cache's
 * active database into hashtables keyed by the concatenated key values. It then retargets the same
 * SelectStatement and reads the source through the engine, comparing keys and timestamps. When
 * deleteStale is set, keys of mismatched source rows go to deleteFromCache, which runs one CACHE
 * ... SELECT statement per key, and rows found only in the cache are deleted directly. The active
 * database is opened before the cache read and closed in a finally block.
 */
package SelneNor;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class checks the consistency between the cache and the data
 * source.
 */
public class CacheConsistencyChecker {
	/**
	 * Serves metadata lookups, the cache database, the query engine and logging.
	 */
	private BaseConnection session;
	/**
	 * Holds the same object as session and is used only by log.
	 */
	private BaseConnection logger;


	/**
	 * Creates a new instance of the CacheConsistencyChecker class.
	 */
	public CacheConsistencyChecker(BaseConnection session) {
		this.session = session;
		this.logger = session;
	}

	/**
	 * Check the consistency of a cache table, logging every inconsistency found
	 * and, if requested, removing stale records from the cache.
	 */
	public void checkCache(CacheCheckRequest request) throws Exception {
		log("Executing query: " + request.toString(), 1);

		// When set, a primary key column whose reference reads "table.column" switches the check
		// to parent mode, which compares against that referenced table.
		boolean usingParentId = Config.current.getBoolean(ConnectionProperty.CheckCacheUseParentId);
		Config.current.getBoolean(ConnectionProperty.SupportSQLSelectInto);
		// Candidate timestamp column names from configuration, or null when the setting is empty.
		String[] timeCheckColumnList = parseColumnList(Config.current.getString(ConnectionProperty.ReplicationTimeCheckColumn));
		
		ArrayList keys = new ArrayList();
		SelectStatement select = new SelectStatement(null);
		// With useAlternate the cache rows are read from alternateTable, while column metadata
		// below still comes from tableName.
		if (request.useAlternate) {
			select.setFrom(new TableReference(request.alternateTable));
			select.setFromName(request.alternateTable);
		}
		else {
			select.setFrom(new TableReference(request.tableName));		
			select.setFromName(request.tableName);
		}
		// Takes the first configured name that exists among the columns of
		// request.columnSpec.columnList, or "*" when none matches, which turns timestamp
		// comparison off; with the setting "Modified,Updated" and only Updated present, the result
		// is "Updated".
		String timeCheckColumn = findMatchingColumn(session.getColumns(null, null, request.columnSpec.columnList), timeCheckColumnList);
		int keyIndex =0;
		boolean checkForTimeInconsistencies = (!timeCheckColumn.equals("*"));

		String parentTable = null;
		String parentKey = null;
		String sourceKey = null;
		ArrayList primaryKeys = new ArrayList();
		// Primary key columns are collected in column order into keys (names) and primaryKeys
		// (references); this order fixes how composite keys are concatenated and read back by
		// index.
		for (ColumnInfo column : session.getColumns(null, null, request.tableName)) {
			String tciName = column.getName();
			if (column.isPrimaryKey()) {
				keys.add(tciName);
				keyIndex++;
				primaryKeys.add(new ColumnRef(tciName));

				if (usingParentId) {
					String reference = column.getReference();
					if (!StringUtils2.isNullOrEmpty(reference)) {
						// The reference is split on "." into table and column; if several key
						// columns carry a reference, the last one read wins.
						String[] parsedName = StringUtils2.split(reference, true, ".");
						parentTable = parsedName[0];
						parentKey = parsedName[1];
						sourceKey = tciName;
					}
				}
			}
		}

		ColumnRef parentColumnReference = null;
		
		// Parent mode selects only the referencing key column; otherwise every primary key column
		// is selected, and a table without one is rejected before any query runs.
		if (parentTable != null) {
			parentColumnReference = new ColumnRef(sourceKey);
			CloneableList columns = new CloneableList();
			columns.add(parentColumnReference);
			select.setColumns(columns);
		}
		else {
			if (keys.size() == 0)
				throw new Exception("Table does not have a primary key which is required for CHECKCACHE to continue");
			CloneableList columns = new CloneableList();
			for (int i=0; i<primaryKeys.size(); i++) {
				columns.add(primaryKeys.get(i));
			}
			select.setColumns(columns);
		}

		ArrayList sqlParams = null;
		boolean conversionApplied = session.getBooleanProperty("convertdatetimetogmt", false);
		ArrayList additionalConditions = new ArrayList();
		// The timestamp column is appended after the key columns, so in the source pass it is read
		// at index keys.size().
		if (checkForTimeInconsistencies) {
			CloneableList columns = new CloneableList();
			columns.addAll(select.getColumns());
			columns.add(new ColumnRef(timeCheckColumn));
			select.setColumns(columns);
			
			// The range applies only when both dates are given; they are bound as named values @1
			// and @2 with TIMESTAMP type.
			if (request.startDate != null && request.endDate != null) {
				// both ends of the date range are given
				additionalConditions.add(new NamedValue("@1"));
				additionalConditions.add(new NamedValue("@2"));
				
				BaseTask condition1 = new BaseTask(new ColumnRef(timeCheckColumn), CompareOperator.BIGGER_EQUAL, new NamedReference(((NamedValue)additionalConditions.get(0))));
				BaseTask condition2 = new BaseTask(new ColumnRef(timeCheckColumn), CompareOperator.SMALLER_EQUAL, new NamedReference(((NamedValue)additionalConditions.get(1))));
				select.addCondition(new LogicalExpression2(condition1, ConditionOperator.And, condition2));
				
				sqlParams = new ArrayList();
				Object conv1 = null;
				Object conv2 = null;
				// With convertdatetimetogmt the parameters carry the DateTime values of the
				// request dates; otherwise they carry the request objects themselves.
				if (conversionApplied) {					
					conv1 = request.startDate.getValue().toDateTime();
					conv2 = request.endDate.getValue().toDateTime();
				}
				else {
					conv1 = request.startDate;
					conv2 = request.endDate;
				}				
				sqlParams.add(new TypedParameter("1", conv1));
				((TypedParameter)sqlParams.get(0)).setType(java.sql.Types.TIMESTAMP);
				sqlParams.add(new TypedParameter("2", conv2));
				((TypedParameter)sqlParams.get(1)).setType(java.sql.Types.TIMESTAMP);
			}
		}
		else {
			// Without a matching timestamp column, supplying either date bound is rejected.
			if (request.startDate != null || request.endDate != null)
				throw new Exception("This table does not support a date range for the CHECKCACHE statement.");
				
		}

		Query query = new Query(null, select, StatementType.SELECT);

		try {
			Hashtable cachedRecords = new Hashtable();
	        Hashtable cachedKeys = new Hashtable();
	        session.getMetadataCache().activeDatabase.open();
	        String sql = session.getMetadataCache().activeDatabase.buildSql(query);
	        // Every quoted 'NULL' literal in the generated SQL becomes a ? placeholder before the
	        // statement runs with sqlParams.
	        sql = sql.replace("'NULL'", "?");

			ResultSet rs = session.getMetadataCache().activeDatabase.executeQuery(sql, 0, sqlParams);
			
			while (rs.next()) {
				// Key parts are concatenated with no separator, so key values "1" and "23" give
				// the full key "123".
				String fullKey = "";
				if (parentTable != null) {					
					String key = rs.getString(sourceKey);
					fullKey = key;
					String[] keyParts = new String[1];
					keyParts[0] = key;
					// Parent mode keeps the first row per key; the composite path below overwrites
					// earlier parts for a repeated key.
					if (!cachedKeys.containsKey(fullKey))
						cachedKeys.put(fullKey, keyParts);
				}
				else {
					String[] keyParts = new String[keys.size()];
					for (int j=0; j<keys.size(); j++) {
						String key = rs.getString((String)keys.get(j));
						fullKey += key;
						keyParts[j] = key;
	                }
	                cachedKeys.put(fullKey, keyParts);
				}
								
				// Only the first row per key is kept, storing its parsed timestamp or an empty
				// string when timestamps are not checked.
				if (!cachedRecords.containsKey(fullKey))
					cachedRecords.put(fullKey,(checkForTimeInconsistencies) ? (DateFormatter2.parse(rs.getString(timeCheckColumn))) : "");
			}
			
			// For the engine query the two parameters are replaced by the original request dates
			// under the names @1 and @2; both entries exist because sqlParams is only built when
			// both dates are set.
			if (conversionApplied && sqlParams != null) {
				sqlParams.set(0, new TypedParameter("@1", request.startDate));
				sqlParams.set(1, new TypedParameter("@2", request.endDate));
			}

			boolean inconsistenciesFound = false;
			Hashtable deletedKeys = new Hashtable();
			if (parentTable != null) {
				Hashtable parentKeys = new Hashtable();

				// select the parent key instead of the source key from the parent table
				CloneableList columns = new CloneableList();
				columns.addAll(select.getColumns());
				columns.remove(parentColumnReference);
				select.setColumns(columns);
				ColumnRef newColumnReference = new ColumnRef(parentKey);
				CloneableList newColumns = new CloneableList();
				newColumns.add(newColumnReference);
				newColumns.addAll(select.getColumns());
				select.setColumns(newColumns);
				select.setFromName(parentTable); 
				
				Query keyQuery = new Query(null, select, StatementType.SELECT);
				// Each parent key becomes a parentKeys entry, stored with its parsed timestamp
				// when timestamps are checked.
				ResultCursor cursor = session.getEngine().runQuery(new PreparedQuery(keyQuery, 1), sqlParams,0);
				while (cursor.hasNext()) {
					parentKeys.put(cursor.getValue(0).toString(), (checkForTimeInconsistencies) ? DateFormatter2.parse(cursor.getValue(1).toString()) : null);
				}
				cursor.close();

				// put the source key back in place of the parent key
				columns = new CloneableList();
				// Restores the source key column at the front in place of the parent key column.
				columns.add(new ColumnRef(sourceKey));
				columns.addAll(select.getColumns());
				columns.remove(newColumnReference);
				select.setColumns(columns);
				
				Enumeration parentEnum = parentKeys.keys();
				while (parentEnum.hasMoreElements()) {
					String fullKey = (String)parentEnum.nextElement();
					// A parent key missing from the cache is recorded for re-caching; a timestamp
					// mismatch marks an inconsistency and, with deleteStale, deletes the cache row
					// by sourceKey and records the key.
					boolean insertedOrUpdated = cachedRecords.containsKey(fullKey);
					if (!insertedOrUpdated) {
						String[] keyParts = new String[1];
						keyParts[0] = fullKey;
						deletedKeys.put(fullKey, keyParts);
					}
					else if (checkForTimeInconsistencies) {
						DateFormatter2 cachedTime = (DateFormatter2)cachedRecords.get(fullKey);
						DateFormatter2 parentValue = (DateFormatter2)parentKeys.get(fullKey);
						
						ObjectComparator comparator = cachedTime.getComparator();
						if (comparator.compare(parentValue) != 0) {
							inconsistenciesFound = true;
							if (request.deleteStale) {										
								ArrayList params = new ArrayList();
								params.add(new TypedParameter("p1", fullKey));
								String tableName = request.tableName;
								if (request.useAlternate)
									tableName = request.alternateTable;
								session.getMetadataCache().activeDatabase.executeUpdate("DELETE FROM " + tableName + " WHERE " + sourceKey + "=?", params);
								deletedKeys.put(fullKey, new String[] {fullKey});
							}
						}
					}
				}
				
				if (request.deleteStale) {
					if (deletedKeys.size() > 0) {
						ArrayList keyList = new ArrayList();
						// Recorded keys hold one part each, so the single key name sourceKey
						// yields a "sourceKey=?" condition.
						keyList.add(sourceKey);			
						deleteFromCache(request, keyList, deletedKeys);
					}
				}
			}
			else {
				//--- need to re-assign from to the original selection.
				select.setFrom(new TableReference(request.tableName));		
				// The source is always read from tableName, even when the cache pass used
				// alternateTable, and the named range values are added to the select outputs.
				select.setFromName(request.tableName);
				for (int i=0; i<additionalConditions.size(); i++) {
					((CloneableList)select.getOutputs()).add(additionalConditions.get(i));
				}
								
				query = new Query(null, select, StatementType.SELECT);				
				ResultCursor cursor = session.getEngine().runQuery(new PreparedQuery(query, 1), sqlParams,0);

				// Number of key columns; the key values are read from cursor indices 0 to
				// iterator-1.
				int iterator = keys.size();
				while(cursor.hasNext()) {
					String fullKey = "";
					String[] keyParts = new String[iterator];
					for (int i=0; i<iterator; i++) {
						String key = cursor.getValue(i).toString();
						fullKey += key;
						keyParts[i] = key;
					}
					
					DateFormatter2 sourceDate = (checkForTimeInconsistencies) ? (DateFormatter2.parse(cursor.getValue(iterator).toString())) : null;
					boolean isCached = cachedRecords.containsKey(fullKey);
					// A source row counts as inconsistent when its key is absent from the cache or
					// its timestamp differs from the cached one.
					if (!isCached || (checkForTimeInconsistencies && sourceDate.getComparator().compare((DateFormatter2)cachedRecords.get(fullKey)) != 0)) {
						inconsistenciesFound = true;
						session.log("Record from source with "+keys+" '"+fullKey+"' does not exist in the cache.", 1);						
						if (request.deleteStale) {							
							deletedKeys.put(fullKey, keyParts);
							// Keys are flushed in batches: once 100 are recorded they are passed
							// to deleteFromCache and the map is cleared.
							if (deletedKeys.size() > 99) {
								deleteFromCache(request, keys, deletedKeys);
								deletedKeys.clear();
							}
						}
					}
					
					//remove the key
					if (isCached)
						cachedRecords.remove(fullKey);
				}
				
				// Flushes the keys left over after the last full batch of 100.
				if (deletedKeys.size() > 0) {
					deleteFromCache(request, keys, deletedKeys);				
				}				
				
				// Matched keys were removed during the source pass, so the remaining entries are
				// cache-only rows; with keys Id,Line and values 7 and 2 the log reads "Id,Line
				// '7,2'".
				Enumeration cachedEnum = cachedRecords.keys();
				while (cachedEnum.hasMoreElements()) {
					inconsistenciesFound = true;
					String fullKey = (String)cachedEnum.nextElement();
					String keyNames = "";
					String keyValues = "";
					for (int i=0; i<keys.size(); i++) {
						if (keyNames.length() > 0) {
							keyNames += ",";
							keyValues += ",";
						}
						keyNames += (String)keys.get(i);
						keyValues += ((String[])cachedKeys.get(fullKey))[i];
	                }
					session.log("Record from cache with "+keyNames+" '"+keyValues+"' does not exist in the data source.", 1);
					if (request.deleteStale) {						
						ArrayList params = new ArrayList();
						StringBuilder deleteSql = new StringBuilder();
						// Builds "k0=? AND k1=?" over the key names with parameters p0, p1 in the
						// same order, then prefixes the DELETE clause on the cache table.
						for (int i=0; i<keys.size(); i++) {
							params.add(new TypedParameter("p"+i, ((String[])cachedKeys.get(fullKey))[i]));
							if (deleteSql.length() > 0)
								deleteSql.append(" AND ");
							deleteSql.append((String)keys.get(i));
							deleteSql.append("=?");
						}
						String tableName = request.tableName;
						if (request.useAlternate)
							tableName = request.alternateTable;
						deleteSql.insert(0, "DELETE FROM " + tableName + " WHERE ");
						session.getMetadataCache().activeDatabase.executeUpdate(deleteSql.toString(), params);
					} 
				}
			}
			
			if (!inconsistenciesFound)
				session.log("No inconsistencies found.  Database is in-sync.", 1);

			session.log("CheckCache complete.", 1);
		}
		finally {
			// Runs even when a query or update fails, closing the database opened before the cache
			// read.
			session.getMetadataCache().activeDatabase.close();
		}
	}
	
	/**
	 * Issues one CACHE statement per recorded key, filling the cache table from request.tableName;
	 * with keys Id,Line and parts 1,2 the text is "CACHE t SELECT * FROM src WHERE Id=? AND
	 * Line=?" with parameters "1" and "2". Each key's parts array must have one entry per key
	 * name.
	 */
	private void deleteFromCache(CacheCheckRequest request, ArrayList<String> keys, Hashtable<String, String[]> deletedKeys) throws Exception {
		String tableName = request.tableName; 
		if (request.useAlternate)
			tableName = request.alternateTable;
		
		ArrayList params = new ArrayList();
		Enumeration deleteEnum = deletedKeys.keys();
		while (deleteEnum.hasMoreElements()) {
			String fullKey = (String)deleteEnum.nextElement();
			// The parameter list is reused across keys and cleared before each statement.
			params.clear();
			StringBuilder sql = new StringBuilder();
			for (int j=0; j<keys.size(); j++) {
				params.add(new TypedParameter((j+1)+"", deletedKeys.get(fullKey)[j]));
				if (sql.length() > 0)
					sql.append(" AND ");
				sql.append(keys.get(j));
				sql.append("=?");
			}
			sql.insert(0, "CACHE " + tableName + " SELECT * FROM " + request.tableName + " WHERE ");
			log("Executing query: " + sql, 1);
			QueryBuilder qb = new QueryBuilder();
			qb.prepare(session, 1, sql.toString()).execute(params);
		}		
	}
	
	/**
	 * Returns null for a null or empty setting, a split array when it contains commas, and
	 * otherwise a single-element array.
	 */
	private String[] parseColumnList(String timeCheckColumn) {
		if (StringUtils2.isNullOrEmpty(timeCheckColumn))
			return null;
		if (timeCheckColumn.contains(","))
			return StringUtils2.split(timeCheckColumn, true, ',');
		return new String[] {timeCheckColumn};
	}
	
	/**
	 * Configured names are tried in list order, and the first one that exists among the columns
	 * ends both loops; a null list yields "*".
	 */
	private String findMatchingColumn(ColumnInfo[] columns, String[] timeCheckColumnList) throws QbException3 {
		String timeCheckColumn = "*";
		if (timeCheckColumnList != null) {
			for (String column : timeCheckColumnList) {
				for (ColumnInfo tci : columns)
					if (column.equals(tci.getName())) {
						timeCheckColumn = column;
						break;				
					}
				if (!timeCheckColumn.equals("*"))
					break;
			}
		}
		return timeCheckColumn;
	}

	
	/**
	 * Forwards to the logger connection at the given level.
	 */
	public void log(String text, int level) {
		logger.log(text, level);
	}
	
}
