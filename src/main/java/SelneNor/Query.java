package SelneNor;

/**
 * A SQL statement as the driver runs it: its text and the statement node it was parsed into.
 * parse reads the statement by its first keyword: SELECT, INSERT, UPSERT, UPDATE, DELETE,
 * GETDELETED (the rows of a table deleted, read as a SELECT * of it), EXEC, CACHE, CREATE TABLE,
 * COMMIT (or one the options' dialect reads itself).
 */
public class Query {
    private String sql;
    private ResultSink3 statement;
    private final StatementType operation;
    /** A CREATE TABLE or ALTER TABLE statement, which is not a result sink. */
    private final SqlNode definition;
    /** The options the statement is normalized with and asks for (empty unless set). */
    private NormalizationOptions normalizationOptions = new NormalizationOptions();

    public Query(String sql, ResultSink3 statement, StatementType operation) {
        this(sql, statement, operation, null);
    }

    private Query(String sql, ResultSink3 statement, StatementType operation, SqlNode definition) {
        this.sql = sql;
        this.statement = statement;
        this.operation = operation;
        this.definition = definition;
    }

    /** The query of a statement the engine built or rewrote; its text is the statement as SQL. */
    public static Query fromStatement(ResultSink3 statement) {
        return new Query(null, statement, typeOf(statement));
    }

    /** The kind of a statement. */
    static StatementType typeOf(ResultSink3 statement) {
        if (statement instanceof PagedRequestBase)
            return StatementType.SELECT;
        if (statement instanceof UpsertQuery)
            return StatementType.UPSERT;
        if (statement instanceof InsertQuery)
            return StatementType.INSERT;
        if (statement instanceof UpdateStatement)
            return StatementType.UPDATE;
        if (statement instanceof DeleteStatement)
            return StatementType.DELETE;
        if (statement instanceof ExecStatement)
            return StatementType.EXECUTE;
        if (statement instanceof TransactionRequest || statement instanceof CacheCheckRequest)
            return StatementType.CACHE;
        if (statement instanceof CreateTableStatement)
            return StatementType.DROP;
        return StatementType.UNPARSED;
    }

    /** The options statements are parsed with when none are given. */
    public static SinkOptions defaultSettings() {
        return new SinkOptions();
    }

    public static Query parse(String sql) throws Exception {
        return parse(sql, defaultSettings());
    }

    public static Query parseDefault(String sql) throws Exception {
        return parse(sql);
    }

    public static Query fromSql(String sql) throws Exception {
        return parse(sql);
    }

    public static Query create(String sql) throws Exception {
        return parse(sql);
    }

