package SelneNor;

import java.util.ArrayList;

/**
 * Base for queries that may be executed from a local cache.
 */
abstract class CachedQuery extends DataQuery {

    /**
     * Checked in doExecute before the cache is tried; true from construction until setCacheEnabled
     * changes it.
     */
    protected boolean cacheEnabled;

    /**
     * Initializes a new CachedQuery object.
     */
    protected CachedQuery() {
        cacheEnabled = true;
    }

    /**
     * Specifies whether or not the cache should be used to execute the query.
     *
     * @param enable enables or disables cache execution ; enabled by default
     */
    public void setCacheEnabled(boolean enable) {
        cacheEnabled = enable;
    }

    /**
     * Checks that the connection is available.
     *
     * @exception Exception propagated exception
     */
    @Override
    protected void postSetup() throws Exception {
        // Fails with error 240 when no connection is set and 201 when one is set but not
        // connected, so execution never starts without a live connection.
        if (connection == null)
            throw SqlErrors.create(240);
        else if (!connection.isConnected())
            throw SqlErrors.create(201);
    }

    /**
     * Execute against given parameters and return a result set.
     *
     * @return result set
     * @exception Exception propagated exception
     */
    @Override
    protected ResultCursor doExecute() throws Exception {
        // Schema-only requests that the connection does not run as queries, and queries with
        // useCache set, return no rows with only the statement of the default request; neither the
        // cache nor the source is consulted.
        if (BehaviorFlags.isSchemaOnly(maxRows) && !Config.current.getBoolean(ConnectionProperty.SupportSchemaOnlyQuery, false)) {
            Query request = prepareDefault();
            return new QueryResultSet(new ArrayList(), request.getStatement(), connection, this);
        } else if (useCache) {
            Query request = prepareDefault();
            return new QueryResultSet(new ArrayList(), request.getStatement(), connection, this);
        }

        // The getSelect null check must come first because canUseCache reads the select's joins. A
        // null or failed cache result is not fatal: a failure is logged at level 1 and execution
        // falls through to the live query.
        if (cacheEnabled && query.getSelect() != null && canUseCache()) {
            try {
                ResultCursor cached = fromCache();
                if (cached != null)
                    return cached;
            } catch (Exception ex) {
                connection.log(Messages.format("Cache failed: {0}", new Object[] { StringUtils2.getExceptionMessage(ex) }), 1);
            }
        }
        
        // check if we support queryless expressions
        if (!Config.current.getBoolean(ConnectionProperty.SupportNoTableQuery, false) && 
            query.getSelect() != null && "".equals(query.getSelect().getTableName())) {
            
            // A SELECT with an empty table name is answered locally with one row whose column X
            // holds "X", prepared with exec mode "Disable".
            ArrayList data = new ArrayList();
            ParamMap row = PropertyBagFactory.create();
            row.set("X", "X");
            data.add(row);
            Query request = prepareQuery("Disable");
            return new QueryResultSet(data, request.getStatement(), connection, this);
        }

        ResultCursor result = executeUncached();
        // With autocache on, rows are also written to the active cache database as they are read;
        // wrapWithCache returns the cursor unchanged when there is none.
        return connection.getBoolean("autocache", false) ? wrapWithCache(connection.getCache().activeDatabase, result) : result;
    }
    
