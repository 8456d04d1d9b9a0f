package SelneNor;

/**
 * A SELECT statement:
 * <pre>
 * SELECT [DISTINCT | ALL] [TOP n] item [[AS] alias], ...
 *   [FROM table [[AS] alias] [join table [[AS] alias] [ON condition]]... [, table ...]]
 *   [WHERE condition] [GROUP BY expression, ...] [HAVING condition]
 *   [ORDER BY expression [ASC | DESC], ...] [LIMIT n] [OFFSET m]
 * </pre>
 * A table may be a (SELECT ...) with an alias; joins hang on the table before them
 * ({@link TableReference#getJoin()}). isCompleted() and isReady() are two flags the normalizer
 * carries from statement to statement (the parser leaves them false).
 */
public class SelectStatement extends PagedRequestBase {
    private SourceNode having;
    private CloneableList<ColumnBinding> orderBy = new CloneableList<ColumnBinding>();
    private CloneableList<AbstractCopyableDigest> groupBy = new CloneableList<AbstractCopyableDigest>();
    private boolean flagP;
    private CloneableList<TableReference> fromTables = new CloneableList<TableReference>();
    private CloneableList<NamedValue> outputs = new CloneableList<NamedValue>();
    private boolean distinct;
    private CloneableList<ColumnAlias> extraColumns = new CloneableList<ColumnAlias>();

    public SelectStatement(SinkOptions options) {
        super(options);
    }

    public SelectStatement(CloneableList<ColumnAlias> items, SourceNode having, SourceNode where, CloneableList<ColumnBinding> orderBy,
            CloneableList<AbstractCopyableDigest> groupBy, boolean p, CloneableList<TableReference> fromTables, CloneableList<NamedValue> outputs,
            boolean distinct, AbstractCopyableDigest limit, AbstractCopyableDigest offset, boolean q, SinkOptions options) {
        super(options);
        setColumns(items == null ? new CloneableList<ColumnAlias>() : items);
        this.having = having;
        setWhere(where);
        this.orderBy = orderBy == null ? new CloneableList<ColumnBinding>() : orderBy;
        this.groupBy = groupBy == null ? new CloneableList<AbstractCopyableDigest>() : groupBy;
        this.flagP = p;
        setTables(fromTables == null ? new CloneableList<TableReference>() : fromTables);
        this.outputs = outputs == null ? new CloneableList<NamedValue>() : outputs;
        this.distinct = distinct;
        this.endPage = limit;
        this.startPage = offset;
        this.ready = q;
    }

    public SelectStatement(CloneableList<ColumnAlias> items, SourceNode having, SourceNode where, CloneableList<ColumnBinding> orderBy,
            CloneableList<AbstractCopyableDigest> groupBy, boolean p, TableReference from, CloneableList<NamedValue> outputs,
            boolean distinct, AbstractCopyableDigest limit, AbstractCopyableDigest offset, boolean q, SinkOptions options) {
        this(items, having, where, orderBy, groupBy, p, listOf(from), outputs, distinct, limit, offset, q, options);
    }

    private static CloneableList<TableReference> listOf(TableReference table) {
        CloneableList<TableReference> list = new CloneableList<TableReference>();
        if (table != null)
            list.add(table);
        return list;
    }

