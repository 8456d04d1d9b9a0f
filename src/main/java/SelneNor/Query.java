package SelneNor;

/**
 * A SQL statement as the driver runs it: its text and the statement node it was parsed into.
 * parse reads the statement by its first keyword: SELECT, INSERT, UPSERT, UPDATE, DELETE,
 * CREATE TABLE, COMMIT (or one the options' dialect reads itself).
 */
public class Query {
    private final String sql;
    private final ResultSink3 statement;
    private final StatementType operation;

    public Query(String sql, ResultSink3 statement, StatementType operation) {
        this.sql = sql;
        this.statement = statement;
        this.operation = operation;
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
        } else if (first.isKeyword("CREATE")) {
            statement = new CreateTableStatement(text, options);
            ForeignKeyParser.parseEnd(statement, text);
            operation = StatementType.CREATE;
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
        return sql != null ? sql : String.valueOf(statement);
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
        return statement == null;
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

    public CreateTableStatement getCreateTable() {
        return statement instanceof CreateTableStatement ? (CreateTableStatement) statement : null;
    }

    /** The name of the table the statement works on. */
    public String getTableName() {
        return statement == null ? null : statement.getTableName();
    }

    public TableReference getTableRef() {
        return statement == null ? null : statement.getTable();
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
}
