/*
 * Copies a source table into a cache table by building CACHE statements and running each through a
 * freshly built query. The constructor fixes the table names, the time-check column, a window
 * length in minutes and the select list. replicate then alters the cache schema, picks a start
 * time from the sync status table, a configured start date or a minimum over the source, and runs
 * queryRange, or countSchemaRows on ODBC dialects, once per time window while logResult records
 * progress. selectColumns is shared state read by queryRange, alterCacheSchema and
 * checkPrimaryKeysSelected, and countSchemaRows rebuilds it.
 */
package SelneNor;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TableReplicator {
    protected Query request;
    protected BaseConnection session;
    protected CacheSession connection;
    protected DataQuery query;
    protected String cacheTable;
    protected String sourceTable;
    /**
     * Column that bounds each time window, or "*" when getTimeCheckColumn found none; with "*"
     * replicate skips all time-based steps and runs one unbounded query.
     */
    protected String timeColumn;
    /**
     * SQL function name wrapped around the time column in getMinDate; when blank, replicate never
     * asks the source for a minimum.
     */
    protected String minFunction;
    /**
     * When true and the table is not schema-only, incremental runs of replicate count deletions
     * through countDeleted.
     */
    protected boolean deleteTracking = false;
    /**
     * Window length in minutes, the configured delete age times deleteAgeUnitMinutes; zero makes
     * getNextBoundary return null, so replicate runs a single open-ended range.
     */
    protected int deleteAgeValue = 0;
    protected int deleteAgeUnitMinutes = 0;
    /**
     * Comma-separated select list shared by queryRange, alterCacheSchema and
     * checkPrimaryKeysSelected; countSchemaRows replaces it for each chunk it queries.
     */
    protected StringBuilder selectColumns;
    protected boolean schemaOnly = false;

    /**
     * Source table names, matched with case, for which countDeleted returns 0 without querying.
     */
    ArrayList<String> skipDeleteTables = new ArrayList<String>();
    /**
     * Filled by replicate from the pseudo columns marked as primary key; repeated calls keep
     * appending to it.
     */
    ArrayList<String> primaryKeys = new ArrayList<String>();
    
    /**
     * Set by replicate and applied by executeQuery to every FilterableQuery it builds.
     */
    private String replicationFilter = null;

        /**
         * Letters removed from column names by appendColumn when vowels are not kept; both cases
         * are listed and y counts as a vowel.
         */
        private static final String[] VOWELS = new String[]{"a","e","i","o","u","y","A","E","I","O","U","Y"};

    /**
     * Reads every per-table setting once; the cache connection made here is opened and closed
     * again inside countRows and getLastModified.
     */
    TableReplicator(BaseConnection conSession, DataQuery stmt, Query query) throws Exception {
        this.session = conSession;
        this.query = stmt;

        DataCache metaCache = conSession.getMetadataCache();
        this.request = query;

        this.connection = metaCache.createConnection();
        this.connection.owner = conSession;

        // Without a from item the query's own name serves as both source and cache table.
        this.sourceTable = query.getQueryInfo().getFromItem() == null ? query.getQueryInfo().getName() : query.getQueryInfo().getFromItem().getName();
        this.cacheTable = query.getQueryInfo().getName();

        this.timeColumn = getTimeCheckColumn(conSession, this.sourceTable);
        // Schema-only holds if either the query or the cache settings ask for it.
        this.schemaOnly = this.request.getQueryInfo().isSchemaOnly() || metaCache.getCacheSettings().isSchemaOnly();
        this.deleteTracking = Config.INSTANCE.getBoolean(ConnectionProperty.ReplicationSupportDeleted, false);

        // The skip list is only loaded when delete tracking is on and the table is not
        // schema-only; otherwise it stays empty and countDeleted never matches it.
        if(this.deleteTracking && !this.schemaOnly) {
            String skipFilter = Config.INSTANCE.getString(ConnectionProperty.ReplicationSkipGetDeleted);

            if (!StringUtils2.isBlank(skipFilter)) {
                String[] tableNames = StringUtils2.splitOn(skipFilter, ',');

                for (String table : tableNames) {
                    this.skipDeleteTables.add(table);
                }
            }
        }

        this.minFunction = Config.INSTANCE.getString(ConnectionProperty.ReplicationMinFunction, (String)null);

        // The lowercased unit is tested by prefix; the prefixes never overlap, so "minutes" gives
        // 1, "months" gives 43200 and "hours" gives 60, while an unmatched unit leaves 0.
        String timeUnit = metaCache.getCacheSettings().getTimeUnit().toLowerCase();
        if (timeUnit.startsWith("min")) {
            this.deleteAgeUnitMinutes = 1;
        }

        if (timeUnit.startsWith("h")) {
            this.deleteAgeUnitMinutes = 60;
        }

        if (timeUnit.startsWith("d")) {
            this.deleteAgeUnitMinutes = 1440;
        }

        if (timeUnit.startsWith("w")) {
            this.deleteAgeUnitMinutes = 10080;
        }

        if (timeUnit.startsWith("mon")) {
            this.deleteAgeUnitMinutes = 43200;
        }

        if (timeUnit.startsWith("y")) {
            this.deleteAgeUnitMinutes = 525600;
        }

        // Example: delete age 2 with unit "hours" gives 2 * 60 = 120 minutes; with an unmatched
        // unit the product is 0 and windowing is off.
        this.deleteAgeValue = metaCache.getCacheSettings().getDeleteAge();
        this.deleteAgeValue *= this.deleteAgeUnitMinutes;

        this.selectColumns = new StringBuilder();
        // noLimit means column names are used unchanged: vowels kept and no length limit, so no
        // aliases are generated.
        boolean noLimit = metaCache.getCacheSettings().isKeepVowels() && metaCache.getCacheSettings().getMaxNameLength() == -1;

        // This branch runs when there is no from item or the field list for the table reference is
        // not empty; the pseudo-column path below is taken only with no from item, an empty field
        // list and noLimit.
        if (query.getQueryInfo().getFromItem() == null || query.getQueryInfo().getFieldValues(query.getTableRef().getName()).size() != 0) {

            if (!noLimit || query.getQueryInfo().getFieldValues(query.getTableRef().getName()).size() != 0) {
                ColumnInfo[] tableColumns = conSession.getColumns(null, null, this.sourceTable);

                List<String> excludedColumns = new ArrayList<>();
                // Every table column whose name is absent from the field list, compared
                // case-insensitively, ends up in the select list; e.g. columns Id, Name, Price
                // with fields [name] give Id and Price.
                for (ColumnInfo column : tableColumns) {
                    boolean existsSelected = false;
                    Vector<String> fields = query.getQueryInfo().getFieldValues(query.getTableRef().getName());
                    for (int index = 0; index < fields.size(); index++) {
                        String scopeName = fields.get(index);
                        if (column.getName().toLowerCase().equals(scopeName.toLowerCase())) {
                            existsSelected = true;
                        }
                    }

                    if (existsSelected) {
                        continue;
                    }

                    excludedColumns.add(column.getName());
                }

                // appendColumn inserts its own commas and may add a shortened alias per column.
                if (!noLimit) {
                    for (String selectedColumn : excludedColumns) {
                        appendColumn(this.selectColumns, selectedColumn, metaCache.getCacheSettings().getMaxNameLength(), metaCache.getCacheSettings().isKeepVowels());
                    }
                } else {
                    for (String nextcolumn : excludedColumns) {
                        // The comma is placed by comparing indexOf with the last position, so
                        // names are joined without a trailing comma.
                        this.selectColumns.append(RowUtils.quoteName(connection.getSession(), nextcolumn)).append(excludedColumns.indexOf(nextcolumn) != excludedColumns.size() - 1 ? "," : "");
                    }
                }
            } else {
                // All pseudo columns of the source are quoted and joined with commas.
                Iterator columnIterator = conSession.getPseudoColumns(null, null, this.sourceTable).getColumns().iterator();
                while(true) {
                    if (!columnIterator.hasNext()) {
                        break;
                    }

                    ColumnInfo columnInfo = (ColumnInfo)columnIterator.next();
                    if (this.selectColumns.length() > 0) {
                        this.selectColumns.append(",");
                    }

                    this.selectColumns.append(RowUtils.quoteName(this.connection.getSession(), columnInfo.getName()));
                }
            }
        } else if (!noLimit)        {
            // With a from item and an empty field list, the query's own select items are rewritten
            // with vowel stripping and truncation against the source columns.
            appendSelectListWithColumns(query.getQueryInfo().getFromItem(), this.selectColumns, SqlQuoter.DEFAULT, conSession.getColumns(conSession.getCatalog(), conSession.getSchema(), this.sourceTable), metaCache.getCacheSettings().getMaxNameLength(), metaCache.getCacheSettings().isKeepVowels());
    }
        else        {
            // With noLimit the query's select items are copied as written, quoted but not renamed.
            appendSelectList(query.getQueryInfo().getFromItem(), this.selectColumns, SqlQuoter.DEFAULT);
}
}

    /**
     * Builds a new query from the text for each call; autoCreate is passed to the metadata cache
     * as its bypass flag, and result caching is switched off so the statement runs against the
     * source.
     */
    private ResultCursor executeQuery(List<TypedParameter> parameters, String queryText, boolean autoCreate) throws Exception {
        ResultCursor result = null;
        DataQuery query = (new QueryBuilder()).build(this.session, 1, queryText);
        
        if (!StringUtils2.isBlank(replicationFilter) && query instanceof FilterableQuery)
            ((FilterableQuery)query).setFilter(replicationFilter);
        
        query.getConnection().getMetadataCache().setBypassCache(autoCreate);
        if (query instanceof CachedQuery) {
        	((CachedQuery)query).setCacheEnabled(false);
        }
        result = query.execute(parameters);
        return result;
    }

    /**
     * Checked by replicate before alterCacheSchema runs, so it reports whether the table existed
     * before this run.
     */
    public boolean tableExists() {
        return this.connection.hasCacheTable(this.cacheTable);
    }

    /**
     * Returns 0 when the query fails; the error is logged at level 0 and not rethrown.
     */
    public int countRows() throws Exception {
        ResultSet result = null;
        int ret = 0;
        StringBuffer message = new StringBuffer();

        long start = System.currentTimeMillis();

        try {
            this.connection.open();
            // Counts non-null time values in the cache table; with timeColumn "*" this becomes
            // COUNT(*), a plain row count.
            String sql = connection.getSession().getDialect().renderSql(Query.create("SELECT COUNT(" + this.timeColumn + ") AS Count FROM [" + this.cacheTable + "]"));
            message.append("Executed cache query: " + sql);

            result = this.connection.executeQuery(sql, 0, null, 3);

            while (result.next()) {
                if (!result.wasNull()) {
                    ret = result.getInt("Count");
                }
            }
        } catch (Exception e) {
            message.append("Error: " + StringUtils2.messageOf(e));
            this.session.log(message.toString(), 0);
        } finally {
            // The connection is closed before the result set, and failures in either close are
            // ignored.
            try {
                this.connection.close();
            } catch (Exception ignored) {
                ;
            }

            try {
                if (result != null) {
                    result.close();
                }
            } catch (Exception ignored) {
                ;
            }

        }

        long end = System.currentTimeMillis();
        message.append(" Success: ");
        message.append("(").append(end - start).append(" ms)");
        this.session.log(message.toString(), 1);
        return ret;
    }

    /**
     * Returns null when there is no time column; otherwise the start of the next incremental
     * range, taken from the sync status table or, failing that, from the cache table itself.
     */
    public DateFormatter2 getLastModified() throws Exception {
        if (this.timeColumn.equalsIgnoreCase("*")) {
            return null;
        } else {
            ResultSet result = null;
            DateFormatter2 ret = null;
            StringBuffer message = new StringBuffer();
            long start = System.currentTimeMillis();

            try {
                this.connection.open();
                DatabaseDialect dialect = this.connection.getSession().getDialect();

                // Single quotes in the table name are doubled so the literal stays inside its
                // quotes.
                String sql = dialect.renderSql(Query.create("SELECT LastModTime AS Max FROM CDATA_SYNC_STATUS WHERE TableName='" + this.cacheTable.replace("'", "''") + "'"));
                message.append(Messages.format("Executing cache query: [{0}]", new Object[]{sql}));

                try {
                    result = this.connection.executeQuery(sql, 0, null, 3);

                    while (result.next()) {
                        result.getObject("Max");
                        if (!result.wasNull()) {
                            ret = new DateFormatter2(result.getDate("Max"));
                        }
                    }
                } catch (Exception e) {
                    message.append(" ").append(Messages.format("Error: {0}", new Object[]{StringUtils2.messageOf(e)}));
                    this.session.log(message.toString(), 0);
                }

                // Fallback: the largest time value already in the cache table, parsed from its
                // string form.
                if (ret == null) {
                    sql = dialect.renderSql(Query.create("SELECT MAX(" + RowUtils.quoteName(this.connection.getSession(), this.timeColumn) + ") AS Max FROM [" + this.cacheTable + "]"));
                    message.append(" ").append(Messages.format("Executed cache query: [{0}]", new Object[]{sql}));
                    result = this.connection.executeQuery(sql, 0, null, 3);

                    while (result.next()) {
                        Object maxVal = result.getObject("Max");
                        if (!result.wasNull()) {
                            ret = DateFormatter2.parse(StringUtils2.stringOf(maxVal));
                        }
                    }
                }
            } catch (Exception e) {
                if (message.length() > 0) {
                    message.append(" ");
                }

                message.append(Messages.format("Error: {0}", new Object[]{StringUtils2.messageOf(e)}));
                this.session.log(message.toString(), 0);
            } finally {
                try {
                    this.connection.close();
                } catch (Exception ignored) {
                    ;
                }

                try {
                    if (result != null) {
                        result.close();
                    }
                } catch (Exception ignored) {
                    ;
                }

            }

            long end = System.currentTimeMillis();
            message.append(" ").append(Messages.format("Success: ({0} ms).", new Object[]{end - start}));
            this.session.log(message.toString(), 1);
            // The result is moved back five minutes; e.g. a last time of 10:00 yields 09:55, so
            // the next range overlaps the previous one.
            if (ret != null) {
                ret.addMinutes(-5);
            }

            return ret;
        }
    }

    /**
     * Returns null when there is no time column, when the query does not give exactly one row, or
     * when anything fails, including parsing the value.
     */
    public DateFormatter2 getMinDate() throws Exception {
        if (this.timeColumn.equalsIgnoreCase("*")) {
            return null;
        } else {
            // Runs against the source table, not the cache, with bypass off.
            String queryText = "SELECT " + this.minFunction + "(" + this.timeColumn + ") AS Min FROM [" + this.sourceTable + "]";
            ResultCursor result = null;

            noResult: {
                DateFormatter2 minDate;

                try {
                    result = this.executeQuery((List)null, queryText, false);
                    // rowCount must be exactly 1 and a row must be readable, otherwise control
                    // leaves the labelled block and null is returned.
                    if (result.rowCount() != 1 || !result.next()) {
                        break noResult;
                    }

                    minDate = DateFormatter2.parse(result.getValue(0) + "");
                } catch (Exception e) {
                    break noResult;
                } finally {
                    if (result != null) {
                        try {
                            result.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

                }

                return minDate;
            }

            return null;
        }
    }

    /**
     * Returns 0 without querying for a skipped table, a null time or an empty cache; otherwise the
     * number of rows reported deleted by a GETDELETED statement.
     */
    public int countDeleted(DateFormatter2 time) throws Exception {
        if (this.skipDeleteTables.size() > 0 && this.skipDeleteTables.contains(this.sourceTable)) {
            return 0;
        } else if (time == null) {
            return 0;
        } else if (this.countRows() <= 0) {
            return 0;
        } else {
            // The lower bound is clamped to at most 28 days back: a time 60 days ago becomes now
            // minus 28 days, while one 3 days ago is used as is.
            DateFormatter2 timeAdj = new DateFormatter2(time.getDate());
            DateFormatter2 minTime = DateFormatter2.now();
            minTime.addDays(dateOffsetDays);
            if (timeAdj.compareTo(minTime) < 0) {
                timeAdj = minTime;
            }

            // The time column is compared as written, not quoted, against the string form of the
            // clamped date.
            String queryText = "CACHE [" + this.cacheTable + "] GETDELETED FROM [" + this.sourceTable + "] WHERE " + this.timeColumn + " >= '" + timeAdj.toString() + "'";
            ResultCursor result = null;
            int deleted = 0;

            try {
                result = this.executeQuery((List)null, queryText, false);
                deleted = result.getUpdateCount();
            } catch (Exception e) {
                if (!StringUtils2.booleanOf(this.session.getProperty("ReplicateIgnoreDeletedErrors"), false)) {
                    throw e;
                }

                this.session.log(Messages.format("Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored."), 1);
            } finally {
                if (result != null) {
                    try {
                        result.close();
                    } catch (Exception ignored) {
                        ;
                    }
                }
            }

            return deleted;
        }
    }

        /**
         * Replicates wide tables in column chunks: each chunk selects the primary keys plus up to
         * about 126 other columns, and queryRange runs once per chunk with autoCreate forced to
         * true; the autoCreate parameter only affects the first schema-only statement.
         */
        public int countSchemaRows(DateFormatter2 from, DateFormatter2 to, boolean strict, boolean autoCreate) throws Exception     {
        // Creates the cache table's schema first so each later chunk can fill its own columns.
        this.executeQuery(null, "CACHE [" + this.cacheTable + "] SCHEMA ONLY  SELECT * FROM [" + this.sourceTable + "]", autoCreate);
            int c = 126;
        int ret = 0;
        String stuff = "";
        int keyCount = 0;
        
        ColumnInfo[] cols = this.session.getColumns(null, null, this.sourceTable);
        ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        
        // Primary keys are quoted into a separate key list, and every column, key or not, is first
        // copied into columns.
        for (int i = 0; i < cols.length; i++)
        {
            if (cols[i].isPrimaryKey())
            {
        if (stuff.length() > 0)
                    stuff = stuff + ",";
        stuff = stuff + RowUtils.quoteName(this.connection.getSession(), cols[i].getName());
        keyCount++;
        }
            columns.add(cols[i]);
            }
        
        // Without a key the chunks could not be joined back, so tables with more than 126 columns
        // and no key are rejected.
        if (keyCount == 0 && cols.length > c)
            throw new Exception("This table cannot be replicated");
        
        // Removes keys in place; the index only advances when nothing was removed, so adjacent
        // keys are not skipped.
        for (int i = 0; i < columns.size();)
        {
            if (columns.get(i).isPrimaryKey())
                columns.remove(i);
            else
                i++;
        }

        ArrayList<String> identifiers = new ArrayList<String>();
        StringBuilder selectAll = new StringBuilder();
                
        for (int i = 0; i < columns.size(); i++)
        {
            if (selectAll.length() > 0)
                selectAll.append(",");
            selectAll.append(RowUtils.quoteName(this.connection.getSession(), columns.get(i).getName()));
            // Trace with one key: the divisor is 125, so the first flush happens at i = 125 and
            // holds columns 0 to 125, the next at i = 250 holding 126 to 250; the last column
            // always flushes what remains.
            if (i % (c - keyCount) == 0 && i != 0 || i == columns.size()-1)
            {
                identifiers.add(selectAll.toString());
                selectAll.setLength(0);
            }        
        }
        
        // support for 0 column lists
        if(columns.size() == 0)
                	identifiers.add("");
                
        for (String identifier : identifiers)
            {
            selectColumns = new StringBuilder();
            selectColumns.append(stuff);
            if (selectColumns.length() > 0 && identifier.length() > 0)
                selectColumns.append(",");
            selectColumns.append(identifier);
            // ret is overwritten each pass, so only the final chunk's row count is returned.
            ret = queryRange(from, to, strict, true);        
        }
        
        return ret;
        }
    
    /**
     * Builds and runs one CACHE statement for the window; returns the update count reported by the
     * query.
     */
    public int queryRange(DateFormatter2 from, DateFormatter2 to, boolean strict, boolean autoCreate) throws Exception {
        int ret = -1;

        String queryText = "CACHE";
        if (this.connection.getCacheOptions().isTemp()) {
            queryText += " TEMP";
        }

        queryText = queryText + " [" + this.cacheTable + "]";
        queryText = queryText + " SELECT " + this.selectColumns;
        queryText = queryText + " FROM [" + this.sourceTable + "]";
        
        // Example: from 10:00, to 11:00, strict false gives WHERE time > '10:00' AND time <=
        // '11:00'; strict makes the lower bound inclusive, and a null bound is left out.
        if (from != null || to != null) {
            queryText = queryText + " WHERE ";
            if (from != null) {
                if (strict) {
                    queryText += this.connection.getSession().getDialect().quote(this.timeColumn) + " >= '" + from.toString() + "'";
                } else {
                    queryText += this.connection.getSession().getDialect().quote(this.timeColumn) + " > '" + from.toString() + "'";
                }
            }

            if (from != null && to != null) {
                queryText = queryText + " AND ";
            }

            if (to != null) {
                queryText += this.connection.getSession().getDialect().quote(this.timeColumn) + " <= '" + to.toString() + "'";
            }
        }

        // The result is closed in finally even if reading the update count fails.
        ResultCursor result = this.executeQuery((List)null, queryText, autoCreate);

        try {
            ret = result.getUpdateCount();
        } finally {
            result.close();
        }

        return ret;
    }

    /**
     * Applies the current select list to the cache table's schema without copying rows, dropping
     * or truncating the table when the cache options ask for it.
     */
    private void alterCacheSchema() throws Exception {
        String queryText = "CACHE [" + this.cacheTable + "]";
        queryText += " ALTER SCHEMA";
        queryText += " SCHEMA ONLY";
        if (this.connection.getCacheOptions().isDropExisting()) {
            queryText += " DROP EXISTING";
        }

        if (this.connection.getCacheOptions().isTruncate()) {
            queryText += " WITH TRUNCATE";
        }

        queryText += " SELECT " + this.selectColumns;
        queryText += " FROM [" + this.sourceTable + "]";
        this.executeQuery((List)null, queryText, false);
    }
        /**
         * Runs a full or incremental replication and returns the total rows inserted or updated;
         * the filter, if any, is marked active in ConnectionRegistry for the duration and cleared
         * in finally.
         */
        public ResultCursor replicate(String filter) throws Exception {
        replicationFilter = filter;
        DateFormatter2 start = DateFormatter2.now();
        DateFormatter2 prev = null;
        try {
            this.session.log(Messages.format("Executed query: [{0}].", new Object[]{this.request.getSqlText()}), 2);
            DateFormatter2 lastRun = null;
            DateFormatter2 nextRun = null;
            // Must be read before alterCacheSchema, which can create the table and make every run
            // look incremental.
            boolean shouldincr = this.tableExists();
            boolean strict = false;
            int deletedRowCount = 0;
            this.alterCacheSchema();
            
            // Dropping or truncating wipes the cached rows, so the stored sync status is cleared
            // and the run starts from scratch.
            if ((this.session.getMetadataCache().getCacheSettings().isDropExisting() || this.session.getMetadataCache().getCacheSettings().isTruncate()) && shouldincr) {
                SyncStatusTable statusTable = new SyncStatusTable(this.connection.getSession().getDriverName(), this.connection.getSession().getConnectionUrl());
                statusTable.clearStatus(this.cacheTable);
                statusTable.close();
                shouldincr = false;
            }

            ColumnInfoList primkeys = this.session.getPseudoColumns(null, null, this.sourceTable);

            int rowCount;
            for (rowCount = 0; rowCount < primkeys.size(); ++rowCount) {
                if (primkeys.isPrimaryKeyAt(rowCount)) {
                    this.primaryKeys.add(primkeys.getNameAt(rowCount));
                }
            }

            // Start time order: last modification from the cache, then ReplicateStartDate, then
            // the source minimum; a null start means an unbounded lower edge.
            if (!this.timeColumn.equalsIgnoreCase("*")) {
                this.checkPrimaryKeysSelected();
                if (shouldincr) {
                    lastRun = this.getLastModified();
                }

                if (lastRun == null) {
                    String configDate = this.session.getProperty("ReplicateStartDate");
                    if (!StringUtils2.isBlank(configDate)) {
                        try {
                            lastRun = DateFormatter2.parse(configDate);
                        } catch (Exception e) {
                            throw ErrorFactory2.create("ReplicationException", "Failed to parse ReplicateStartDate.", new Object[0]);
                        }
                    }
                }

                if (lastRun == null && !StringUtils2.isBlank(this.minFunction)) {
                    lastRun = this.getMinDate();
                    // The first window is inclusive so the row holding the minimum itself is
                    // copied.
                    strict = true;
                }

                nextRun = this.getNextBoundary(lastRun);
                // Deletions are only counted when the cache held data before this run.
                if (this.deleteTracking && !this.schemaOnly && shouldincr) {
                    deletedRowCount = this.countDeleted(lastRun);
                }
            }

            rowCount = 0;
            int ret = 0;

            if (!StringUtils2.isBlank(replicationFilter)) {
                ConnectionRegistry.setActive(replicationFilter, true);
            }

            Object range;
            do {
                if (lastRun != null) {
                    prev = new DateFormatter2(lastRun.getDate());
                }

                // ODBC dialects take the chunked path in countSchemaRows; other dialects copy the
                // whole select list in one statement per window.
                if (this.connection.getSession().getDialect() instanceof OdbcDialect) {
                    range = (new Integer(this.countSchemaRows(lastRun, nextRun, strict, true)));
                } else {
                    range = (new Integer(this.queryRange(lastRun, nextRun, strict, true)));
                }

                if (strict) {
                    strict = false;
                }

                // A negative count ends the loop without adding to the total.
                if (Integer.parseInt(range + "") <= -1) {
                    break;
                }

                ret += Integer.parseInt(range + "");
                // Each window is recorded as a success with its upper bound, or the start time for
                // an open-ended window, so a later run can resume from there.
                this.logResult("", nextRun == null ? start : nextRun, start, ret);
                // A null upper bound means the last query had no end, so everything up to now is
                // copied.
                if (nextRun == null) {
                    break;
                }

                // An empty window keeps lastRun and widens the range: with 60-minute steps, 08:00
                // to 09:00 empty becomes 08:00 to 10:00, while a non-empty one moves on to 09:00
                // to 10:00.
                if (Integer.parseInt(range + "") == 0) {
                    nextRun = this.getNextBoundary(nextRun);
                } else {
                    lastRun = new DateFormatter2(nextRun.getDate());
                    nextRun = this.getNextBoundary(lastRun);
                }
            } while(Integer.parseInt(range + "") != -1);

            DateFormatter2 stop = DateFormatter2.now();

            StringBuilder msg = new StringBuilder();
            msg.append(Messages.format("Executed query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).", new Object[]{this.request.getSqlText(), deletedRowCount, ret, StringUtils2.elapsed(stop.getDate(), start.getDate(), "millisecond")}));
            this.session.log(msg.toString(), 1);
            return new IntegerResult((ResultCursor)null,ret);
        } catch (Exception e) {
            // When an unfinished, non-partial pending result exists, the failure is recorded with
            // the boundary after the last window start, or that start itself, as its last date.
            DateFormatter2 tmp = null;
            if (this.session.getMetadataCache().activeDatabase.pendingResult != null && !this.session.getMetadataCache().activeDatabase.pendingResult.isPartial && !this.session.getMetadataCache().activeDatabase.pendingResult.isClosed) {
                tmp = this.getNextBoundary(prev);
                if (tmp == null) {
                    tmp = prev;
                }
            }

            this.logResult(StringUtils2.messageOf(e), tmp, start, -1);
            // The pending result is released and cleared before the exception is rethrown.
            if (this.session.getMetadataCache().activeDatabase.pendingResult != null) {
                this.session.getMetadataCache().activeDatabase.pendingResult.release();
                this.session.getMetadataCache().activeDatabase.pendingResult = null;
            }

            throw e;
        } finally {
            if (this.replicationFilter != null)
                ConnectionRegistry.setActive(this.replicationFilter, false);
        }
    }

    
    /**
     * Writes one sync status row for the cache table: "S" with the row count on success, "E" with
     * the error text when errorMessage is not blank.
     */
    private void logResult(String errorMessage, DateFormatter2 lastDate, DateFormatter2 startDate, int rowCount) throws Exception {
        SyncStatusTable statusTable = new SyncStatusTable(this.connection.getSession().getDriverName(), this.connection.getSession().getConnectionUrl());
        String status = "";
        String message = "";
        if (StringUtils2.isBlank(errorMessage)) {
            status = "S";
            message = "Records affected: " + rowCount;
        } else {
            status = "E";
            message = errorMessage;
        }

        statusTable.updateStatusTable(new SyncStatusTable.TableStatus(this.cacheTable, lastDate, startDate, status, message));
        statusTable.close();
    }

    /**
     * Returns date plus the window length when that is still before now, else null; e.g. with 1440
     * minutes, a date 3 days ago gives 2 days ago, but one 12 hours ago gives null.
     */
    private DateFormatter2 getNextBoundary(DateFormatter2 date) {
        if (this.deleteAgeValue > 0 && date != null) {
            DateFormatter2 next = new DateFormatter2(date.getDate());
            next.addMinutes(this.deleteAgeValue);
            return next.compareTo(DateFormatter2.now()) < 0 ? next : null;
        } else {
            return null;
        }
    }

    /**
     * Parses "Table=col,col;Table=col" and returns the columns listed for tableName, matched
     * case-insensitively; blank input gives null and an unlisted table gives an empty array.
     */
    public static String[] getTableOption(String tableName, String replicationTables) throws QbException3 {
        if (StringUtils2.isBlank(replicationTables)) {
            return null;
        } else {
            String[] tables = replicationTables.split(";");

            for(int index = 0; index < tables.length; ++index) {
                String table = tables[index];
                // An entry without "=" makes the [1] index throw ArrayIndexOutOfBoundsException;
                // column names are not trimmed.
                String tName = table.split("=")[0];
                String names = table.split("=")[1];
                if (tName.toLowerCase().equals(tableName.toLowerCase())) {
                    return names.split(",");
                }
            }

            return new String[0];
        }
    }

    /**
     * Blank input yields an empty array; otherwise the comma-separated names are split and
     * trimmed.
     */
    public static String[] splitList(String replicationColumns) throws QbException3 {
        return StringUtils2.isBlank(replicationColumns) ? new String[0] : StringUtils2.splitTrimmed(replicationColumns, true, ',');
    }

    /**
     * Returns the first candidate, in list order, that the table contains, or "*" when none
     * matches or the list is null; e.g. [Updated, Modified] on a table with only Modified gives
     * Modified.
     */
    public static String findCheckColumn(ColumnInfoList cols, String[] columns) throws QbException3 {
        String ret = "*";
        if (columns != null) {
            for(int index = 0; index < columns.length; ++index) {
                String c = columns[index];
                if (cols.containsColumn(c)) {
                    ret = c;
                }

                if (!ret.equals("*")) {
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * A per-table list takes priority; if it is set but does not list this table, the result is
     * "*" and the global column list is not consulted.
     */
    public static String getTimeCheckColumn(BaseConnection c, String tableName) throws Exception {
        String checkTables = Config.INSTANCE.getString(ConnectionProperty.ReplicationTimeCheckTables);
        String[] columns = null;
        if (!StringUtils2.isBlank(checkTables)) {
            columns = getTableOption(tableName, checkTables);
        } else {
            String columnNames = Config.INSTANCE.getString(ConnectionProperty.ReplicationTimeCheckColumn);
            columns = splitList(columnNames);
        }

        return findCheckColumn(c.getPseudoColumns((String)null, (String)null, tableName), columns);
    }

    /**
     * A key counts as selected when its lowercase name occurs anywhere in the lowercase select
     * text, so a key named id is also satisfied by a column named orderid; "*" passes without
     * checks.
     */
    private void checkPrimaryKeysSelected() throws QbException3 {
        String cols = this.selectColumns.toString().toLowerCase();
        if (!cols.equals("*")) {
            for (String primaryKey : this.primaryKeys) {
                if (!cols.contains(primaryKey.toLowerCase())) {
                    throw new QbException3("ReplicationException", "You must SELECT the primary key '" + primaryKey + "' to replicate this table.");
                }
            }
        }
    }

    /**
     * Appends the quoted name and, if it changed, an AS alias; returns the new name. Example:
     * CustomerName with vowels stripped and limit 6 becomes CstmrNm then CstmrN, giving
     * "CustomerName" AS "CstmrN"; with vowels kept and limit -1 no alias is added.
     */
    public static String appendColumn(StringBuilder selectcolumns, String origcolumn, int maxCharLimit, boolean ignoreVowels) throws QbException3
    {
            if (selectcolumns.length() > 0)
                    selectcolumns.append(",");            
            
        selectcolumns.append(SqlQuoter.DEFAULT.quote(origcolumn));
            
            boolean aliased = false;
            
            if (!ignoreVowels)
            {
                    String v = "";
                    for (int index = 0; index < VOWELS.length; ++index) 
                    {
                        v = VOWELS[index];
                        origcolumn = origcolumn.replace(v, "");
                    }
                    aliased = true;                                 
            }
            
            if (maxCharLimit != -1 && origcolumn.length() > maxCharLimit)
            {
                    origcolumn = origcolumn.substring(0,maxCharLimit);
                    aliased=true;
            }
            
            if (aliased)
            {
            selectcolumns.append(" AS ").append(SqlQuoter.DEFAULT.quote(origcolumn));
            }
            

            return origcolumn;
}
    
    /**
     * Like appendSelectList but, unless vowels are kept with no limit, rewrites each plain column
     * into a shortened alias and expands "*" into every column of columnInfo.
     */
    public static void appendSelectListWithColumns(ResultSink3 columns, StringBuilder out, SqlQuoter quoter, ColumnInfo[] columnInfo, int maxChars, boolean ignoreVowels) throws Exception {
        ColumnAlias item;
        boolean append = false;
        // append turns true after the first item, so only later items are preceded by ", ".
        for (Iterator iterator = columns.getItems().iterator(); iterator.hasNext(); append = true) {
            item = (ColumnAlias)iterator.next();
            if (append) {
                out.append(", ");
            }

            if (item instanceof ChainedColumn) {
                out.append(item);
                if (item.getAlias() != null && !item.getAlias().equals("")) {
                    out.append(" AS ").append(quoter.quote(item.getAlias()));
                }
            } else if (item instanceof NamedReference) {
                out.append(ForeignKeyString.qualify(item.getSourceRef())).append(" AS ").append(quoter.quote(item.getAlias()));
            } else {
                if (item.getExpression().equals("*")) 
                {
                    if (ignoreVowels && maxChars == -1) 
                    {
                        out.append(item.getExpression());
                    } 
                    else 
                    {
                        for (int index = 0; index < columnInfo.length; ++index) 
                        {
                            ColumnInfo c = columnInfo[index];
                            appendColumn(out,c.getName(),maxChars,ignoreVowels);
                        }
                    }
                } 
                else if ((!ignoreVowels || maxChars != -1) && (item.getAlias() == null || item.getAlias().equals("") || item.getAlias().equals(item.getExpression()))) 
                {
                    // A fresh builder is used so appendColumn adds no leading comma to the item.
                    StringBuilder stringbuilder = new StringBuilder();
                    appendColumn(stringbuilder, item.getExpression(),maxChars,ignoreVowels);
                    out.append(stringbuilder);
            
                } 
                else 
                {
                    out.append(quoter.quote(item.getExpression()));
                }

                // A distinct alias is kept but shortened by the same rules; only appendColumn's
                // returned name is used and its builder is discarded.
                if (item.getAlias() != null && !item.getAlias().equals("") && !item.getAlias().equals(item.getExpression())) 
                {
                    if (ignoreVowels && maxChars == -1) 
                    {
                        out.append(" AS ").append(quoter.quote(item.getAlias()));
                    } 
                    else 
                    {
                        StringBuilder stringbuilder = new StringBuilder();
                        String v = appendColumn(stringbuilder, item.getAlias(),maxChars,ignoreVowels);
                        out.append(" AS ").append(quoter.quote(v));
                    }
                }
            }
        }

    }

    /**
     * Writes the select items as given: chained columns as text, named references qualified with
     * their alias, "*" unquoted and other expressions quoted with an alias only when it differs.
     */
    public static void appendSelectList(ResultSink3 columns, StringBuilder out, SqlQuoter quoter) throws Exception {
        boolean append = false;
        for (Iterator iterator = columns.getItems().iterator(); iterator.hasNext(); append = true) {
            ColumnAlias item = (ColumnAlias)iterator.next();
            if (append) {
                out.append(", ");
            }

            if (item instanceof ChainedColumn) {
                out.append(item);
                if (item.getAlias() != null && !item.getAlias().equals("")) {
                    out.append(" AS ").append(quoter.quote(item.getAlias()));
                }
            } else if (item instanceof NamedReference) {
                out.append(ForeignKeyString.qualify(item.getSourceRef())).append(" AS ").append(quoter.quote(item.getAlias()));
            } else {
                if (item.getExpression().equals("*")) {
                    out.append(item.getExpression());
                } else {
                    out.append(quoter.quote(item.getExpression()));
                }

                if (item.getAlias() != null && !item.getAlias().equals("") && !item.getAlias().equals(item.getExpression())) {
                    out.append(" AS ").append(quoter.quote(item.getAlias()));
                }
            }
        }
    }
    
       
    /**
     * Day offset added to now in countDeleted, so GETDELETED never looks back more than 28 days.
     */
    static final int dateOffsetDays = -28;
}