    /** Reads a SELECT statement; the SELECT keyword comes next. */
    public SelectStatement(ForeignKeyString text, SinkOptions options) throws Exception {
        super(options);
        ForeignKeyParser.parse(this, text);
        text.expect("SELECT");
        Token token = text.peekToken();
        if (token.isKeyword("DISTINCT") || token.isKeyword("ALL")) {
            text.nextToken();
            distinct = token.isKeyword("DISTINCT");
        }
        if (text.peekToken().isKeyword("TOP")) {
            text.nextToken();
            boolean parenthesised = text.peekToken().type == TokenType.Open;
            if (parenthesised)
                text.nextToken();
            endPage = ForeignKeyParser.parseExpression(text, this);
            if (parenthesised)
                text.expect(")");
        }
        CloneableList<ColumnAlias> items = new CloneableList<ColumnAlias>();
        do {
            items.add(named(parseItem(text), items));
        } while (nextIs(text, TokenType.Comma));
        QueryNormalizer.assignColumnNames(items);
        setColumns(items);

        if (text.peekToken().isKeyword("FROM")) {
            text.nextToken();
            CloneableList<TableReference> tables = new CloneableList<TableReference>();
            do {
                tables.add(parseJoinedTable(text));
            } while (nextIs(text, TokenType.Comma));
            setTables(tables);
        }
        setWhere(ForeignKeyParser.parseWhere(text, this));
        if (text.peekToken().isKeyword("GROUP")) {
            text.nextToken();
            text.expect("BY");
            do {
                groupBy.add(ForeignKeyParser.parseExpression(text, this));
            } while (nextIs(text, TokenType.Comma));
        }
        if (text.peekToken().isKeyword("HAVING")) {
            text.nextToken();
            having = ForeignKeyParser.parseCondition(text, this);
        }
        if (text.peekToken().isKeyword("ORDER")) {
            text.nextToken();
            text.expect("BY");
            do {
                AbstractCopyableDigest expression = ForeignKeyParser.parseExpression(text, this);
                SortOrder order = SortOrder.Asc;
                if (text.peekToken().isKeyword("ASC")) {
                    text.nextToken();
                } else if (text.peekToken().isKeyword("DESC")) {
                    text.nextToken();
                    order = SortOrder.Desc;
                }
                orderBy.add(new ColumnBinding(expression, order, false, false));
            } while (nextIs(text, TokenType.Comma));
        }
        if (text.peekToken().isKeyword("LIMIT")) {
            text.nextToken();
            endPage = ForeignKeyParser.parseExpression(text, this);
        }
        if (text.peekToken().isKeyword("OFFSET")) {
            text.nextToken();
            startPage = ForeignKeyParser.parseExpression(text, this);
            if (text.peekToken().isKeyword("ROWS") || text.peekToken().isKeyword("ROW"))
                text.nextToken();
        }
    }

    private static boolean nextIs(ForeignKeyString text, TokenType type) throws Exception {
        if (text.peekToken().type != type)
            return false;
        text.nextToken();
        return true;
    }

    // an item of the select list, with its alias
    private ColumnAlias parseItem(ForeignKeyString text) throws Exception {
        AbstractCopyableDigest expression = ForeignKeyParser.parseExpression(text, this);
        String alias = null;
        Token token = text.peekToken();
        if (token.isKeyword("AS")) {
            text.nextToken();
            alias = text.nextToken().text;
        } else if ((token.type == TokenType.Identifier && !token.isEmpty() && !isClauseWord(token)) || token.type == TokenType.Text) {
            alias = text.nextToken().text;
        }
        if (expression instanceof ColumnRef) {
            ColumnRef column = (ColumnRef) expression;
            return new ColumnRef(column.getTable(), column.getName(), alias);
        }
        if (expression instanceof ChainedColumn) {
            ChainedColumn call = (ChainedColumn) expression;
            return alias == null ? call : new ChainedColumn(call.getName(), alias, call.getMembers());
        }
        if (expression instanceof NamedValue)
            return alias == null ? new NamedReference((NamedValue) expression) : new NamedReference(alias, (NamedValue) expression);
        if (expression instanceof BinaryOperation)
            return new ValueRefExpression(alias, (BinaryOperation) expression);
        if (expression instanceof ValueWrapper)
            return new ValueWrappedColumn(alias, (ValueWrapper) expression);
        if (expression instanceof ColumnAlias)
            return (ColumnAlias) expression;
        throw text.error(ErrorFactory2.format("The expression [{0}] cannot be selected.", String.valueOf(expression)));
    }

    // an unaliased call named as an earlier item is told apart by its place (SOUNDEX('a'), SOUNDEX('b'): SOUNDEX,
    // SOUNDEX2), as the values of computed items are found by their names
    private static ColumnAlias named(ColumnAlias item, CloneableList<ColumnAlias> earlier) {
        if (item instanceof ChainedColumn && !item.isDerived())
            for (ColumnAlias other : earlier)
                if (StringUtils2.equalsIgnoreCase(other.getAlias(), item.getAlias()))
                    return new ChainedColumn(item.getName(), item.getAlias() + (earlier.size() + 1), ((ChainedColumn) item).getMembers());
        return item;
    }

