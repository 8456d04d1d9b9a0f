package SelneNor;

/**
 * A statement that adds rows to a table: INSERT (and UPSERT, which updates the row when it is
 * there). It is read as
 * <pre>  VERB [INTO] table [(column, ...)] VALUES (value, ...)[, (value, ...)] | SELECT ...</pre>
 * The columns carry the values of the first row (as an UPDATE's SET list does); all the rows are
 * kept in {@link #getValues()}. The subclass sets the statement's verb.
 */
public class SqlStatement extends ResultSink3 {
    protected String statementType;
    private PagedRequestBase select;
    private CloneableList<CloneableList<AbstractCopyableDigest>> values = new CloneableList<CloneableList<AbstractCopyableDigest>>();

    public SqlStatement(SinkOptions options) {
        super(options);
    }

    public SqlStatement(ForeignKeyString text, SinkOptions options) throws Exception {
        super(options);
        text.nextToken(); // the verb
        if (text.peekToken().isKeyword("INTO"))
            text.nextToken();
        String[] parts = ForeignKeyParser.parseTableName(text);
        if (StringUtils2.isNullOrEmpty(parts[2]))
            throw text.error(ErrorFactory2.localize("Expected table name but statement ended prematurely."));
        this.tableName = parts[2];
        this.table = new TableReference(parts[0], parts[1], parts[2], parts[2]);

        CloneableList<ColumnAlias> names = null;
        if (text.peekToken().type == TokenType.Open && !ForeignKeyParser.isSelect(text)) {
            text.nextToken();
            names = ForeignKeyParser.parseColumnList(text, this);
            text.expect(")");
        }
        if (ForeignKeyParser.isSelect(text)) {
            this.select = ForeignKeyParser.parseSelect(text, options);
            if (names != null && names.size() != this.select.getColumns().size())
                throw text.error(ErrorFactory2.localize("SQL column count does not match."));
            if (names != null)
                setColumns(names);
        } else {
            text.expect("VALUES");
            if (names == null)
                throw text.error(ErrorFactory2.localize("The column list is missing."));
            do {
                text.expect("(");
                CloneableList<AbstractCopyableDigest> row = new CloneableList<AbstractCopyableDigest>();
                while (true) {
                    row.add(ForeignKeyParser.parseExpression(text, this));
                    Token next = text.nextToken();
                    if (next.type == TokenType.Close)
                        break;
                    if (next.type != TokenType.Comma)
                        throw text.error(ErrorFactory2.format("Expected [,] or [)] but found [{0}].", next.isEmpty() ? "end of statement" : next.text));
                }
                if (row.size() != names.size())
                    throw text.error(ErrorFactory2.localize("SQL column count does not match."));
                values.add(row);
            } while (nextIsComma(text));
            CloneableList<ColumnAlias> columns = new CloneableList<ColumnAlias>();
            for (int i = 0; i < names.size(); i++)
                columns.add(new ColumnRef(names.get(i).getTable(), names.get(i).getName(), values.get(0).get(i)));
            setColumns(columns);
        }
        ForeignKeyParser.parseEnd(this, text);
    }

    private static boolean nextIsComma(ForeignKeyString text) throws Exception {
        if (text.peekToken().type != TokenType.Comma)
            return false;
        text.nextToken();
        return true;
    }

    /** The verb: INSERT, UPSERT. */
    public String getStatementType() {
        return statementType;
    }

    public void setTable(TableReference table) {
        setFromTable(table);
    }

    /** The SELECT that gives the rows of an INSERT ... SELECT, else null. */
    public PagedRequestBase getSelect() {
        return select;
    }

    /** The rows of values of the VALUES clause. */
    public CloneableList<CloneableList<AbstractCopyableDigest>> getValues() {
        return values;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
        if (getTable() != null)
            getTable().accept(visitor);
        for (ColumnAlias column : getColumns())
            column.accept(visitor);
        if (select != null)
            select.accept(visitor);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void copyFrom(ResultSink3 other) {
        super.copyFrom(other);
        SqlStatement o = (SqlStatement) other;
        this.statementType = o.statementType;
        this.select = o.select == null ? null : (PagedRequestBase) o.select.clone();
        this.values = (CloneableList<CloneableList<AbstractCopyableDigest>>) o.values.clone();
    }

    /** The statement as SQL. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(statementType == null ? "INSERT" : statementType).append(" INTO ").append(getTable());
        if (!getColumns().isEmpty()) {
            sb.append(" (");
            for (int i = 0; i < getColumns().size(); i++)
                sb.append(i > 0 ? ", " : "").append(ForeignKeyParser.quoteName(getColumns().get(i).getName()));
            sb.append(')');
        }
        if (select != null)
            return sb.append(' ').append(select).toString();
        if (values.isEmpty() && !getColumns().isEmpty()) {
            CloneableList<AbstractCopyableDigest> row = new CloneableList<AbstractCopyableDigest>();
            for (ColumnAlias column : getColumns())
                row.add(column.getSource());
            return sb.append(" VALUES ").append(row(row)).toString();
        }
        sb.append(" VALUES ");
        for (int i = 0; i < values.size(); i++)
            sb.append(i > 0 ? ", " : "").append(row(values.get(i)));
        return sb.toString();
    }

    private static String row(CloneableList<AbstractCopyableDigest> row) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < row.size(); i++)
            sb.append(i > 0 ? ", " : "").append(row.get(i));
        return sb.append(')').toString();
    }
}