    /** Reads a statement; the text must hold one statement and nothing after it. */
    public static Query parse(String sql, SinkOptions options) throws Exception {
        ForeignKeyString text = new ForeignKeyString(sql);
        ParserDialect dialect = options == null ? null : options.getDialect();
        if (dialect != null) {
            int position = text.getPosition();
            ResultSink3 custom = dialect.readValue(text);
            if (custom != null)
                return new Query(sql, custom, StatementType.UNPARSED);
            text.setPosition(position);
        }
        Token first = text.peekToken();
        ResultSink3 statement;
        StatementType operation;
        if (first.isKeyword("SELECT") || first.type == TokenType.Open) {
            statement = ForeignKeyParser.parseSelect(text, options);
            ForeignKeyParser.parseEnd(statement, text);
            operation = StatementType.SELECT;
        } else if (first.isKeyword("INSERT")) {
            statement = new InsertQuery(text, options);
            operation = StatementType.INSERT;
        } else if (first.isKeyword("UPSERT")) {
            statement = new UpsertQuery(text, options);
            operation = StatementType.UPSERT;
        } else if (first.isKeyword("UPDATE")) {
            statement = new UpdateStatement(text, options);
            operation = StatementType.UPDATE;
        } else if (first.isKeyword("DELETE")) {
            statement = new DeleteStatement(text, options);
            operation = StatementType.DELETE;
        } else if (first.isKeyword("EXEC") || first.isKeyword("EXECUTE") || first.isKeyword("CALL")
                || first.type == TokenType.ESCInitiator) {
            statement = new ExecStatement(text, options);
            ForeignKeyParser.parseEnd(statement, text);
            operation = StatementType.EXECUTE;
        } else if (first.isKeyword("GETDELETED")) {
            text.nextToken();
            ForeignKeyString select = new ForeignKeyString("SELECT * " + text.readRemaining());
            statement = ForeignKeyParser.parseSelect(select, options);
            ForeignKeyParser.parseEnd(statement, select);
            operation = StatementType.GETDELETED;
        } else if (first.isKeyword("CACHE") || first.isKeyword("REPLICATE")) {
            statement = new TransactionRequest(text, options);
            operation = StatementType.CACHE;
        } else if (first.isKeyword("CHECKCACHE")) {
            statement = new CacheCheckRequest(text, options);
            operation = StatementType.CACHE;
        } else if (first.isKeyword("CREATE")) {
            CreateTableRequest create = new CreateTableRequest(text);
            if (!text.isEnd())
                throw text.error(ErrorFactory2.format("Unexpected token [{0}].", text.peekToken().text));
            return new Query(sql, null, StatementType.CREATE, create);
        } else if (first.isKeyword("ALTER")) {
            AlterTableStatement alter = new AlterTableStatement(text);
            if (!text.isEnd())
                throw text.error(ErrorFactory2.format("Unexpected token [{0}].", text.peekToken().text));
            return new Query(sql, null, StatementType.ALTER, alter);
        } else if (first.isKeyword("DROP")) {
            statement = new CreateTableStatement(text, options);
            ForeignKeyParser.parseEnd(statement, text);
            operation = StatementType.DROP;
        } else if (first.isKeyword("COMMIT")) {
            statement = new CommitTransaction(text, options);
            operation = StatementType.UNPARSED;
        } else {
            throw text.error(ErrorFactory2.format("The statement [{0}] is not supported.", first.isEmpty() ? "" : first.text));
        }
        return new Query(sql, statement, operation);
    }

    /** The statement's text as given, else as written from the statement. */
    public String getSql() {
        return sql != null ? sql : String.valueOf(statement != null ? statement : definition);
    }

    public String getCommandText() {
        return getSql();
    }

    public String getText() {
        return getSql();
    }

    public String getQueryText() {
        return getSql();
    }

    public String getSqlText() {
        return getSql();
    }

    public ResultSink3 getStatement() {
        return statement;
    }

    public ResultSink3 getParsedStatement() {
        return getStatement();
    }

    public StatementType getOperation() {
        return operation;
    }

    public StatementType getStatementType() {
        return getOperation();
    }

    public StatementType getType() {
        return getOperation();
    }

    /** Whether there is no statement (the text was empty). */
    public boolean isEmpty() {
        return statement == null && definition == null;
    }

    /** The WHERE condition of the statement, or null. */
    public SourceNode getCriteria() {
        return statement == null ? null : statement.getWhere();
    }

    /** The ORDER BY list of a SELECT, null when there is none. */
    public CloneableList<ColumnBinding> getOrderBy() {
        SelectStatement select = statement instanceof SelectStatement ? (SelectStatement) statement : null;
        return select == null || select.getOrderBy().isEmpty() ? null : select.getOrderBy();
    }

    /** The GROUP BY list of a SELECT, null when there is none. */
    public CloneableList<AbstractCopyableDigest> getGroupBy() {
        SelectStatement select = statement instanceof SelectStatement ? (SelectStatement) statement : null;
        return select == null || select.getGroupBy().isEmpty() ? null : select.getGroupBy();
    }

    /** The HAVING condition of a SELECT, or null. */
    public SourceNode getHaving() {
        return statement instanceof SelectStatement ? ((SelectStatement) statement).getHaving() : null;
    }

    /** The SELECT, when the statement is one. */
    public PagedRequestBase getSelect() {
        return statement instanceof PagedRequestBase ? (PagedRequestBase) statement : null;
    }

    public InsertQuery getInsertStatement() {
        return statement instanceof InsertQuery ? (InsertQuery) statement : null;
    }