    private static boolean isClauseWord(Token token) {
        for (String word : new String[] { "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET", "UNION", "INTO",
                "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "ON", "OUTER" })
            if (token.isKeyword(word))
                return true;
        return false;
    }

    // a table and the joins that follow it
    private TableReference parseJoinedTable(ForeignKeyString text) throws Exception {
        TableReference first = parseTable(text);
        java.util.List<Object[]> joins = new java.util.ArrayList<Object[]>();
        while (true) {
            JoinKind kind = readJoinKind(text);
            if (kind == null)
                break;
            TableReference table = parseTable(text);
            SourceNode condition = null;
            if (text.peekToken().isKeyword("ON")) {
                text.nextToken();
                condition = ForeignKeyParser.parseCondition(text, this);
            }
            joins.add(new Object[] { kind, table, condition });
        }
        // the joins hang one on the other, from the last one back
        ColumnFilter next = null;
        for (int i = joins.size() - 1; i >= 0; i--) {
            TableReference table = withJoin((TableReference) joins.get(i)[1], next);
            next = new ColumnFilter((JoinKind) joins.get(i)[0], table, (SourceNode) joins.get(i)[2]);
        }
        return withJoin(first, next);
    }

    private static TableReference withJoin(TableReference t, ColumnFilter join) {
        if (join == null)
            return t;
        return new TableReference(t.getCatalogName(), t.getSchemaName(), t.getTableName(), t.getAliasName(), join, t.getParent(), t.getSubquery(), t.getContext());
    }

    private static JoinKind readJoinKind(ForeignKeyString text) throws Exception {
        Token token = text.peekToken();
        JoinKind kind;
        if (token.isKeyword("JOIN")) {
            kind = JoinKind.NONE;
        } else if (token.isKeyword("INNER")) {
            kind = JoinKind.INNER;
        } else if (token.isKeyword("LEFT")) {
            kind = JoinKind.LEFT;
        } else if (token.isKeyword("RIGHT")) {
            kind = JoinKind.RIGHT;
        } else if (token.isKeyword("FULL")) {
            kind = JoinKind.FULL;
        } else if (token.isKeyword("CROSS")) {
            kind = JoinKind.CROSS;
        } else if (token.isKeyword("NATURAL")) {
            kind = JoinKind.NATURAL;
        } else {
            return null;
        }
        text.nextToken();
        if (kind != JoinKind.NONE) {
            if (text.peekToken().isKeyword("OUTER"))
                text.nextToken();
            text.expect("JOIN");
        }
        return kind;
    }

    // a table name or a nested SELECT, with its alias
    private TableReference parseTable(ForeignKeyString text) throws Exception {
        if (text.peekToken().type == TokenType.Open) {
            text.nextToken();
            PagedRequestBase nested = new SelectStatement(text, getOptions());
            text.expect(")");
            String alias = readAlias(text);
            if (alias == null)
                throw text.error(ErrorFactory2.localize("A nested query must have an alias."));
            return new TableReference(nested, alias);
        }
        String[] parts = ForeignKeyParser.parseParts(text);
        String alias = readAlias(text);
        return new TableReference(parts[0], parts[1], parts[2], alias == null ? parts[2] : alias);
    }

    private static String readAlias(ForeignKeyString text) throws Exception {
        Token token = text.peekToken();
        if (token.isKeyword("AS")) {
            text.nextToken();
            return text.nextToken().text;
        }
        if (token.type == TokenType.Identifier && !token.isEmpty() && !isClauseWord(token))
            return text.nextToken().text;
        return null;
    }

    private void setTables(CloneableList<TableReference> tables) {
        this.fromTables = tables;
        setFromTable(tables.isEmpty() ? null : tables.get(0));
    }

    // ---- the parts ----

    public CloneableList<ColumnAlias> getFields() {
        return getColumns();
    }

    public void setSelectItems(CloneableList<ColumnAlias> items) {
        setColumns(items);
    }

    /** Adds a condition to the WHERE condition with AND. */
    public void addCondition(SourceNode condition) {
        addWhere(condition);
    }

    public SourceNode getHaving() {
        return having;
    }

    public void setHaving(SourceNode having) {
        this.having = having;
    }

    /** Makes the statement read from these tables (the first one is its table). */
    public void setFromTables(CloneableList<TableReference> tables) {
        setTables(tables);
    }

    @Override
    public CloneableList<ColumnBinding> getRecords() {
        return orderBy;
    }

    @Override
    public void setRecords(CloneableList<ColumnBinding> records) {
        this.orderBy = records;
    }

    public CloneableList<ColumnBinding> getOrderBy() {
        return getRecords();
    }

    public CloneableList<AbstractCopyableDigest> getGroupBy() {
        return groupBy;
    }

    @Override
    public CloneableList<AbstractCopyableDigest> getChildren() {
        return getGroupBy();
    }

    @Override
    public boolean hasChildren() {
        return !groupBy.isEmpty();
    }

    @Override
    public boolean isCompleted() {
        return flagP;
    }

    /** The tables of the FROM clause (each with the joins that follow it). */
    public CloneableList<TableReference> getTables() {
        return fromTables;
    }

    public CloneableList<TableReference> getFromTables() {
        return getTables();
    }

    public void setFrom(TableReference table) {
        setTables(listOf(table));
    }

    /** Makes the statement read from the table of that name (a nested join keeps its joins). */
    public void setFromName(String name) {
        TableReference t = getTable();
        setFrom(t == null ? new TableReference(name) : new TableReference(t.getCatalogName(), t.getSchemaName(), name, t.getAliasName(), t.getJoin(), t.getParent(), t.getSubquery(), t.getContext()));
    }

    /** The joins of the FROM clause, in order. */
    @Override
    public CloneableList<ColumnFilter> getJoins() {
        CloneableList<ColumnFilter> joins = new CloneableList<ColumnFilter>();
        for (TableReference t : fromTables)
            for (ColumnFilter join = t.getJoin(); join != null; join = join.getTable() == null ? null : join.getTable().getJoin())
                joins.add(join);
        return joins;
    }

    /** Whether the statement reads several tables (joined, or listed in FROM). */
    @Override
    public boolean isQualified() {
        return fromTables.size() > 1 || getJoins().size() > 0;
    }

    @Override
    public CloneableList<ColumnFilter> getPendingItems() {
        return getJoins();
    }

    public CloneableList<NamedValue> getOutputs() {
        return outputs;
    }

    public boolean isDistinct() {
        return distinct;
    }

    /** The most rows to return (LIMIT, TOP), or null. */
    public AbstractCopyableDigest getLimit() {
        return endPage;
    }

    /** The rows to skip (OFFSET), or null. */
    public AbstractCopyableDigest getOffset() {
        return startPage;
    }

    /** Columns the statement needs besides its select list (added while it is resolved). */
    public CloneableList<ColumnAlias> getExtraColumns() {
        return extraColumns;
    }

    // ---- visiting, copying, writing ----

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
        for (TableReference t : fromTables)
            t.accept(visitor);
        for (ColumnAlias item : getColumns())
            item.accept(visitor);
        if (getWhere() != null)
            getWhere().accept(visitor);
        if (having != null)
            having.accept(visitor);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void copyFrom(ResultSink3 other) {
        super.copyFrom(other);
        SelectStatement o = (SelectStatement) other;
        this.having = o.having == null ? null : (SourceNode) o.having.clone();
        this.orderBy = (CloneableList<ColumnBinding>) o.orderBy.clone();
        this.groupBy = (CloneableList<AbstractCopyableDigest>) o.groupBy.clone();
        this.flagP = o.flagP;
        this.fromTables = (CloneableList<TableReference>) o.fromTables.clone();
        this.table = fromTables.isEmpty() ? null : fromTables.get(0);
        this.outputs = (CloneableList<NamedValue>) o.outputs.clone();
        this.distinct = o.distinct;
        this.extraColumns = (CloneableList<ColumnAlias>) o.extraColumns.clone();
    }

    /** The statement as SQL. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (distinct)
            sb.append("DISTINCT ");
        for (int i = 0; i < getColumns().size(); i++)
            sb.append(i > 0 ? ", " : "").append(item(getColumns().get(i)));
        for (int i = 0; i < fromTables.size(); i++)
            sb.append(i > 0 ? ", " : " FROM ").append(fromTables.get(i));
        if (getWhere() != null)
            sb.append(" WHERE ").append(getWhere());
        for (int i = 0; i < groupBy.size(); i++)
            sb.append(i > 0 ? ", " : " GROUP BY ").append(groupBy.get(i));
        if (having != null)
            sb.append(" HAVING ").append(having);
        for (int i = 0; i < orderBy.size(); i++) {
            ColumnBinding b = orderBy.get(i);
            sb.append(i > 0 ? ", " : " ORDER BY ").append(b.getExpression()).append(b.getRelation() == SortOrder.Desc ? " DESC" : "");
        }
        if (endPage != null)
            sb.append(" LIMIT ").append(endPage);
        if (startPage != null)
            sb.append(" OFFSET ").append(startPage);
        return sb.toString();
    }

    private static String item(ColumnAlias item) {
        String text = String.valueOf(item);
        boolean named = item instanceof ChainedColumn ? item.isDerived() : item.hasAlias();
        if (named && !(item instanceof ColumnRef && item.getAlias().equals(item.getName()) && item.getTable() == null))
            text += " AS " + ForeignKeyParser.quoteName(item.getAlias());
        return text;
    }
}
