/*
 * Adapts a QbSession to the QueryProvider interface, or acts as a base class whose subclass
 * overrides the on* hooks when it is built with the no-arg constructor. Metadata, transaction and
 * connection calls go to a matching hook, which by default forwards to the session. Select and
 * union statements run here: their tables' columns are fetched from the session, pseudo-columns
 * are marked, and a QueryCursor executes the rewritten statement. Other prepared queries, and
 * selects the session fully supports, go to the session's select. setListener must run before any
 * cursor or query, because it supplies the registry they receive.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DelegatingConnection implements QueryProvider{
    
    /**
     * Null only when the protected no-arg constructor was used; in that case the subclass must
     * supply behaviour through the on* hooks.
     */
    private QbSession dataSource;
    /**
     * Stays null until setListener runs, and is handed to every cursor built here.
     */
    private ConnectionOwner registry;
    /**
     * Fixed at construction and never recomputed, even if the session changes later.
     */
    private boolean isDelegating;
    private QueryResult context;

    /**
     * Registers this provider as the session's context, then checks that a session was given and
     * that it is not this same object. A subclass that is also a QbSession must therefore override
     * the hooks rather than pass itself in.
     */
    public DelegatingConnection(QbSession dataSource) {
        this.dataSource = dataSource;
        this.dataSource.setContext(this);
        Assert.isTrue(this.dataSource != null, "You should pass data source instance to ExecModel c-tor");
        Assert.isTrue(this.dataSource != this, "When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
        this.isDelegating = this.dataSource instanceof QueryProvider;
    }
    
    /**
     * Leaves no session behind the provider, so each hook that checks for a session must be
     * overridden.
     */
    protected DelegatingConnection() {
        this.dataSource = null;
    }

    @Override
    public BatchSource openCursor(ResultSink3 statement, boolean scrollable,
                                int fetchSize, int timeoutMillis, int scrollType, int concurrencyType,
                                TableReference context, int fetchDirection, JoinKind op) throws Exception {
        // For example, with a session that implements QueryProvider, a UnionStatement is passed to
        // the session's openCursor. A SelectStatement always gets a cursor built locally.
        return isDelegated(statement)
                ? ((QueryProvider) dataSource).openCursor(statement, scrollable, fetchSize, timeoutMillis, scrollType, concurrencyType, context, fetchDirection, op)
                : newStatement(statement, scrollable, fetchSize, timeoutMillis, scrollType, concurrencyType, context, fetchDirection, op);
    }

    /**
     * Builds a SelectCursor for a SelectStatement and a GenericCursor for anything else. Both
     * receive the registry, the session and this provider, so setListener must have run first.
     */
    private BatchSource newStatement(ResultSink3 query,
                                   boolean scrollable, int fetchSize, int timeoutMillis, int scrollType, int concurrencyType,
                                   TableReference context, int fetchDirection, JoinKind op) throws Exception {
        if (query instanceof SelectStatement) {
            SelectStatement statement = (SelectStatement) query;
            return new SelectCursor(registry, dataSource, this, scrollable, fetchSize, timeoutMillis, scrollType, concurrencyType, statement, context, fetchDirection, op);
        }
        return new GenericCursor(registry, dataSource, this, scrollable, fetchSize, timeoutMillis, scrollType, concurrencyType, context, fetchDirection, op);
    }

    @Override
    public void setContext(QueryResult context) {
        this.context = context;
    }

    @Override
    public QueryResult getContext() {
        return context;
    }

    /**
     * Forwards the listener to the session when there is one, then stores it and registers five
     * handlers on it. Each call creates a new set of handlers, so calling twice registers them
     * twice.
     */
    @Override
    public void setListener(ConnectionOwner listener) {
        if (dataSource != null) {
            dataSource.setListener(listener);
        }
        this.registry = listener;
        this.registry.register(new SchemaHandler());
        this.registry.register(new MetadataHandler());
        this.registry.register(new FunctionHandler());
        this.registry.register(new ProcedureHandler());
        this.registry.register(new ConnectionHandler());
    }

    /**
     * Opens the session. With the no-arg constructor there is no session, so a subclass has to
     * override this.
     */
    @Override
    public void connect() throws Exception {
        dataSource.open();
    }

    @Override
    public void disconnect() throws Exception {
        dataSource.close();
    }

    /**
     * Returns the session held here rather than creating a new one.
     */
    @Override
    public QbSession openSession() throws Exception {
        return dataSource;
    }

    /**
     * Accepts only UnionStatement and SelectStatement. Anything else fails with the statement
     * rendered by DialectTranslator in the message.
     */
    @Override
    public ResultCursor executeQuery(PagedRequestBase column, List<TypedParameter> args, int fetchProps, QueryPlan meta) throws Exception {
        if (!Validator.isSupported(column)) {
            throw new Exception("Provider doesn't support query: " + DialectTranslator.getInstance().translate(column));
        } else {
            // Rewrites the statement in place before execution, so the cursor sees pseudo-columns
            // already marked.
            markPseudoColumns(column);
            QueryCursor handle = new QueryCursor(registry, this, args);
            handle.execute(column, meta);
            return handle;
        }
    }

    /**
     * Runs a SELECT locally unless isDelegated holds for the statement's options. A session that
     * implements ConnectionExecutor is first asked how much of the query it can evaluate.
     */
    @Override
    public ResultCursor executeQuery(PreparedQuery preparedQuery, List<TypedParameter> args, int fetchProps) throws Exception {
        if (Validator.isSelect(preparedQuery) && !isDelegated(preparedQuery.getStatement().getOptions())) {
            PagedRequestBase column =  preparedQuery.getStatement().getColumnFilter();
            QueryPlan meta = new QueryPlan(preparedQuery.getStatement().getOptions());
            if (dataSource != null) {
                if (dataSource instanceof ConnectionExecutor) {
                    ConnectionExecutor provider = (ConnectionExecutor) dataSource;
                    EvaluationResult result = provider.evaluate(preparedQuery);
                    ResultCompleteness cond = result.getCompleteness();
                    if (cond != null) {
                        // Complete hands the whole query to the session. Partial records the
                        // supported and unsupported parts in the plan and then runs locally. A
                        // null completeness, or any other value, leaves the plan unchanged.
                        switch (cond) {
                            case Complete:
                                return dataSource.select(preparedQuery, args, fetchProps);
                            case Partial:
                                meta.setPartial(result.getSupportedPart(), result.getUnsupportedPart());
                                break;
                        }
                    }
                }
            }
            // Reached with a plan built from the statement options, possibly marked partial above,
            // and executed through the statement's column filter.
            return executeQuery(column, args, fetchProps, meta);
        }
        // Non-select statements, and those isDelegated claims, are only possible through a
        // session; without one they fail with the statement text.
        if (dataSource == null) {
            throw new Exception("Provider doesn't support query: " + preparedQuery.getStatement().getText());
        } else {
            return dataSource.select(preparedQuery, args, fetchProps);
        }
    }

    // marks the columns that are pseudo-columns of their tables: inputs the source takes, not in its rows
    private void markPseudoColumns(ResultSink3 statement) throws Exception {
        // Without a session the list stays empty, but the filter still runs over the statement
        // with zero known columns.
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        if (dataSource != null)
            collectColumns(statement, columns);
        new PseudoColumnFilter(columns.toArray(new ColumnInfo[columns.size()])).rewriteStatement(statement);
    }

    /**
     * Walks both sides of a union, and for a select walks each FROM table along its join chain
     * through getJoin().getJoinedTable(). Subqueries are searched recursively, and named tables
     * with no context are fetched from the session unless ProviderConnection.isMetadataTable
     * matches them. For example, FROM a JOIN (subquery over b) adds a's columns and then b's.
     */
    private void collectColumns(ResultSink3 statement, List<ColumnInfo> columns) throws Exception {
        if (statement instanceof UnionStatement) {
            collectColumns(((UnionStatement) statement).getLeft(), columns);
            collectColumns(((UnionStatement) statement).getRight(), columns);
        } else if (statement instanceof SelectStatement) {
            for (TableReference table : ((SelectStatement) statement).getTables())
                for (TableReference t = table; t != null; t = t.getJoin() == null ? null : t.getJoin().getJoinedTable())
                    if (t.getSubquery() != null)
                        collectColumns(t.getSubquery(), columns);
                    else if (t.getTableName() != null && t.getContext() == null && !ProviderConnection.isMetadataTable(t.getTableName()))
                        columns.addAll(Arrays.asList(dataSource.getColumns(t.getCatalogName(), t.getSchemaName(), t.getTableName())));
        }
    }

    /**
     * Static checks on statement kind that need no provider state.
     */
    private static class Validator {
        public static boolean isSelect(PreparedQuery query) throws Exception {
            return query.getStatement().getStatementType().compareTo(StatementType.SELECT) == 0;
        }

        public static boolean isSupported(ResultSink3 query) {
            return query instanceof UnionStatement || query instanceof SelectStatement;
        }
    }

    /**
     * True only when the session implements QueryProvider and the statement is not a
     * SelectStatement; for example, a UnionStatement is delegated but a plain select never is.
     */
    private boolean isDelegated(ResultSink3 query) {
        return isDelegating && !(query instanceof SelectStatement);
    }

    @Override
    public ResultCursor executeQuery(PreparedQuery preparedQuery) throws Exception {
        return null;
    }

    @Override
    public ConnectorCapabilities getCapabilities() {
        return onGetDbOption();
    }

    @Override
    public TableInfo[] getViews(String catalog, String schema) throws Exception {
        return onGetViews(catalog, schema);
    }

    @Override
    public String[] getTableNames() throws Exception {
        return onGetCatalogNames();
    }

    @Override
    public NamedParameters[] getSchemas(String query) throws Exception {
        return onGetCatalogInfo(query);
    }

    @Override
    public void testConnection() throws Exception {
        onReset();
    }

    @Override
    public boolean isConnected() throws Exception {
        return onGetAutoCommit();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        onSetAutoCommit(autoCommit);
    }

    @Override
    public void begin() throws Exception {
        onBeginTransaction();
    }

    @Override
    public void commit() throws Exception {
        onCommitTransaction();
    }

    @Override
    public void rollback() throws Exception {
        onRollbackTransaction();
    }

    @Override
    public int getTimeout() throws Exception {
        return onGetIsolationLevel();
    }

    @Override
    public void setTimeout(int isolationLevel) throws Exception {
        onSetIsolationLevel(isolationLevel);
    }

    @Override
    public TableInfo[] getTables(String schema, String table) throws Exception {
        return onGetTables(schema, table);
    }

    @Override
    public ColumnInfo[] getColumns(String schema, String table, String column) throws Exception {
        return onGetColumns(schema, table, column);
    }

    @Override
    public ProcedureInfo[] getProcedures(String schema, String procNameOrSignature) throws Exception {
        return onGetProcedures(schema, procNameOrSignature);
    }

    @Override
    public ForeignKeyInfo[] getProcedureParameters(String schema, String procNameOrSignature, String parameter) throws Exception {
        return onGetProcedureParameters(schema, procNameOrSignature, parameter);
    }

    /**
     * Each hook from here through onGetViews checks with Assert that a session exists before
     * forwarding, so a subclass built without one must override every hook it relies on.
     */
    protected ConnectorCapabilities onGetDbOption() {
        Assert.isTrue(dataSource != null, "You should override the method: onGetDbOption");
        return dataSource.getDbOption();
    }

    protected boolean onGetAutoCommit() throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onGetAutoCommit");
        return dataSource.getAutoCommit();
    }

    protected void onSetAutoCommit(boolean autoCommit) throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onSetAutoCommit");
        dataSource.setAutoCommit(autoCommit);
    }

    protected void onBeginTransaction() throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onBeginTransaction");
        dataSource.beginTransaction();
    }

    protected void onCommitTransaction() throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onCommitTransaction");
        dataSource.commitTransaction();

    }

    protected void onRollbackTransaction() throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onRollbackTransaction");
        dataSource.rollbackTransaction();
    }

    protected int onGetIsolationLevel() throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onGetIsolationLevel");
        return dataSource.getIsolationLevel();
    }

    protected void onSetIsolationLevel(int isolationLevel) throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onSetIsolationLevel");
        dataSource.setIsolationLevel(isolationLevel);

    }

    protected TableInfo[] onGetTables(String catalog, String schema) throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onGetTables");
        return dataSource.getTables(catalog, schema);
    }

    protected ColumnInfo[] onGetColumns(String schemaName, String tableName, String columnName) throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onGetColumns");
        return dataSource.getColumns(schemaName, tableName, columnName);
    }

    protected ProcedureInfo[] onGetProcedures(String schema, String nameOrSignature) throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onGetProcedures");
        return dataSource.getProcedures(schema, nameOrSignature);
    }

    protected ForeignKeyInfo[] onGetProcedureParameters(String schema, String nameOrSignature, String parameterName) throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onGetProcedureParameters");
        return dataSource.getProcedureParameters(schema, nameOrSignature, parameterName);
    }

    public TableInfo[] onGetViews(String schema, String viewNamePattern) throws Exception {
        Assert.isTrue(dataSource != null, "You should override the method: onGetViews");
        return dataSource.getViews(schema, viewNamePattern);
    }

    /**
     * Forwards to the session directly, with no Assert check first.
     */
    public  String[] onGetCatalogNames() throws Exception {
       return dataSource.getCatalogNames();
    }

    public NamedParameters[] onGetCatalogInfo(String session) throws Exception {
        return dataSource.getCatalogInfo(session);
    }

    public void onReset() throws Exception {
        dataSource.reset();
    }
}