    public UpdateStatement getUpdate() {
        return statement instanceof UpdateStatement ? (UpdateStatement) statement : null;
    }

    public DeleteStatement getDelete() {
        return statement instanceof DeleteStatement ? (DeleteStatement) statement : null;
    }

    public UpsertQuery getUpsertPart() {
        return statement instanceof UpsertQuery ? (UpsertQuery) statement : null;
    }

    public InsertQuery getInsertPart() {
        return getInsertStatement();
    }

    public UpdateStatement getUpdatePart() {
        return getUpdate();
    }

    public DeleteStatement getDeletePart() {
        return getDelete();
    }

    /** The rows of values an INSERT gives (VALUES (...), ...), or null. */
    public CloneableList<CloneableList<AbstractCopyableDigest>> getRows() {
        InsertQuery insert = getInsertStatement();
        return insert == null || insert.getValues().isEmpty() ? null : insert.getValues();
    }

    /** The header of the rows a CREATE TABLE defines (its columns, in order), or null. */
    public HeaderRecord getHeader() {
        CreateTableRequest create = getCreateTable();
        if (create == null)
            return null;
        java.util.List<ColumnInfo> columns = new java.util.ArrayList<ColumnInfo>();
        for (ColumnSpec spec : create.getColumns())
            columns.add(new ColumnInfo(spec.name, spec.name));
        return new HeaderRecord(new ColumnInfoList(columns.toArray(new ColumnInfo[columns.size()])));
    }

    /** A CREATE TABLE statement, or null. */
    public CreateTableRequest getCreateTable() {
        return definition instanceof CreateTableRequest ? (CreateTableRequest) definition : null;
    }

    /** An ALTER TABLE statement, or null. */
    public AlterTableStatement getAlterTable() {
        return definition instanceof AlterTableStatement ? (AlterTableStatement) definition : null;
    }

    /** A DROP TABLE statement, or null. */
    public CreateTableStatement getDropTable() {
        return statement instanceof CreateTableStatement ? (CreateTableStatement) statement : null;
    }

    /** A stored procedure call (EXEC), or null. */
    public ExecStatement getProcedureCall() {
        return statement instanceof ExecStatement ? (ExecStatement) statement : null;
    }

    public ExecStatement getProcedure() {
        return getProcedureCall();
    }

    public ExecStatement getCallName() {
        return getProcedureCall();
    }

    public ExecStatement getCallClause() {
        return getProcedureCall();
    }

    /** A CACHE statement, or null. */
    public TransactionRequest getQueryInfo() {
        return statement instanceof TransactionRequest ? (TransactionRequest) statement : null;
    }

    /** The table-valued function a SELECT reads (FROM name(arguments)), or null. */
    public ChainedColumn getFunctionCall() {
        TableReference from = statement instanceof PagedRequestBase ? statement.getTable() : null;
        return from != null && from.hasContext() ? from.getContext() : null;
    }

    /**
     * The statement when it works on a table (a SELECT with a FROM clause, INSERT, UPDATE,
     * DELETE, ...); null for one that reads no table or calls a procedure.
     */
    public ResultSink3 getTable() {
        if (statement == null || statement instanceof ExecStatement || statement.getTable() == null)
            return null;
        return statement;
    }

    public ResultSink3 getTableSource() {
        return getTable();
    }

    /** The statement (the options a statement is run with are its own). */
    public ResultSink3 getOptions() {
        return statement;
    }

    /** The statement whose columns the result has. */
    public ResultSink3 getResultSink() {
        return statement;
    }

    /** The SELECT, when the statement is one (the request a page of rows is read for). */
    public PagedRequestBase getPendingRequest() {
        return getSelect();
    }

    public PagedRequestBase getRequest() {
        return getSelect();
    }

    public PagedRequestBase getFilter() {
        return getSelect();
    }

    public PagedRequestBase getColumnFilter() {
        return getSelect();
    }

    public PagedRequestBase getSelectClause() {
        return getSelect();
    }

    /** The SELECT a task reads its table for, whatever its mode. */
    public PagedRequestBase getPrimarySource() {
        return getSelect();
    }

