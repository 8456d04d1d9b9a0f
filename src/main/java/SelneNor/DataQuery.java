/*
 * Base for statements that run a parsed query against a connection's engine, leaving the actual
 * run to subclasses through doExecute. init must come first: it stores the connection, query and
 * options and derives the table expression from them. execute logs the query and its parameters at
 * verbosity 2 or more and registers with the engine. When nothing is prepared, it then runs
 * preSetup, postSetup and prepareStatement before timing and calling doExecute. prepareStatement
 * binds dates and may normalize the query, rebuilding the table expression. prepare can instead
 * keep a PreparedQuery, so later execute calls skip that setup until close clears it.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public abstract class DataQuery implements QueryRequest {

    /**
     * Parameters bound into the query; execute replaces this list with its argument, which may be
     * null.
     */
    protected List<TypedParameter> params = new ArrayList<>();
    protected BaseConnection connection;
    protected int maxRows = 0;
    protected Query query;
    protected int options;
    protected boolean useCache;
    protected ResultCursor resultSet;
    protected TableReference sqlExpression;
    /**
     * Lazy cache filled by getParameterValues; prepare reads the field directly, so it copies
     * nothing unless that method ran first.
     */
    protected Hashtable<String, ColumnInfoList> parameterValues;
    /**
     * Non-null only after a successful prepare; while it is set, execute skips preSetup, postSetup
     * and prepareStatement.
     */
    protected PreparedQuery preparedQuery;

    private Session session;

    /**
     * True only while prepare runs, so the convertDates call reached through prepareStatement
     * skips binding then.
     */
    private boolean executing;
    public long startTime;
    protected int queryTimeout;


    protected DataQuery() {
    }

    @Override
    public void setContext(QueryResult result) {
    }

    @Override
    public QueryResult getContext() {
        return null;
    }

    /**
     * Every failure, including the unsupported-statement error raised below, is logged at level 0
     * and rethrown as a QbException3.
     */
    public ResultCursor execute(List<TypedParameter> params) throws Exception {
        this.params = params;
        // Stays 0 unless verbosity is 2 or more, which is also the only case where it reaches
        // logQueryExecuted.
        long started = 0L;
        if (connection.getVerbosity() >= 2) {
            started = System.currentTimeMillis();
            connection.log(Messages.format("Executing query: [{0}].", new Object[]{query.getCommandText()}), 2);
            if (this.params != null && this.params.size() > 0) {
                StringBuffer buffer = new StringBuffer();

                for (int index = 0; index < this.params.size(); ++index) {
                    TypedParameter param = this.params.get(index);
                    if (index != 0) {
                        buffer.append(", ");
                    }

                    // Unnamed parameters are shown by position; e.g. an unnamed 5 followed by a
                    // parameter id holding null logs as "0 = 5, id = null".
                    buffer.append(param.getName() == null ? index + "" : param.getName());
                    buffer.append(" = ");
                    buffer.append(param.getValue() == null ? "null" : param.getValue());
                }

                this.connection.log(Messages.format("Parameter: {0}", new Object[]{buffer.toString()}), 2);
            }
        }

        this.connection.getEngine().register(this);

        try {
            // A kept prepared query has already bound dates and normalized, so setup runs only
            // when none is kept.
            if (this.preparedQuery == null) {
                this.preSetup();
                this.postSetup();
                this.prepareStatement();
            }

            // Timing starts after setup, so startTime covers only the run itself.
            this.markStart();
            ResultCursor result = this.doExecute();
            // A null cursor from doExecute is reported as an unsupported statement type, named in
            // the error.
            if (result == null) {
                throw ErrorFactory2.create("ExecuteException", "The query cannot be executed: {0} is not supported.", new Object[]{this.query.getStatementType()});
            } else {
                this.resultSet = this.processResult(result);
                if (this.resultSet instanceof IntegerResult && this.connection.getVerbosity() >= 2) {
                    QuickBooksUtil.logQueryExecuted(this.connection, this.query, this.maxRows, ((IntegerResult)this.resultSet).getCount(), started);
                }

                return this.resultSet;
            }
        } catch (Exception e) {
            String commandText = this.query == null ? "<NULL>" : this.query.getCommandText();
            this.connection.log("Query Failed: [" + commandText + "]. Error: " + EncodingException.describe(e), 0);
            throw new QbException3("CDataStatement", EncodingException.describe(e));
        }
    }

    /**
     * Sets executing so the prepareStatement call below does not bind parameters; the finally
     * block clears it even when the engine throws.
     */
    public void prepare() throws Exception {
        this.executing = true;

        try {
            QbSession session = this.connection.getEngine();
            PreparedQuery prepared = new PreparedQuery(this.query, this.options);
            ResultCursor result = null;
            // The engine is asked to prepare only when AllowPreparedStatement is true, which
            // defaults to false; otherwise preparedQuery is reset to null and every execute does
            // full setup.
            if (StringUtils2.toBoolean(this.connection.getProperty("AllowPreparedStatement"), false)) {
                result = session.prepare(prepared);
            }

            if (result == null) {
                this.preparedQuery = null;
            } else {
                this.prepareStatement();
                this.preparedQuery = prepared;
                // Maps each cached column info to its plain value under the same key; with no
                // cache the map stays empty.
                Hashtable values = new Hashtable();
                if (this.parameterValues != null) {
                    Enumeration keys = this.parameterValues.keys();

                    while (keys.hasMoreElements()) {
                        String key = (String)keys.nextElement();
                        values.put(key, this.parameterValues.get(key).getValue());
                    }
                }

                this.preparedQuery.bind(result, values);
            }
        } finally {
            this.executing = false;
        }

    }

    public BaseConnection getConnection() {
        return this.connection;
    }

    @Override
    public Query getQuery() {
        return this.query;
    }

    @Override
    public int getStartIndex() {
        return this.options;
    }

    @Override
    public int getMaxRecords() {
        return this.maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /** The seconds a query may run, 0 for no limit (the engine's own requests keep their timeouts). */
    public void setQueryTimeout(int seconds) {
        this.queryTimeout = Math.max(0, seconds);
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    public List<TypedParameter> getParams() {
        return this.params;
    }

    public void setParams(List<TypedParameter> params) {
        this.params = params;
    }

    /**
     * Errors from closing the prepared cursor are ignored so preparedQuery is still cleared; an
     * error from closing resultSet propagates and leaves preparedQuery as it is.
     */
    public void close() throws Exception {
        if (this.resultSet != null) {
            this.resultSet.close();
            this.resultSet = null;
        }

        if (this.preparedQuery != null) {
            ResultCursor preparedResult = this.preparedQuery.getResult();
            if (preparedResult != null) {
                try {
                    preparedResult.close();
                } catch (Exception e) {
                }
            }
        }

        this.preparedQuery = null;
    }

    /**
     * Must run before execute, prepare or any setup step, since they all read the connection and
     * query set here.
     */
    public void init(BaseConnection connection, Query query, int options) {
        this.connection = connection;
        this.query = query;
        this.options = options;
        this.sqlExpression = this.createSqlExpression();
    }

    public PreparedQuery getPreparedQuery() {
        return this.preparedQuery;
    }

    /**
     * Chooses the table expression by case: no statement gives an empty reference; a passthrough
     * connection gives the statement's own expression; options equal to 1 or a primary source
     * gives a copy, which stays null if the statement has none; otherwise a secondary source gives
     * the statement's expression and anything else an empty reference.
     */
    public static TableReference buildSqlExpression(BaseConnection connection, Query query, int options) {
        if (query.getStatement() == null) {
            return new TableReference("");
        } else if (connection.isPassthrough()) {
            return query.getStatement() != null ? query.getStatement().getExpression() : new TableReference("");
        } else if (options == 1 || query.getPrimarySource() != null) {
            TableReference expression = query.getStatement().getExpression();
            if (expression != null) {
                expression = expression.copy();
            }

            return expression;
        } else {
            return query.getSecondarySource() != null ? query.getStatement().getExpression() : new TableReference("");
        }
    }

    /**
     * Uses the Dialect setting from Config.current, falling back to "Sqlite"; any lookup failure
     * becomes a QbException3 with an empty code.
     */
    protected static DialectTranslator getDialect() throws QbException3 {
        try {
            return DialectTranslator.forName(Config.current.getString(ConnectionProperty.Dialect, "Sqlite"));
        } catch (Exception e) {
            throw new QbException3("", EncodingException.describe(e));
        }
    }

    protected static NormalizationOptions getNormalizationOptions() {
        return NormalizationOptions.parse(Config.current.getStringArray(ConnectionProperty.NormalizationOptions, new String[0]));
    }

    protected void markStart() throws Exception {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Hook for subclasses to wrap or replace the cursor; whatever it returns becomes resultSet.
     */
    protected ResultCursor processResult(ResultCursor result) throws Exception {
        return result;
    }

    /**
     * Dates bind first so normalization works on the bound query; a true tryNormalize rebuilds the
     * table expression from the possibly replaced query.
     */
    protected void prepareStatement() throws Exception {
        this.convertDates();
        if (this.tryNormalize()) {
            this.sqlExpression = this.createSqlExpression();
        }

    }

    protected void postSetup() throws Exception {
    }

    protected void preSetup() throws Exception {
    }

    /**
     * Returns true after rewriting the query into the dialect's normalized form when
     * AllowNormalizeSQL is on, the connection is not passthrough and a statement exists. Otherwise
     * it returns whether a statement exists and the evaluator can pre-evaluate it; the null check
     * keeps the evaluator from running without a statement.
     */
    public boolean tryNormalize() throws Exception {
        if (Config.current.getBoolean(ConnectionProperty.AllowNormalizeSQL, false) && !this.connection.isPassthrough() && this.query.getStatement() != null) {
            this.setQuery(Query.fromStatement(getDialect().normalize(this.query.getStatement())));
            return true;
        } else {
            return this.query.getStatement() != null && this.isPreEvaluable();
        }
    }

    protected abstract ResultCursor doExecute() throws Exception;

    // Binds the parameters using the preferred date formats, unless a prepare is running.
    public void convertDates() throws Exception {
        // Binding is also skipped when BehaviorFlags reports maxRows as reserved.
        boolean shouldBind = !this.executing && !BehaviorFlags.isReserved(this.maxRows);
        if (shouldBind) {
            QuickBooksUtil.bindParameters(this.query, this.params, Config.current.getStringArray(ConnectionProperty.PreferredDateFormats, new String[0]));
        }

    }

    protected TableReference createSqlExpression() {
        return buildSqlExpression(this.connection, this.query, this.options);
    }

    /**
     * Built once and then cached; returns null while the table expression is null. Columns come
     * from the parsed statement, extra columns only when it is a SelectStatement, and both stay
     * null without a parsed statement.
     */
    protected Hashtable<String, ColumnInfoList> getParameterValues() throws Exception {
        if (this.parameterValues == null && this.sqlExpression != null) {
            CloneableList columns = null;
            CloneableList extraColumns = null;
            if (this.query.getParsedStatement() != null) {
                columns = this.query.getParsedStatement().getColumns();
                if (this.query.getParsedStatement() instanceof SelectStatement) {
                    extraColumns = ((SelectStatement)this.query.getParsedStatement()).getExtraColumns();
                }
            }

            this.parameterValues = this.connection.buildTableMap(this.sqlExpression, extraColumns, columns);
        }

        return this.parameterValues;
    }

    /** The table the statement reads (its SQL expression). */
    protected TableReference getTableReference() {
        return this.sqlExpression;
    }

    /** Runs a rewritten query in place of the statement's. */
    protected void replaceQuery(Query query) throws Exception {
        setQuery(query);
    }

    /**
     * Each query swap rebinds dates against the new query, including the swap tryNormalize makes.
     */
    protected void setQuery(Query query) throws Exception {
        this.query = query;
        this.convertDates();
    }

    /**
     * Throws only when columnInfo knows the column, marks it read-only, and
     * allowreadonlycolumnsinupdate is false, its default; columns it does not know pass.
     */
    protected static void checkReadOnlyColumn(BaseConnection connection, ColumnAlias item, ColumnInfoList columnInfo) throws Exception {
        boolean allowReadOnly = connection.getBooleanProperty("allowreadonlycolumnsinupdate", false);
        boolean readOnly = columnInfo.contains(item.getColumnName()) && columnInfo.isReadOnly(item.getColumnName());
        if (readOnly && !allowReadOnly) {
            throw ErrorFactory2.create("ReadOnlyException", "Column [{0}] could not be updated. This column is read-only.", new Object[]{item.getColumnName()});
        }
    }

    /**
     * Any evaluator failure is rethrown as a QbException3 with code preEvaluate.
     */
    protected boolean isPreEvaluable() throws QbException3 {
        SqlEvaluator evaluator = new SqlEvaluator(this.getConnection());

        try {
            return evaluator.evaluate(this.query);
        } catch (Exception e) {
            throw new QbException3("preEvaluate", StringUtils2.errorMessage(e));
        }
    }
}
