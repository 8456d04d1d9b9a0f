/*
 * Runs SQL statements as requests on a script engine and turns the rows the engine pushes back
 * into result sets, leaving connection lifecycle and metadata listing to subclasses. executeList
 * gathers all rows at once through fetchRowsByKey and fetchRows. executeBatch instead returns a
 * PagedSource that reads rows through an OperationIterator. Both map the statement kind to an
 * operation code, which prepareRequest turns into an "@x-http-method" header before the target
 * script, schema file or named object runs, with up to four attempts on a RetryableException.
 * createResultSet then picks where column metadata comes from: the table schema, columns inferred
 * from the rows, or a schema the request returned. The engine, the paging state and the lazily
 * read connection settings are shared by all calls on one instance, and setListener must supply
 * the connection before any request, since nearly every path reads it.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class AbstractQueryExecutor implements QbSession, QueryResult, ConnectionExecutor {

    /**
     * Name of the row field that holds the next page's token; createPagingState reads it from the
     * last row and writes the same name into the request headers, using the literal rather than
     * this constant.
     */
    public static final String ROWS_NEXT_KEY = "rows@next";
    //Operation codes; prepareRequest sends each one as an HTTP method
    public static final int OP_GET = 0;
    public static final int OP_POST = 1;
    public static final int OP_MERGE = 2;
    public static final int OP_DELETE = 3;
    /**
     * Sent under its own method name; executeList treats it like OP_GET when deciding whether to
     * build paging state.
     */
    public static final int OP_GET_DELETED = 4;
    public static final int NO_VALUE = -1;
    public static final int FLAG_16 = 16;
    public static final int FLAG_256 = 256;
    public static final int FLAG_4096 = 4096;
    public static final int FLAG_65536 = 65536;
    public static final int FLAG_1048576 = 1048576;
    public static final int FLAG_16777216 = 16777216;
    /**
     * Same number that buildColumnList writes, as the string "2000", for the size of each column
     * it infers from row fields.
     */
    public static final int DEFAULT_COLUMN_SIZE = 2000;
    /**
     * Total attempts, the first included, that fetchRowsOnce and fetchBatch make before rethrowing
     * the last RetryableException.
     */
    public static final int MAX_RETRIES = 4;
    /**
     * Set by createPagingState after a read whose last row names a new page token; null means
     * there is no further page. createResultSet attaches it to the list result set and clears it
     * for schema-only reads.
     */
    private PagingState pagingState = null;
    /**
     * Holds -1 until applyMaxPrecision first reads the "maxprecision" property; afterwards 0 means
     * no override, and a positive value replaces the size of decimal, double and float columns.
     */
    private int maxPrecision = -1;
    /**
     * Null until applyIgnoreTypes first parses "ignoretypes"; after that, an empty list means no
     * type is forced to string.
     */
    private ArrayList<String> ignoredTypes = null;
    /**
     * Built by getTypeMapper on first use and kept for the life of this instance.
     */
    private Session typeMapper;
    /**
     * Next executor in the chain; the constructor makes this instance its owner, setListener
     * passes the connection down to it, and executeQuery(PreparedQuery) delegates to it.
     */
    protected QbSession parent;
    /**
     * Set through setContext and returned by getContext.
     */
    protected QueryResult owner;
    protected BaseConnection connection;
    /** The connection too, under the name the sys_* script session reads it by (set with it in setListener). */
    protected BaseConnection settings;
    /**
     * Engine that requests run on, built lazily by initExecutor and reset before each later
     * request so it can be reused; fetchRows parks it while a nested request runs on a fresh one.
     */
    private QuickBooksDataProvider executor;
    /** Whether a request runs on the executor (see fetchRows). */
    private boolean running;
    static TraceFlag generateSchemaTrace = new TraceFlag(1, "GenerateSchemaFiles");

    /**
     * Registering this instance as the parent's owner links the two in both directions. A null
     * parent is allowed and leaves executeQuery(PreparedQuery) returning null.
     */
    protected AbstractQueryExecutor(QbSession parent) {
        this.parent = parent;
        if (this.parent != null) {
            this.parent.setOwner(this);
        }
    }

    @Override
    public void setContext(QueryResult namedList) {
        this.owner = namedList;
    }

    @Override
    public QueryResult getContext() {
        return this.owner;
    }

    /**
     * The connection is stored under both connection and settings, then handed down the parent
     * chain so every executor in it sees the same one; p_parent must be a BaseConnection or the
     * cast throws ClassCastException.
     */
    @Override
    public void setListener(ConnectionOwner p_parent) {
        this.connection = (BaseConnection) p_parent;
        this.settings = this.connection;
        if (this.parent != null) {
            this.parent.setListener(p_parent);
        }
    }

    @Override
    public ConnectorCapabilities getCapabilities() {
        // Reads from the connection set by setListener, so calling this before that throws
        // NullPointerException.
        return this.connection.getCapabilities();
    }

    @Override
    public QbSession openSession() {
        // Returns the parent given to the constructor, not a new session; null when there is none.
        return this.parent;
    }

    @Override
    public abstract boolean isConnected() throws Exception;

    @Override
    public abstract void setAutoCommit(boolean autoCommit) throws Exception;

    @Override
    public abstract void begin() throws Exception;

    @Override
    public abstract void commit() throws Exception;

    @Override
    public abstract void rollback() throws Exception;

    @Override
    public abstract int getTimeout() throws Exception;

    @Override
    public abstract void setTimeout(int seconds) throws Exception;

    @Override
    public abstract String[] getTableNames() throws Exception;

    @Override
    public abstract NamedParameters[] getSchemas(String catalog) throws Exception;

    @Override
    public abstract TableInfo[] getTables(String catalog, String schema) throws Exception;

    @Override
    public abstract TableInfo[] getViews(String catalog, String schema) throws Exception;

    @Override
    public abstract ColumnInfo[] getColumns(String catalog, String schema, String tableName) throws Exception;

    @Override
    public abstract ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

    @Override
    public abstract ForeignKeyInfo[] getProcedureParameters(String catalog, String schema, String table) throws Exception;

    @Override
    public ResultCursor executeQuery(PreparedQuery query) throws Exception {
        // Without a parent there is nothing to delegate to, so null is returned; subclasses handle
        // the parameterized overload themselves.
        return this.parent != null ? this.parent.executeQuery(query) : null;
    }

    @Override
    public abstract ResultCursor executeQuery(PreparedQuery query, List<TypedParameter> params, int maxRows)
            throws Exception;

    @Override
    public abstract void testConnection() throws Exception;

    @Override
    public abstract void connect() throws Exception;

    @Override
    public abstract void disconnect() throws Exception;

    public List<ParamMap> getTableInfo(String tableName, boolean isCache) throws Exception {
        Hashtable headers = new Hashtable<String, String>();
        headers.put("@info", "1");
        return this.fetchRows(this.tablePath(tableName, isCache), headers, 1, CallType.CALL_INFO);
    }

    /**
     * Same as getTableInfo, but the object name is passed as is, so fetchRowsOnce resolves the
     * target without tablePath's extension.
     */
    public List<ParamMap> getObjectInfo(String objectName) throws Exception {
        Hashtable headers = new Hashtable<String, String>();
        headers.put("@info", "1");
        return this.fetchRows(objectName, headers, 1, CallType.CALL_INFO);
    }

    @Override
    public EvaluationResult evaluate(PreparedQuery query) {
        // Evaluation goes through the connection's query evaluator, not through this executor or
        // its parent.
        return this.connection.getQueryEvaluator().evaluate(query);
    }

    @Override
    public ConnectionOwner getListener() {
        return this.connection.getQueryEvaluator().getListener();
    }

    /**
     * A name containing char 46 is joined to the schema path as given. Any other name also gets
     * ".rsd" when isCache is true, or ".rsb" otherwise; for example, "Items" with isCache true
     * becomes the schema path joined with "Items.rsd".
     */
    protected String tablePath(String tableName, boolean isCache) {
        return tableName.indexOf(46) >= 0 ? joinPath(this.connection.getSchemaPath(), tableName) : joinPath(
                this.connection.getSchemaPath(), tableName) + (isCache ? ".rsd" : ".rsb");
    }

    /**
     * Drops the cursor so the next list read starts without a pending page.
     */
    protected void resetPagingState() {
        this.pagingState = null;
    }

    /**
     * For batchOpCode 4 the name comes from the procedure call, then the function call, then the
     * bare table name. Every other code uses the parsed table's name, or "" when the query has no
     * table.
     */
    protected static String getQueryName(Query query, int batchOpCode) {
        String name;
        if (batchOpCode == 4) {
            name = query.getProcedureCall() != null ? query.getProcedureCall().getName()
                    : (query.getFunctionCall() != null ? query.getFunctionCall().getName() : query.getTableName());
        } else {
            name = query.getTable() != null ? query.getTable().getName() : "";
        }
        return name;
    }

    /**
     * Returns the column size to report for a column of the given type. A missing, empty or
     * non-positive size of a string column becomes the connection's default column size. A size
     * that does not parse is kept as given, because the parse error is swallowed.
     */
    protected String applyMaxPrecision(String size, String type) throws QbException3 {
        String result = size;
        try {
            int parsedSize = 0;
            if (size != null && size.length() > 0) {
                parsedSize = Integer.parseInt(result);
            }
            // parsedSize stays 0 for null or empty input, so those values as well as an explicit
            // "0" or a negative size take the default for strings; other types keep their size.
            if (parsedSize <= 0 && type.equalsIgnoreCase("string")) {
                result = "" + this.connection.getDefaultColumnSize();
            }
        } catch (Exception ignored) {
        }
        // The property is read only on the first call. Setting 0 before parsing means an absent or
        // empty value is cached as "no override" and is not looked up again.
        if (this.maxPrecision == -1) {
            String precisionStr = this.connection.getProperty("maxprecision");
            this.maxPrecision = 0;
            if (precisionStr != null && !precisionStr.equals("")) {
                try {
                    this.maxPrecision = NumberParser.parse(precisionStr);
                } catch (Exception e) {
                    // A value NumberParser cannot parse is reported as an
                    // InvalidConnectionProperty error naming the value. maxPrecision stays 0 in
                    // that case, so later calls skip the property and do not throw again.
                    throw ErrorFactory2.create(
                            "InvalidConnectionProperty",
                            "Incorrect value for the connection property Max Precision. It requires an integer. The following value was provided: {0}.",
                            new Object[]{precisionStr});
                }
            }
        }
        // A positive setting replaces the size of floating and decimal types outright, whether it
        // is larger or smaller; for example, with maxprecision 20 a decimal of size "10" is
        // reported as "20".
        if (this.maxPrecision > 0) {
            String t = type.toLowerCase();
            if (t.equals("decimal") || t.equals("double") || t.equals("float")) {
                result = "" + this.maxPrecision;
            }
        }
        return result;
    }

    /**
     * Returns "string" in place of any type named in the "ignoretypes" connection property
     * (compared in lower case), or in place of every type when the list holds "*"; other types
     * come back unchanged.
     */
    protected String applyIgnoreTypes(String type) throws QbException3 {
        Object result = type;
        // The list is built on the first call only, from the lower-cased property split on commas;
        // for example, "Date,Time" gives date and time, so a column of type "DATE" is reported as
        // "string".
        if (this.ignoredTypes == null) {
            this.ignoredTypes = new ArrayList<String>();
            String config = this.connection.getProperty("ignoretypes");
            if (config != null && !config.equals("")) {
                String typeList = config.toLowerCase();

                try {
                    String[] types = StringUtils2.split(typeList, ',');

                    for (int i = 0; i < types.length; ++i) {
                        this.ignoredTypes.add(types[i]);
                    }
                } catch (Exception ex) {
                    // A split failure is reported as InvalidConnectionProperty. The empty list
                    // created above stays in place, so later calls treat no type as ignored.
                    throw ErrorFactory2
                            .create("InvalidConnectionProperty",
                                    "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].",
                                    new Object[]{typeList});
                }
            }
        }
        if (this.ignoredTypes.size() > 0 && (this.ignoredTypes.contains("*") || this.ignoredTypes.contains(type.toLowerCase()))) {
            result = "string";
        }
        // A null type passed while the ignore list is empty is reported as "string" here.
        if (result == null) {
            result = "string";
        }
        return (String) result;
    }

    /**
     * Builds the Session that resolves object names on first use and caches it. When the
     * SupportsMultipleSchemas setting is off, the connection's schema names it, falling back to a
     * fixed default name when that is empty; when the setting is on, the default name is used.
     */
    protected Session getTypeMapper() throws QbException3 {
        if (this.typeMapper == null) {
            String qbVersion = "QuickBooks";
            if (!Config.settings.isEnabled(ConnectionProperty.SupportsMultipleSchemas)) {
                qbVersion = this.connection.getSchema();
                if (StringUtils2.isNullOrEmpty(qbVersion)) {
                    qbVersion = "QuickBooks";
                }
            }
            this.typeMapper = Session.forSchema(qbVersion);
        }
        return this.typeMapper;
    }

    /**
     * Runs a statement and materializes its rows: the statement kind sets the operation,
     * fetchRowsByKey runs the request, and the rows become a result set whose log entry depends on
     * whether a next page is pending.
     */
    protected ResultCursor executeList(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers) throws Exception {
        byte operation = 0;
        int queryType = query.getType();
        Query parsedQuery = query.getQuery();
        // Query type 4 and read-only statements keep operation 0 and are sent as GET. Among
        // writes, UPDATE maps to 2, INSERT and UPSERT to 1, DELETE to 3 and GETDELETED to 4.
        if (queryType != 4 && !parsedQuery.isReadOnly()) {
            if (parsedQuery.getOperation() == StatementType.UPDATE) {
                operation = 2;
            } else if (parsedQuery.getOperation() == StatementType.INSERT || parsedQuery.getOperation() == StatementType.UPSERT) {
                operation = 1;
            } else if (parsedQuery.getOperation() == StatementType.DELETE) {
                operation = 3;
            } else if (parsedQuery.getOperation() == StatementType.GETDELETED) {
                operation = 4;
            }
        }
        // Looked up before the request so the enclosing statement's start time is available for
        // logging.
        DataQuery statement = this.findRootStatement();
        long startTime = System.currentTimeMillis();
        List rows = this.fetchRowsByKey(query, params, maxRows, tableName, headers, operation);
        // Only reads (GET and GETDELETED) can page; the last row carries the next page token.
        if (rows.size() > 0 && (operation == 0 || operation == 4)) {
            this.createPagingState((ParamMap) rows.get(rows.size() - 1), headers, tableName, query, params,
                    System.currentTimeMillis());
        }
        // A single-row behavior keeps just the first row; paging state was already taken from the
        // last row of the full list, so trimming does not affect it.
        if (BehaviorFlags.isSingleRow(maxRows) && rows.size() > 1) {
            List rsb = new ArrayList<ParamMap>();
            rsb.add(rows.get(0));
            rows = rsb;
        }
        AbstractResultSet resultSet = this.createResultSet(statement, parsedQuery, queryType, maxRows, rows);
        // pagingState is checked after createResultSet, which clears it for schema-only reads.
        // Without a page, the query is logged with the enclosing statement's start time when there
        // is one; otherwise it is logged as a page with this call's start time.
        if (this.pagingState == null) {
            if (statement != null) {
                startTime = statement.startTime;
            }
            QuickBooksUtil.logQueryExecuted(this.connection, parsedQuery, 0, resultSet.getRowCount(), startTime);
        } else {
            QuickBooksUtil.logPageSuccess(this.connection, this.pagingState.getPageToken(), resultSet.getRowCount(), startTime);
        }
        return resultSet;
    }

    /**
     * The rows of a request. An UPDATE or DELETE whose WHERE does not give the table's key runs
     * once for each row its WHERE selects: the keys of those rows are read first, by a SELECT
     * through the connection, then the statement runs with its WHERE on each key in turn.
     */
    private List<ParamMap> fetchRowsByKey(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers, int operation) throws Exception {
        // The WHERE belongs to the parsed statement and is swapped per key and restored
        // afterwards, so the PreparedQuery itself changes while this runs.
        ResultSink3 statement = query.getQuery().getStatement();
        String key = null;
        // Only UPDATE and DELETE with a WHERE look for a key. The first primary-key column of the
        // table is taken, then dropped if any request header already carries its name (compared
        // without case). In that case the statement runs once as it stands.
        if ((operation == 2 || operation == 3) && statement.getWhere() != null) {
            ColumnInfoList columns = this.connection.getColumnsWithKeys(null, null, statement.getTableName());
            for (int i = 0; i < columns.size() && key == null; i++)
                key = columns.isPrimaryKey(i) ? columns.getColumnName(i) : null;
            // Once key is null, equalsIgnoreCase(null) is false, so it stays null for the
            // remaining headers.
            for (Object name : headers.keySet())
                key = ((String) name).equalsIgnoreCase(key) ? null : key;
        }
        if (key == null)
            return this.fetchRows(query, params, maxRows, tableName, headers, operation, CallType.CALL_TABLE_DATA, true);
        SourceNode where = statement.getWhere();
        List<String> keys = new ArrayList<String>();
        // The key SELECT reuses the original WHERE and params, so it selects the same rows the
        // UPDATE or DELETE would touch.
        DataQuery select = this.connection.getResultFactory().create(this.connection, 1,
                "SELECT [" + key + "] FROM [" + statement.getTableName() + "]");
        try {
            select.getQuery().getStatement().setWhere(where);
            ResultCursor cursor = select.execute(params);
            while (cursor.next())
                keys.add(String.valueOf(cursor.getValue(0)));
        } finally {
            // The SELECT is closed even when reading its keys fails.
            select.close();
        }
        List<ParamMap> rows = new ArrayList<ParamMap>();
        try {
            for (String value : keys) {
                // Each key becomes an equality WHERE with single quotes doubled; for example, the
                // value A'B is written as 'A''B'. For each key, ParamBuilder rebuilds the headers
                // from the changed query instead of reusing the ones passed in.
                statement.setWhere(Query.parse("SELECT * FROM [" + statement.getTableName() + "] WHERE [" + key + "] = '"
                        + value.replace("'", "''") + "'").getStatement().getWhere());
                rows.addAll(this.fetchRows(query, params, maxRows, tableName, new ParamBuilder(this.connection).buildParams(
                        query.getQuery(), query.getStatementType(), params), operation, CallType.CALL_TABLE_DATA, true));
            }
        } finally {
            // Restoring the original WHERE in finally keeps the PreparedQuery usable after a
            // failed key as well as after success.
            statement.setWhere(where);
        }
        // The rows of each per-key request are concatenated in key order. When no key matches, the
        // list is empty and no write request is sent.
        return rows;
    }

    /**
     * Streaming counterpart of executeList: fetchBatch sets up the request and rows are read
     * through the returned PagedSource, so no paging state is created here.
     */
    protected ResultCursor executeBatch(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers) throws Exception {
        byte operation = 0;
        int queryType = query.getType();
        Query parsedQuery = query.getQuery();
        if (queryType != 4 && !parsedQuery.isReadOnly()) {
            if (parsedQuery.getOperation() == StatementType.UPDATE) {
                operation = 2;
            } else if (parsedQuery.getOperation() == StatementType.INSERT || parsedQuery.getOperation() == StatementType.UPSERT) {
                operation = 1;
            } else if (parsedQuery.getOperation() == StatementType.DELETE) {
                operation = 3;
            } else if (parsedQuery.getOperation() == StatementType.GETDELETED) {
                operation = 4;
            }
        }
        DataQuery statement = this.findRootStatement();
        PagedSource iterator = this.fetchBatch(query, params, maxRows, tableName, headers, operation,
                CallType.CALL_TABLE_DATA, true);
        // Passthrough applies only to query type 1, and only when the "QueryPassthrough" property
        // is true.
        boolean deNormalized = false;
        if (queryType == 1) {
            deNormalized = StringUtils2.toBoolean(this.connection.getProperty("QueryPassthrough"), false);
        }
        if (deNormalized) {
            iterator.setPassthrough(true);
        }
        int rows = iterator.size();
        if (BehaviorFlags.isSingleRow(maxRows) && rows > 1) {
            List rsb = new ArrayList<ParamMap>();
            rsb.add(iterator.getRows().get(0));
            iterator = new PagedSource(rsb);
        }
        AbstractResultSet resultSet = this.createResultSet(statement, parsedQuery, queryType, maxRows, iterator);
        long startTime = iterator.getStartTime();
        // A source without an operation iterator is logged as a completed query, using the
        // enclosing statement's start time when there is one. Otherwise the iterator's page token
        // is logged with the time fetchBatch started.
        if (iterator.getIterator() == null) {
            if (statement != null) {
                startTime = statement.startTime;
            }
            QuickBooksUtil.logQueryExecuted(this.connection, parsedQuery, 0, resultSet.getRowCount(), startTime);
        } else {
            QuickBooksUtil.logPageSuccess(this.connection, iterator.getIterator().getPageToken(), resultSet.getRowCount(), startTime);
        }
        return resultSet;
    }

    /**
     * A null catalog picks the connection's catalog; an empty string is kept as given.
     */
    protected String catalogOrDefault(String catalog) {
        return catalog == null ? this.connection.getCatalog() : catalog;
    }

    /**
     * A null schema picks the connection's schema; an empty string is kept as given.
     */
    protected String schemaOrDefault(String schema) {
        return schema == null ? this.connection.getSchema() : schema;
    }

    /**
     * Keeps paging only while the token changes. A non-empty token that differs from the current
     * one is stored in headers under "rows@next" and wrapped in a new PagingState; a missing,
     * empty or repeated token ends paging by setting null. For example, after page token "A", a
     * next page that returns "A" again stops instead of looping.
     */
    protected PagingState createPagingState(ParamMap row, Hashtable headers, String tableName,
            PreparedQuery query, List<TypedParameter> params, long startTime) throws QbException3 {
        String pageToken = row.getValue("rows@next");
        if (pageToken != null && !pageToken.equals("") && (this.pagingState == null || !pageToken.equals(this.pagingState.getPageToken()))) {
            // headers is changed in place, so the same table carries the token into the next
            // request.
            headers.put("rows@next", pageToken);
            this.pagingState = new PagingState(this, query.getQuery(), params, tableName, headers, pageToken, startTime);
        } else {
            this.pagingState = null;
        }
        return this.pagingState;
    }

    /**
     * Builds column metadata for a procedure, function or table-less result. Output parameters of
     * the matching procedure set (kind 4) come first, with their declared type and size. Then each
     * row field not yet listed becomes a string column of size "2000".
     */
    private ColumnInfoList buildColumnList(String catalog, String schema, String objectPath, List<ParamMap> rows)
            throws Exception {
        ProcedureParameterList staticParameters = this.connection.getProcedureSetFiltered(catalog, schema, objectPath);
        ArrayList<ColumnInfo> result = new ArrayList<ColumnInfo>();
        ArrayList<String> fieldNames = new ArrayList<String>();
        if (staticParameters.size() > 0) {
            for (int columnIndex = 0; columnIndex < staticParameters.size(); ++columnIndex) {
                if (staticParameters.getKind(columnIndex) == 4) {
                    String catalogName = staticParameters.getCatalog(columnIndex);
                    String schemaName = staticParameters.getSchema(columnIndex);
                    String tableName = staticParameters.getTable(columnIndex);
                    String columnName = staticParameters.getColumnName(columnIndex);
                    int size = staticParameters.getSize(columnIndex);
                    int ordinal = staticParameters.getOrdinal(columnIndex);
                    String typeName = MetadataUtils.typeNameOf(staticParameters.getType(columnIndex));
                    result.add(MetadataUtils.newColumnInfo(catalogName, schemaName, tableName, columnName, size + "", ordinal,
                            typeName, false, true, null, "", "", "", false, null, false));
                    fieldNames.add(columnName);
                }
            }
        }
        // Inferred columns use the connection's catalog and schema when none is given, while
        // procedure columns keep their own.
        String catalogName = catalog;
        if (catalog == null) {
            catalogName = this.connection.getCatalog();
        }
        String schemaName = schema;
        if (schema == null) {
            schemaName = this.connection.getSchema();
        }
        // Ordinals of inferred columns start at 0 on their own, independent of the procedure
        // columns added above.
        int ordinal = 0;

        for (ParamMap row : rows) {
            String[] names = row.getNames();
            for (int nameIndex = 0; nameIndex < names.length; ++nameIndex) {
                String name = names[nameIndex];
                int valueCount = row.getCount(name);
                // isBoolState caps each count at 1, so repeated values are then reported as a
                // single column, and a field with count 0 gets none.
                if (this.connection.isBoolState()) {
                    valueCount = valueCount > 0 ? 1 : 0;
                }
                // Repeated values get a "name#" column plus one "name#N" column each
                if (valueCount > 1) {
                    // For example, a field "Phone" with three values adds "Phone#", "Phone#1",
                    // "Phone#2" and "Phone#3"; the numbering starts at 1.
                    String groupName = name + "#";
                    if (!this.containsName(fieldNames, groupName)) {
                        result.add(MetadataUtils.newColumnInfo(catalogName, schemaName, objectPath, groupName, "2000", ordinal++, "string", false, true,
                                null, "", "", "", false, null, false));
                        fieldNames.add(groupName);
                    }
                }
                for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
                    String columnName;
                    if (valueCount > 1) {
                        columnName = name + "#" + StringUtils2.intToString(valueIndex + 1);
                    } else {
                        columnName = name;
                    }
                    // containsName compares without case, so a field seen in several rows or in
                    // another case is listed once, under the spelling of its first appearance.
                    if (!this.containsName(fieldNames, columnName)) {
                        result.add(MetadataUtils.newColumnInfo(catalogName, schemaName, objectPath, columnName, "2000", ordinal++, "string", false, true,
                                null, "", "", "", false, null, false));
                        fieldNames.add(columnName);
                    }
                }
            }
        }
        return new ColumnInfoList(result.toArray(new ColumnInfo[result.size()]));
    }

    /**
     * Builds the result set for a materialized row list; operation here is the query type passed
     * by the caller.
     */
    protected AbstractResultSet createResultSet(DataQuery statement, Query query, int operation,
            int behavior, List<ParamMap> rows) throws Exception {
        // The reference comes from the parsed table. Query type 4 without a table falls back to
        // the bare table name, and anything else falls back to the placeholder table "DUMMY".
        TableReference reference = null;
        if (query.getTable() != null) {
            reference = query.getTable().getReference();
        } else if (operation == 4) {
            reference = new TableReference(query.getTableName());
        }
        if (reference == null) {
            reference = new TableReference("DUMMY");
        }
        boolean passthrough = false;
        if (operation == 1) {
            passthrough = StringUtils2.toBoolean(this.connection.getProperty("QueryPassthrough"), false);
        }
        // queryColumns marks procedure, function and table-less results, whose columns must be
        // inferred from the rows; passthrough turns it off.
        boolean queryColumns = !passthrough && (query.getFunctionCall() != null || query.getProcedureCall() != null || query.getTable() == null);
        int affectedRows;
        // Statements with no SELECT, DELETE or UPDATE, such as inserts, report an affected count:
        // 1 by default, or the "affectedrows" value of the first row when that row has
        // "@isnonquery". With rows, a query is built from the first row's fields and a result set
        // returned with the count; without rows, only the count comes back.
        if (query.getSelect() == null && query.getDelete() == null && query.getUpdate() == null && !queryColumns && !passthrough) {
            affectedRows = 1;
            if (rows.size() > 0) {
                if (rows.get(0).getValue("@isnonquery") != null) {
                    affectedRows = StringUtils2.toInt(rows.get(0).getValue("affectedrows"), 1);
                }
                query = SchemaColumnResolver.queryFromRow(rows.get(0), reference.getTable());
                Hashtable calendar = this.connection.getReferenceSchema(reference, null, null);
                SchemaColumnResolver visitor = new SchemaColumnResolver(this.connection, null, reference.getCatalog(), reference.getSchema(),
                        reference.getTable(), calendar);
                query.getTable().setResolver(visitor);
                return new QueryResultSet(rows, query.getTable(), this.connection, statement, affectedRows, BehaviorFlags.getMode(behavior), false,
                        true);
            }
            return new IntegerResult(affectedRows);
        }
        Object resolver = null;
        // The schema capability is honored only when the first row is a schema row marked
        // "@isschema"; otherwise it is dropped and the schema comes from the table or the rows.
        // Passthrough with a schema row forces "FullSchema".
        String behaviorStr = this.getCapabilities().getIncludeSchema();
        if (!StringUtils2.isNullOrEmpty(behaviorStr) || passthrough) {
            if (this.hasSchemaRow(rows)) {
                if (passthrough) {
                    behaviorStr = "FullSchema";
                }
            } else {
                behaviorStr = null;
            }
        }
        Query resultQuery = query;
        if (StringUtils2.isNullOrEmpty(behaviorStr)) {
            Hashtable schema;
            // When columns are inferred and none are found, the result is an IntegerResult of 0.
            if (queryColumns) {
                ColumnInfoList tableColumn = this.buildColumnList(reference.getCatalog(), reference.getSchema(), reference.getTable(), rows);
                if (tableColumn.size() == 0) {
                    return new IntegerResult(0);
                }
                schema = new Hashtable<String, ColumnInfoList>();
                schema.put(reference.getTable().toLowerCase(), tableColumn);
                resultQuery = SchemaColumnResolver.queryFromColumns(tableColumn, reference.getTable(), false);
            } else {
                // Otherwise the connection's table schema is used. A SELECT * is expanded against
                // it. UPDATE or DELETE results show the columns named in the first row's
                // "DELETEBY" field (for example, "Id,Name" gives SELECT [Id], [Name] FROM
                // [table]), or else every column of the table.
                schema = this.connection.getTableSchema(query.getTable());
                if (query.getSelect() != null && query.getSelect().hasWildcard()) {
                    resultQuery = SelectRewriter.expand(query, schema, null);
                } else if (query.getDelete() != null || query.getUpdate() != null) {
                    StringBuilder sql = new StringBuilder();
                    if (rows.size() > 0) {
                        String columnNames = rows.get(0).getValue("DELETEBY");
                        if (!StringUtils2.isNullOrEmpty(columnNames)) {
                            for (String column : StringUtils2.splitList(columnNames, true, ',')) {
                                if (sql.length() > 0) {
                                    sql.append(", ");
                                }
                                sql.append("[").append(column).append("]");
                            }
                        }
                    }
                    String tableName = reference.getTable();
                    if (sql.length() > 0) {
                        resultQuery = Query.parse("SELECT " + sql.toString() + " FROM [" + tableName + "]");
                    } else {
                        // The schema table is keyed by the lower-cased table name, as in the
                        // queryColumns branch above.
                        resultQuery = SchemaColumnResolver.queryFromColumnsForTable((ColumnInfoList) schema.get(tableName.toLowerCase()), tableName, true, query.getTable());
                    }
                }
            }
            // The binder is bound to the original query rather than to the rewritten resultQuery.
            ColumnFormulaMap binder = new ColumnFormulaMap(this.connection);
            binder.bind(query, null);
            resolver = new SchemaColumnResolver(this.connection, binder, reference.getCatalog(), reference.getSchema(), reference.getTable(), schema);
        } else if (behaviorStr.equalsIgnoreCase("FullSchema")) {
            resolver = new SchemaBuilder(this.connection, reference.getTable(), rows);
            rows = ((SchemaBuilder) resolver).getRows();
            resultQuery = SchemaColumnResolver.queryFromColumnsForTable(((SchemaBuilder) resolver).getColumns(), reference.getTable(), false, query.getTable());
        } else {
            // ColumnsOnly keeps resultQuery unchanged and uses SchemaBuilder's rows; any other
            // value is rejected with "Keyword not supported".
            if (!behaviorStr.equalsIgnoreCase("ColumnsOnly")) {
                throw new QbException3("", ErrorFactory2.format(
                        "Keyword not supported: '{0}'", new Object[]{behaviorStr}));
            }
            resolver = new SchemaBuilder(this.connection, reference.getTable(), rows);
            rows = ((SchemaBuilder) resolver).getRows();
        }
        // The resolver is attached only when the result query has a SELECT.
        if (resultQuery.getSelect() != null) {
            resultQuery.getSelect().setResolver((SqlVisitor) resolver);
        }
        // Schema-only behavior returns the columns with no rows and clears pagingState, so no next
        // page is offered.
        if (BehaviorFlags.isSchemaOnly(behavior)) {
            rows = new ArrayList<ParamMap>();
            this.pagingState = null;
        }
        // Both settings come from the global Config, not from the connection.
        boolean fullColumnNames = Config.settings.getBoolean(ConnectionProperty.ADOOpsFullColumnNameForJoins, false);
        boolean aliasAsPrefix = Config.settings.getBoolean(ConnectionProperty.ADOOpsTableAliasAsPrefix, true);
        QueryResultSet resultSet = new QueryResultSet(rows, resultQuery.getTable(), this.connection, statement, -1, BehaviorFlags.getMode(behavior),
                fullColumnNames, aliasAsPrefix);
        // An active paging state becomes the result set's cursor, through which it reaches the
        // next page.
        if (this.pagingState != null) {
            resultSet.setQueryCursor(this.pagingState);
        }
        return resultSet;
    }

    protected AbstractResultSet createResultSet(DataQuery statement, Query query, int operation,
            int behavior, PagedSource rows) throws Exception {
        TableReference reference = null;
        if (query.getTable() != null) {
            reference = query.getTable().getReference();
        } else if (operation == 4) {
            reference = new TableReference(query.getTableName());
        }
        if (reference == null) {
            reference = new TableReference("DUMMY");
        }
        boolean passthrough = false;
        if (operation == 1) {
            passthrough = StringUtils2.toBoolean(this.connection.getProperty("QueryPassthrough"), false);
        }
        boolean queryColumns = !passthrough && (query.getFunctionCall() != null || query.getProcedureCall() != null || query.getTable() == null);
        int affectedRows;
        if (query.getSelect() == null && query.getDelete() == null && query.getUpdate() == null && !queryColumns && !passthrough) {
            affectedRows = 1;
            if (rows.size() > 0) {
                if (rows.getRows().get(0).getValue("@isnonquery") != null) {
                    affectedRows = StringUtils2.toInt(rows.getRows().get(0).getValue("affectedrows"), 1);
                }
                query = SchemaColumnResolver.queryFromRow(rows.getRows().get(0), reference.getTable());
                Hashtable calendar = this.connection.getReferenceSchema(reference, null, null);
                SchemaColumnResolver visitor = new SchemaColumnResolver(this.connection, null, reference.getCatalog(), reference.getSchema(),
                        reference.getTable(), calendar);
                query.getTable().setResolver(visitor);
                return new QueryResultSet(rows, query.getTable(), this.connection, statement, affectedRows, BehaviorFlags.getMode(behavior), false,
                        true);
            }
            return new IntegerResult(affectedRows);
        }
        Object resolver = null;
        String behaviorStr = this.getCapabilities().getIncludeSchema();
        // A missing or empty schema on the source drops the schema behavior, as a missing schema
        // row does for lists.
        if (!StringUtils2.isNullOrEmpty(behaviorStr) || passthrough) {
            if (rows.getSchema() == null || rows.getSchema().size() <= 0) {
                behaviorStr = null;
            } else if (passthrough) {
                behaviorStr = "FullSchema";
            }
        }
        Query resultQuery = query;
        if (StringUtils2.isNullOrEmpty(behaviorStr)) {
            Hashtable schema;
            if (queryColumns) {
                ColumnInfoList tableColumn = this.buildColumnList(reference.getCatalog(), reference.getSchema(), reference.getTable(), rows.getRows());
                if (tableColumn.size() == 0) {
                    return new IntegerResult(0);
                }
                schema = new Hashtable();
                schema.put(reference.getTable().toLowerCase(), tableColumn);
                resultQuery = SchemaColumnResolver.queryFromColumns(tableColumn, reference.getTable(), false);
            } else {
                schema = this.connection.getTableSchema(query.getTable());
                if (query.getSelect() != null && query.getSelect().hasWildcard()) {
                    resultQuery = SelectRewriter.expand(query, schema, null);
                } else if (query.getDelete() != null || query.getUpdate() != null) {
                    StringBuilder sql = new StringBuilder();
                    if (rows.size() > 0) {
                        String columnNames = rows.getRows().get(0).getValue("DELETEBY");
                        if (!StringUtils2.isNullOrEmpty(columnNames)) {
                            for (String column : StringUtils2.splitList(columnNames, true, ',')) {
                                if (sql.length() > 0) {
                                    sql.append(", ");
                                }
                                sql.append("[").append(column).append("]");
                            }
                        }
                    }
                    String tableName = reference.getTable();
                    if (sql.length() > 0) {
                        resultQuery = Query.parse("SELECT " + sql.toString() + " FROM [" + tableName + "]");
                    } else {
                        resultQuery = SchemaColumnResolver.queryFromColumnsForTable((ColumnInfoList) schema.get(tableName.toLowerCase()), tableName, true, query.getTable());
                    }
                }
            }
            ColumnFormulaMap binder = new ColumnFormulaMap(this.connection);
            binder.bind(query, null);
            resolver = new SchemaColumnResolver(this.connection, binder, reference.getCatalog(), reference.getSchema(), reference.getTable(), schema);
        } else if (behaviorStr.equalsIgnoreCase("FullSchema")) {
            SchemaBuilder schemaBuilder = new SchemaBuilder(reference.getTable(), rows.getRows(), rows.getSchema());
            resolver = schemaBuilder;
            resultQuery = SchemaColumnResolver.queryFromColumnsForTable(schemaBuilder.getColumns(), reference.getTable(), false, query.getTable());
        } else {
            if (!behaviorStr.equalsIgnoreCase("ColumnsOnly")) {
                throw new QbException3("", ErrorFactory2.format(
                        "Keyword not supported: '{0}'", new Object[]{behaviorStr}));
            }
            resolver = new SchemaBuilder(reference.getTable(), rows.getRows(), rows.getSchema());
        }
        if (resultQuery.getSelect() != null) {
            resultQuery.getSelect().setResolver((SqlVisitor) resolver);
        }
        // Schema-only gives an empty source; pagingState is not touched here.
        if (BehaviorFlags.isSchemaOnly(behavior)) {
            rows = new PagedSource(new ArrayList());
        }
        boolean fullColumnNames = Config.settings.getBoolean(ConnectionProperty.ADOOpsFullColumnNameForJoins, false);
        boolean aliasAsPrefix = Config.settings.getBoolean(ConnectionProperty.ADOOpsTableAliasAsPrefix, true);
        QueryResultSet resultSet = new QueryResultSet(rows, resultQuery.getTable(), this.connection, statement, -1, BehaviorFlags.getMode(behavior),
                fullColumnNames, aliasAsPrefix);
        return resultSet;
    }

    /**
     * Joins a folder and a name. One trailing "/" and then a trailing "db.rsc" are cut from p1. A
     * p2 starting with "/" is appended directly, an empty p1 yields p2, and otherwise a "/" goes
     * between; for example, ("data/", "Items.rsb") gives "data/Items.rsb".
     */
    protected static String joinPath(String p1, String p2) {
        if (p1.endsWith("/")) {
            p1 = p1.substring(0, p1.length() - 1);
        }
        if (p1.endsWith("db.rsc")) {
            p1 = p1.substring(0, p1.length() - "db.rsc".length());
        }
        return p2.startsWith("/") ? p1 + p2 : (!StringUtils2.isNullOrEmpty(p1) ? p1 + "/" + p2 : p2);
    }


    /**
     * Returns the scale to report for decimal, double and float columns, or null for other types
     * or when scale or size is missing or empty. A scale above the size is cut to size minus one:
     * size "10" with scale "12" gives "9", while scale "2" stays "2". Non-numeric values raise an
     * InvalidConnectionProperty error.
     */
    protected static String applyScaleLimit(String size, String scale, String type) throws QbException3 {
        if (scale != null && !scale.equals("") && size != null && !size.equals("")) {
            String precisionStr = type.toLowerCase();
            if (precisionStr.equals("decimal") || precisionStr.equals("double") || precisionStr.equals("float")) {
                try {
                    int scaleValue = NumberParser.parse(scale);
                    int sizeValue = NumberParser.parse(size);
                    return scaleValue > sizeValue ? "" + (sizeValue - 1) : "" + scale;
                } catch (Exception ex) {
                    throw ErrorFactory2
                            .create("InvalidConnectionProperty",
                                    "Invalid schema configuration: The scale and size (precision) must be numeric.", new Object[0]);
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Resolver handed to each new engine in initExecutor.
     */
    private static ClassResolver classResolver() {
        return ClassResolver2.getDefault();
    }


    /**
     * Chooses the target of a row request. When isDeNormalized is set and Config.scripts has an
     * entry for tableName, that script is resolved and run; otherwise tableName is used as a path
     * or object name.
     */
    protected List<ParamMap> fetchRows(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers, int operation, CallType callType, boolean isDeNormalized) throws Exception {
        List result = null;
        Searchable api = null;
        if (isDeNormalized && Config.scripts != null && Config.scripts.containsKey(tableName)) {
            api = (Searchable) ThreadUtil.resolveScript(Config.scripts.get(tableName));
        }
        if (api == null) {
            result = this.fetchRows(query, params, maxRows, tableName, headers, operation, callType);
        } else {
            result = this.fetchRows(query, params, maxRows, api, headers, operation, callType);
        }
        return result;
    }

    /**
     * Shorthand for a request by path with no query, no parameters and behavior 0.
     */
    protected List<ParamMap> fetchRows(String requestPath, Hashtable headers, int operation, CallType callType)
            throws Exception {
        return this.fetchRows((PreparedQuery) null, null, 0, requestPath, headers, operation, callType);
    }

    /**
     * Shorthand for running a script object with no query, no parameters and behavior 0.
     */
    protected List<ParamMap> fetchRows(Searchable target, Hashtable headers, int operation, CallType callType)
            throws Exception {
        return this.fetchRows((PreparedQuery) null, null, 0, target, headers, operation, callType);
    }

    /**
     * Runs a request on the engine and returns the rows it pushed. A request made while another
     * one runs (an operation reading the columns of its table, say) gets an engine of its own,
     * so that the running request keeps its inputs and its collector.
     */
    protected List<ParamMap> fetchRows(PreparedQuery queryObject, List<TypedParameter> params, int maxRows, Object requestTarget,
            Hashtable headers, int operation, CallType callType) throws Exception {
        // A nested call sees running already true. It parks the outer engine and clears the field,
        // so fetchRowsOnce builds a fresh one; the finally block puts the outer engine back and
        // drops the nested one.
        QuickBooksDataProvider outer = this.running ? this.executor : null;
        if (outer != null) {
            this.executor = null;
        }
        // Saving and restoring the flag, rather than clearing it, keeps an outer request marked as
        // running after a nested one returns or throws.
        boolean wasRunning = this.running;
        this.running = true;
        try {
            return this.fetchRowsOnce(queryObject, params, maxRows, requestTarget, headers, operation, callType);
        } finally {
            this.running = wasRunning;
            if (outer != null) {
                this.executor = outer;
            }
        }
    }

    /**
     * Runs one request on the current engine with retries and returns the rows the ResultCollector
     * gathered. The target is a Searchable script, a script file, a file found under the schema
     * path, or a named object resolved through the type mapper.
     */
    private List<ParamMap> fetchRowsOnce(PreparedQuery queryObject, List<TypedParameter> params, int maxRows, Object requestTarget,
            Hashtable headers, int operation, CallType callType) throws Exception {
        Query query = queryObject == null ? null : queryObject.getQuery();
        // Null headers are replaced with an empty table so prepareRequest can add the method
        // header.
        if (headers == null) {
            headers = new Hashtable();
        }
        // The first request builds the engine; later ones reset it so inputs from the previous
        // request do not carry over.
        if (this.executor == null) {
            this.initExecutor();
        } else {
            this.executor.reset();
        }
        ResultCollector collector = new ResultCollector();
        RetryableException error = null;
        // Waits between attempts are 2000 ms before the second, 4000 before the third and 8000
        // before the fourth, because doubling starts after the second failure; an interrupted
        // sleep is ignored and the retry goes ahead.
        int sleepTime = 2000;
        int retryCount = 0;
        // Retries a failed request, doubling the wait after the second attempt
        while (retryCount < MAX_RETRIES) {
            try {
                if (retryCount > 0) {
                    try {
                        Thread.sleep((long) sleepTime);
                    } catch (InterruptedException ignored) {
                    }

                    // The engine is reset before each retry, and prepareRequest below sets the
                    // same inputs and collector again.
                    this.executor.reset();
                    this.connection.log(Messages.format("Retrying the request attempt number [{0}] after finding error: {1}",
                            retryCount, StringUtils2.describe(error)), 4);
                }

                this.prepareRequest(queryObject, params, query, maxRows, headers, operation, collector);
                // Searchable targets run directly; a string runs as a script file when the call is
                // an operation or the name is an existing file.
                if (requestTarget instanceof Searchable) {
                    this.executor.run((Searchable) requestTarget);
                } else {
                    String objectName = (String) requestTarget;
                    if (callType == CallType.CALL_OPERATION || StringUtils2.fileExists(objectName)) {
                        this.runScriptFile(objectName);
                    } else {
                        // Otherwise the name is resolved against the engine's context into a file
                        // name and a display name, and the file name is looked for under the
                        // resolved schema path.
                        String api = this.connection.resolvePath(this.connection.getSchemaPath(), false);
                        String defaultText = PathJoiner.resolveName(this.executor.getContext(), objectName);
                        String displayName = PathJoiner.resolveDisplayName(this.executor.getContext(), objectName);
                        String jsonText = StringUtils2.combinePath(api, defaultText);
                        if (StringUtils2.fileExists(jsonText)) {
                            this.runScriptFile(jsonText);
                        } else {
                            // With no such file, the type mapper must know the name. An unknown
                            // name is logged at level 2 as an invalid object, prefixed with the
                            // schema name when there is one, and an empty list comes back without
                            // throwing.
                            Session session = this.getTypeMapper();
                            String defaultName = session.resolve(defaultText);
                            if (StringUtils2.isNullOrEmpty(defaultName)) {
                                String fullName = displayName;
                                String schemaName = this.connection.getSchemaName();
                                if (schemaName != null && schemaName.length() > 0) {
                                    fullName = schemaName + "." + displayName;
                                }
                                this.connection.log(Messages.format("Invalid object name '{0}'.", new Object[]{fullName}), 2);
                                return new ArrayList();
                            }
                            runObjectFile(defaultName, defaultText, api);
                        }
                    }
                }
                // Success clears the error from an earlier attempt so it is not rethrown.
                error = null;
                break;
            } catch (RetryableException error2) {
                error = error2;
                if (retryCount > 0) {
                    sleepTime *= 2;
                }
                ++retryCount;
            }
        }

        // After four failed attempts, the last RetryableException is thrown.
        if (error != null) {
            throw error;
        } else {
            return collector.getRows();
        }
    }

    private void prepareRequest(PreparedQuery query, List<TypedParameter> params, Query queryText, int maxRows,
            Hashtable headers, int operation, ResultCollector collector) throws QbException3 {
        this.setRequestParams(this.connection, queryText, params, maxRows);
        // fetchBatch passes null, since its rows are read through an OperationIterator instead of
        // a collector.
        if (collector != null) {
            this.executor.setCollector(collector);
        }
        switch (operation) {
            case 0:
                headers.put("@x-http-method", "GET");
                break;
            case 1:
                headers.put("@x-http-method", "POST");
                break;
            case 2:
                headers.put("@x-http-method", "MERGE");
                break;
            case 3:
                headers.put("@x-http-method", "DELETE");
                break;
            case 4:
                headers.put("@x-http-method", "GETDELETED");
        }
        this.executor.setHeaders(headers);
    }

    /**
     * Makes the same target choice as the list fetchRows, but sets the request up as a PagedSource
     * instead of running it.
     */
    protected PagedSource fetchBatch(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers, int operation, CallType callType, boolean isDeNormalized) throws Exception {
        PagedSource result = null;
        Searchable api = null;
        if (isDeNormalized && Config.scripts != null && Config.scripts.containsKey(tableName)) {
            api = (Searchable) ThreadUtil.resolveScript(Config.scripts.get(tableName));
        }
        if (api == null) {
            result = this.fetchBatch(query, params, maxRows, tableName, headers, operation, callType);
        } else {
            result = this.fetchBatch(query, params, maxRows, api, headers, operation, callType);
        }
        return result;
    }

    protected PagedSource fetchBatch(String requestPath, Hashtable headers, int operation, CallType callType)
            throws Exception {
        return this.fetchBatch((PreparedQuery) null, null, 0, requestPath, headers, operation, callType);
    }

    protected PagedSource fetchBatch(Searchable target, Hashtable headers, int operation, CallType callType)
            throws Exception {
        return this.fetchBatch((PreparedQuery) null, null, 0, target, headers, operation, callType);
    }

    /**
     * Sets up a streaming request: instead of running the target, each attempt builds an
     * OperationIterator over it, which the PagedSource reads from later. Unlike fetchRows, it does
     * not swap the engine for nested requests, so it works on the shared engine.
     */
    protected PagedSource fetchBatch(PreparedQuery queryObject, List<TypedParameter> params, int maxRows, Object requestTarget,
            Hashtable headers, int operation, CallType callType) throws Exception {
        Query query = queryObject == null ? null : queryObject.getQuery();
        if (headers == null) {
            headers = new Hashtable();
        }
        if (this.executor == null) {
            this.initExecutor();
        } else {
            this.executor.reset();
        }
        // The source is created before the attempts so each iterator can take its visitor, and its
        // start time is what executeBatch logs a page with.
        PagedSource iterator = new PagedSource(this, queryObject, params, requestTarget, headers, operation);
        iterator.setStartTime(System.currentTimeMillis());
        OperationIterator resultIterator = null;
        RetryableException error = null;
        int sleepTime = 2000;
        int retryCount = 0;
        // Retries a failed request, doubling the wait after the second attempt
        while (retryCount < MAX_RETRIES) {
            try {
                if (retryCount > 0) {
                    try {
                        Thread.sleep((long) sleepTime);
                    } catch (InterruptedException ignored) {
                    }

                    this.connection.log(Messages.format("Retrying the request attempt number [{0}] after finding error: {1}",
                            retryCount, StringUtils2.describe(error)), 4);
                    this.executor.reset();
                }

                this.prepareRequest(queryObject, params, query, maxRows, headers, operation, null);
                if (requestTarget instanceof Searchable) {
                    // Each target kind (Searchable, script file, schema file or named object)
                    // becomes an iterator carrying the source's visitor.
                    resultIterator = this.createIterator((Searchable) requestTarget, headers, iterator.getVisitor());
                } else {
                    String objectName = (String) requestTarget;
                    if (callType == CallType.CALL_OPERATION || StringUtils2.fileExists(objectName)) {
                        resultIterator = this.createIterator(objectName, headers, iterator.getVisitor());
                    } else {
                        String api = this.connection.resolvePath(this.connection.getSchemaPath(), false);
                        String defaultText = PathJoiner.resolveName(this.executor.getContext(), objectName);
                        String displayName = PathJoiner.resolveDisplayName(this.executor.getContext(), objectName);
                        String jsonText = StringUtils2.combinePath(api, defaultText);
                        if (StringUtils2.fileExists(jsonText)) {
                            resultIterator = this.createIterator(jsonText, headers, iterator.getVisitor());
                        } else {
                            Session session = this.getTypeMapper();
                            String defaultName = session.resolve(defaultText);
                            if (StringUtils2.isNullOrEmpty(defaultName)) {
                                String fullName = displayName;
                                String schemaName = this.connection.getSchemaName();
                                if (schemaName != null && schemaName.length() > 0) {
                                    fullName = schemaName + "." + displayName;
                                }

                                this.connection.log(Messages.format("Invalid object name '{0}'.", new Object[]{fullName}), 2);
                                // An unknown object name is logged and an empty source is returned
                                // without throwing.
                                return new PagedSource(new ArrayList());
                            }

                            resultIterator = this.createFileIterator(defaultName, defaultText, api, headers, iterator.getVisitor());
                        }
                    }
                }

                error = null;
                break;
            } catch (RetryableException error1) {
                error = error1;
                if (retryCount > 0) {
                    sleepTime *= 2;
                }

                ++retryCount;
            }
        }

        if (error != null) {
            throw error;
        } else {
            // First row 1 and row limit -1 are set on the iterator before the source takes it.
            resultIterator.setFirstRow(1);
            resultIterator.setRowLimit(-1);
            iterator.setIterator(resultIterator);
            return iterator;
        }
    }

    /**
     * Creates the engine, giving it a folder of native libraries when one is found: the
     * connection's location folder if it holds *.dll files, else its "bin" subfolder if that holds
     * any. When neither does, or the lookup fails, null is passed.
     */
    private void initExecutor() throws QbException3 {
        String jarFolder = null;
        try {
            String locationFolder = StringUtils2.getDirectory(this.connection.getLocation2());
            if (!StringUtils2.isNullOrEmpty(locationFolder)) {
                String binFolder = StringUtils2.combinePath(locationFolder, "bin");
                if (StringUtils2.listFiles(locationFolder, "*.dll").length != 0) {
                    jarFolder = locationFolder;
                } else if (StringUtils2.directoryExists(binFolder) && StringUtils2.listFiles(binFolder, "*.dll").length != 0) {
                    jarFolder = binFolder;
                }
            }
        } catch (Exception ignored) {
        }

        this.executor = new QuickBooksDataProvider(null, jarFolder, classResolver());
    }

    /**
     * Publishes the request to scripts as the context variables "query", "parameters", "behavior"
     * (the maxRows value) and "connection", plus "statement" when there is an enclosing statement,
     * and installs resolvers for connection and request values.
     */
    private void setRequestParams(BaseConnection p_connection, Query queryText, List<TypedParameter> params, int maxRows)
            throws QbException3 {
        this.executor.getContext().getItem().options.relaxed = true;
        this.executor.getContext().getItem().options.silent = true;
        this.executor.getContext().setVariable("query", queryText);
        this.executor.getContext().setVariable("parameters", params);
        this.executor.getContext().setVariable("behavior", Integer.valueOf(maxRows));
        this.executor.getContext().setVariable("connection", p_connection);
        this.executor.setResolvers(new StringResolver[]{new ConnectionResolver(p_connection), new RequestParamsResolver(queryText, params, maxRows)});
        DataQuery statement = this.findRootStatement();
        if (statement != null) {
            this.executor.getContext().setVariable("statement", statement);
        }
    }

    /**
     * Runs the script file on the engine's context; rows go to whatever collector prepareRequest
     * installed.
     */
    private void runScriptFile(String fileName) throws QbException3 {
        this.executor.getContext().runFile(fileName);
    }

    /**
     * Runs a named object through a FileOperation. File settings are enabled and pointed at the
     * connection location, and the operation is configured with the schema path, the resolved file
     * name and the type mapper's name before it runs on the request context.
     */
    private void runObjectFile(String objectName, String typeName, String jsonPath) throws QbException3 {
        RequestContext rpt = this.executor.getContext().getItem();
        FileOperation operation = new FileOperation(null);
        rpt.getFileSettings().enabled = true;
        rpt.getFileSettings().location = this.connection.getLocation2();
        operation.configure(jsonPath, typeName, objectName, null, null);
        operation.execute(rpt);
    }

    /**
     * Wraps a script object or file name in an OperationIterator on the engine's context.
     */
    private OperationIterator createIterator(Object query, Hashtable headers, ItemVisitor simplifier)
            throws QbException3 {
        return OperationIterator
                .create(this.executor.getContext(), query, null, headers, simplifier, true);
    }

    /**
     * Streaming counterpart of runObjectFile: the FileOperation is configured the same way but
     * handed to an OperationIterator instead of being run.
     */
    private OperationIterator createFileIterator(String objectName, String defaultName, String jsonPath,
            Hashtable headers, ItemVisitor simplifier) throws QbException3 {
        ReportExecutor executor = this.executor.getContext();
        RequestContext rpt = executor.getItem();
        FileOperation operation = new FileOperation(null);
        rpt.getFileSettings().enabled = true;
        rpt.getFileSettings().location = this.connection.getLocation2();
        operation.configure(jsonPath, defaultName, objectName, null, null);
        return OperationIterator.create(executor, operation, null, headers, simplifier, true);
    }

    /**
     * Case-insensitive linear search, used to keep inferred column names unique.
     */
    private boolean containsName(List<String> names, String name) {
        for (String item : names) {
            if (StringUtils2.equalsIgnoreCase(item, name)) {
                return true;
            }
        }

        return false;
    }

    // Walks up the owner chain to the nearest enclosing statement
    private DataQuery findRootStatement() {
        // The search starts at this executor's owner, so this instance is never returned; the
        // result is null when no owner in the chain is a DataQuery.
        QueryResult statement = this;
        while (statement.getOwner() != null) {
            statement = statement.getOwner();
            if (statement instanceof DataQuery) {
                return (DataQuery) statement;
            }
        }

        return null;
    }

    private boolean hasSchemaRow(List<ParamMap> rows) {
        if (rows != null && rows.size() > 0) {
            ParamMap row = rows.get(0);
            try {
                return row.getValue("@isschema") != null;
            } catch (QbException3 ex) {
                return false;
            }
        } else {
            return false;
        }
    }
    

    // ---------------------------------------------------------------- other names

    public BaseConnection getConnection() {
        return this.connection;
    }

    /**
     * Alias of setListener, so the connection also passes down the parent chain.
     */
    public void setConnection(ConnectionOwner owner) {
        this.setListener(owner);
    }

    /** Reads the rows of a request (the name QueryResultSet reads the next page under). */
    protected List<ParamMap> execute(PreparedQuery queryObject, List<TypedParameter> params, int maxRows, Object requestTarget,
            Hashtable headers, int operation, CallType callType) throws Exception {
        return this.fetchRows(queryObject, params, maxRows, requestTarget, headers, operation, callType);
    }

    /**
     * Alias of createPagingState; it changes pagingState and headers the same way.
     */
    protected PagingState nextCursor(ParamMap row, Hashtable headers, String tableName, PreparedQuery query,
            List<TypedParameter> params, long startTime) throws QbException3 {
        return this.createPagingState(row, headers, tableName, query, params, startTime);
    }

    /**
     * Alias of the fetchRows overload that may pick a configured script for tableName.
     */
    protected List<ParamMap> executeSysQuery(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers, int operation, CallType callType, boolean isDeNormalized) throws Exception {
        return this.fetchRows(query, params, maxRows, tableName, headers, operation, callType, isDeNormalized);
    }

    /**
     * Alias of the request-running fetchRows, so a nested call also gets its own engine.
     */
    protected List<ParamMap> executeDdl(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers, int operation, CallType callType) throws Exception {
        return this.fetchRows(query, params, maxRows, tableName, headers, operation, callType);
    }

    /**
     * Path-only alias of fetchRows with no query or parameters.
     */
    protected List<ParamMap> invokeScript(String requestPath, Hashtable headers, int operation, CallType callType) throws Exception {
        return this.fetchRows(requestPath, headers, operation, callType);
    }

    /**
     * Alias of the request-running fetchRows with tableName as the target.
     */
    protected List<ParamMap> invokeScriptWithContext(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers, int operation, CallType callType) throws Exception {
        return this.fetchRows(query, params, maxRows, tableName, headers, operation, callType);
    }

    /**
     * Runs through executeList, so rows are materialized and paging may start.
     */
    protected ResultCursor executeStatement(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers) throws Exception {
        return this.executeList(query, params, maxRows, tableName, headers);
    }

    /**
     * Also runs through executeList, with the same paging and logging.
     */
    protected ResultCursor executeScript(PreparedQuery query, List<TypedParameter> params, int maxRows, String tableName,
            Hashtable headers) throws Exception {
        return this.executeList(query, params, maxRows, tableName, headers);
    }

    /**
     * Package-level entry to the streaming fetchBatch; unlike fetchRows, it runs on the shared
     * engine.
     */
    PagedSource createPage(PreparedQuery query, List<TypedParameter> params, int maxRows, Object requestTarget,
            Hashtable headers, int operation, CallType callType) throws Exception {
        return this.fetchBatch(query, params, maxRows, requestTarget, headers, operation, callType);
    }
}