    /** The procedure call whose procedure a task names. */
    public ExecStatement getSecondarySource() {
        return getProcedureCall();
    }

    /** The SELECT whose row limit (LIMIT, TOP) a search uses. */
    public PagedRequestBase getPaging() {
        return getSelect();
    }

    /** A statement whose result is a list the driver gives (SHOW ...), or null. */
    public ListResultSink getShowClause() {
        return statement instanceof ListResultSink ? (ListResultSink) statement : null;
    }

    /** The output values of a SELECT (@name = expression), null when it has none. */
    public CloneableList<NamedValue> getOutputClause() {
        SelectStatement select = statement instanceof SelectStatement ? (SelectStatement) statement : null;
        return select == null || select.getOutputs().isEmpty() ? null : select.getOutputs();
    }

    /** The statement when it returns rows (a SELECT or a procedure call), else null. */
    public ResultSink3 getResult() {
        return getSelect() != null || getProcedureCall() != null ? statement : null;
    }

    /** The statement whose parameters are bound. */
    public ResultSink3 getQueryNode() {
        return statement;
    }

    /** The "?" placeholders of the statement (named 1, 2, ... as read), null when it has none. */
    public CloneableList<NamedValue> getPositionalParams() {
        return parametersNamed("\\d+");
    }

    /** The parameters written with their position as name (@1, @2, ...), null when there are none. */
    public CloneableList<NamedValue> getNamedParams() {
        return parametersNamed("[@:]\\d+");
    }

    private CloneableList<NamedValue> parametersNamed(String pattern) {
        CloneableList<NamedValue> found = new CloneableList<NamedValue>();
        if (statement != null) {
            for (NamedValue p : statement.getParameters()) {
                if (p.getName() != null && p.getName().matches(pattern))
                    found.add(p);
            }
        }
        return found.isEmpty() ? null : found;
    }

    /** The hint that asks to run the statement without checking it (SKIPVALIDATION), or null. */
    public String getSkipValidation() {
        String hints = statement == null ? null : statement.getHints();
        return hints != null && hints.toLowerCase().contains("skipvalidation") ? hints : null;
    }

    /** The name of the table the statement works on. */
    public String getTableName() {
        if (statement == null) {
            if (definition instanceof CreateTableRequest)
                return ((CreateTableRequest) definition).getTableName();
            return definition instanceof AlterTableStatement ? ((AlterTableStatement) definition).getTableName() : null;
        }
        return statement.getTableName();
    }

    public ResultSink3 getTableRef() {
        return getTable();
    }

    /** The name of the table or procedure the statement works on. */
    public String getName() {
        return getTableName();
    }

    /** Whether the statement only reads. */
    public boolean isReadOnly() {
        return operation == StatementType.SELECT;
    }

    public boolean equals(Query other) {
        return other != null && getSql().equals(other.getSql());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Query && equals((Query) other);
    }

    @Override
    public int hashCode() {
        return getSql().hashCode();
    }

    @Override
    public String toString() {
        return getSql();
    }

    /** A copy of the query with a deep copy of its statement, which can be changed apart from this one. */
    @Override
    public Query clone() {
        Query copy = new Query(sql, statement == null ? null : (ResultSink3) statement.clone(), operation,
                definition == null ? null : (SqlNode) definition.clone());
        copy.normalizationOptions = normalizationOptions;
        return copy;
    }

    /**
     * Sets the options of the query and applies their normalization rules to its statement
     * (QueryNormalizer); its text is then written from the statement.
     */
    public void setOptions(NormalizationOptions options) throws Exception {
        normalizationOptions = options == null ? new NormalizationOptions() : options;
        if (statement != null)
            statement = QueryNormalizer.normalizeStrict(normalizationOptions, statement);
        sql = null;
    }

    /** The options set on the query (setOptions): normalization rules and what a schema-cache reset asks for. */
    public NormalizationOptions getNormalizationOptions() {
        return normalizationOptions;
    }

    /** The statement whose parameters are bound (see ResultSink3.getParams). */
    public ResultSink3 getParams() {
        return getQueryNode();
    }
}