    /**
     * Creates a cache table named after the select's table and returns a cursor that stores rows
     * into it; if wrapping fails, the cache is completed as unsuccessful and the original cursor
     * is returned.
     */
    protected ResultCursor wrapWithCache(final CacheSession database, final ResultCursor cursor) throws Exception {
        // nothing to cache without a database and a table name
        if (database == null || query.getSelect() == null || StringUtils2.isNullOrEmpty(query.getSelect().getTableName()))
            return cursor;

        // determine table name
        String cname = MetadataUtils.normalizeTableName(query.getSelect().getTableName());
        
        // prepare a SELECT request for the table, bound to the cursor
        Query request = SelectRewriter.fromCursor(Query.parse(
            "SELECT * FROM [" + cname + "]"), cursor);
        
        // bind each select item to its result field
        ColumnInfo[] fields = cursor.getFields();
        // Pairs select item i with field i, so the rewritten request must have at least as many
        // items as the cursor has fields.
        for (int i = 0; i < fields.length; i++) {
            ColumnAlias item = request.getSelect().getSelectList().get(i);
            item.setBinding(new FieldBinding(fields[i]));
        }

        boolean returnForward = database.getOptions().isReturnForward();
        boolean base64 = database.getOptions().isBase64();
        boolean convertText = database.getOptions().isConvertText();
       
        // With return-forward on, existing rows of the table are dropped before it is recreated.
        if (returnForward)
            database.clearTable(cname);

        database.createTable(cname, request.getStatement(), cursor.getFields(), convertText, base64, null);
            
        try {
            // wrap the cursor: store its rows and complete the cache when it closes
            return new CallbackCursor(cursor,
                new CursorCallback() { 
                    // Receives the cursor and stores its rows.
                    @Override
                    public void invoke(Object param) throws Exception { 
                        database.store((ResultCursor)param); 
                    } 
                },
                new CursorCallback() { 
                    // Receives a Boolean success flag; the listener hears of it before the cache
                    // database is completed.
                    @Override
                    public void invoke(Object param) throws Exception { 
                        CacheListener connection = CachedQuery.this.connection.getCacheListener();

                        if (connection != null)
                            connection.tableCached(cname, ((Boolean)param).booleanValue());

                        database.complete(((Boolean)param).booleanValue()); 
                    } 
                });
        } catch (Exception ex) {
            // if wrapping failed then release cache
            database.complete(false);
        }
        
        // Reached only when wrapping failed.
        return cursor;
    }

    /**
     * Execute the query locally from the cache.
     *
     * @return result set
     * @exception Exception propagated exception
     */
    protected ResultCursor fromCache() throws Exception {
        // Requires getCache().queryCache to be non-null; canUseCache checks this before doExecute
        // calls it.
        return connection.getCache().queryCache.execute(this);
    }

    /**
     * Utility method that prepares default query request
     *
     * @return generated request
     * @exception Exception propagated exception
     */
    protected Query prepareDefault() throws Exception {
        return prepareQuery(null);
    }

    /**
     * Utility method that prepares a query request.
     *
     * @param exec execution mode passed to the pre-selection query
     * @return generated request
     * @exception Exception propagated exception
     */
    protected Query prepareQuery(String exec) throws Exception {
        // Refreshed on every call because the pre-selection below reads it.
        this.sqlExpression = this.createSqlExpression();

        // prepare
        Query request = query;
        // Taken from the original query before any rewrite, so the pre-selection test below sees
        // the unrewritten select list even when the rewritten request is returned.
        CloneableList list = query.getStatement().getSelectList();

        // rewrite the request when the select requires it
        if (query.getSelect() != null && query.getSelect().isWildcard())
            request = SelectRewriter.rewrite(query, this);

        // when the first select item has no source, add a pre-selection
        // on the query's context
        if (list.size() > 0 && ((ColumnAlias)list.get(0)).getSource() == null) {

            TableReference source = sqlExpression;

            if (source == null)
                source = new TableReference("");

            if (source != null && source.getTable() != null) {
                // create and prepare the pre-selection query ..
                PreSelectQuery bquery = new PreSelectQuery(connection);
                bquery.setExecMode(exec);
                bquery.prepare(query, options);

                PreSelect select = new PreSelect(connection,
                    bquery, source.getCatalog(), source.getSchema(), source.getTable(), options);

                // set prescan ..
                request.getStatement().setPreSelect(select);
            }
        }

        return request;
    }

    /**
     * Execute the query and return the result set.
     *
     * @return result set
     * @exception Exception propagated exception
     */
    protected abstract ResultCursor executeUncached() throws Exception;

    /**
     * Test if the cache can be used to execute the query
     *
     * @return true if the cache can execute the query
     */
    protected boolean canUseCache() {
        // requires a cache on the connection and an online connection
        boolean offline = connection.getBoolean("offline", false);

        // Expects query.getSelect() to be non-null, which doExecute checks first. Any join rules
        // the cache out.
        return connection.getCache().queryCache != null &&
               !offline &&
               !BehaviorFlags.isSchemaOnly(maxRows) &&
               query.getSelect().getJoins().size() <= 0; /* join operations */
    }

}
