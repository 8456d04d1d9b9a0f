package SelneNor;

/**
 * The base of every parsed SQL statement (SELECT, UPDATE, DELETE, CREATE TABLE, COMMIT, ...): the
 * options it was parsed with, the table it works on, its column list, its WHERE condition, its
 * hints and, for a statement passed on as written, its text. Walked by a {@link SqlVisitor};
 * clone() makes a deep copy.
 */
public abstract class ResultSink3 implements SqlNode, SqlSerializable {
    protected SinkOptions options;
    protected String tableName;
    protected TableReference table;
    protected String text;
    private CloneableList<ColumnAlias> columns = new CloneableList<ColumnAlias>();
    private SourceNode where;
    private String hints;
    private boolean nested;
    private CloneableList<NamedValue> parameters = new CloneableList<NamedValue>();
    private PreSelect preSelect;

    protected ResultSink3(SinkOptions options) {
        this.options = options;
    }

    /** The options the statement was parsed with (null for the defaults). */
    public SinkOptions getOptions() {
        return options;
    }

    public String getTableName() {
        if (tableName == null && table != null)
            return table.getTableName();
        return tableName;
    }

    /** The table the statement works on (for a SELECT the first table of its FROM clause). */
    public TableReference getTable() {
        return table;
    }

    public TableReference getDefaultContext() {
        return getTable();
    }

    public TableReference getFromClause() {
        return getTable();
    }

    public TableReference getTableReference() {
        return getTable();
    }

    public TableReference getReference() {
        return getTable();
    }

    public TableReference getData() {
        return getTable();
    }

    public TableReference getExpression() {
        return getTable();
    }

    /** The procedure a call names (its table). */
    public TableReference getProcedureRef() {
        return getTable();
    }

    /** The name of the table (or procedure) the statement works on. */
    public String getName() {
        return getTableName();
    }

    /**
     * Binds the statement's columns to the columns of a result: the resolver (a
     * SchemaColumnResolver) walks the statement and gives each column its binding.
     */
    public void setResolver(SqlVisitor resolver) throws Exception {
        accept(resolver);
    }

    public void setColumnResolver(SqlVisitor resolver) throws Exception {
        setResolver(resolver);
    }

    public void setSchema(SchemaColumnResolver resolver) throws Exception {
        setResolver(resolver);
    }

    /** Binds the statement's columns to the columns of a schema, once the schema is complete. */
    public void setSchema(BaseSchema schema) throws Exception {
        schema.initialize(this);
        // a column the result computed (a function, an aggregate) is read at its place in the result
        ColumnInfoList result = schema.getSchema();
        for (int i = 0; i < columns.size() && i < result.size(); i++) {
            ColumnAlias item = columns.get(i);
            if (item instanceof ColumnRef && ((ColumnRef) item).isStar()) {
                // a * stands for the columns the result has at its place
                columns.remove(i);
                for (int j = i, n = result.size() - columns.size(); j < i + n; j++)
                    columns.add(j, new ColumnRef(item.getTable(), result.getColumnName(j)));
            } else if (!(item instanceof ColumnRef)) {
                ColumnInfo column = result.getColumn(i);
                item.setBinding(new FieldBinding(new ColumnInfo(i, column.getTableName(), null, column.getName(), item.getAlias(), column)));
            }
        }
        setResolver(new SchemaColumnResolver(schema.connection, null, result));
    }

    /** Whether the statement reads several tables, so that its columns are named with their table. */
    public boolean isQualified() {
        return false;
    }

    public boolean usesTableNames() {
        return isQualified();
    }

    public boolean useTableNames() {
        return isQualified();
    }

    /** The pre-selection the statement's rows are read from (a statement on a table computed from its rows). */
    public void setPreSelect(PreSelect preSelect) {
        this.preSelect = preSelect;
    }

    /** The parameters (?, @name) of the statement, in the order they are written. */
    public CloneableList<NamedValue> getParameters() {
        return parameters;
    }

    public CloneableList<NamedValue> getParams() {
        return getParameters();
    }

    /** Records a parameter of the statement as it is read; returns it. */
    public NamedValue addParameter(NamedValue parameter) {
        parameters.add(parameter);
        return parameter;
    }

    public void setFromTable(TableReference table) {
        this.table = table;
        this.tableName = table == null ? null : table.getTableName();
    }

    /**
     * Finds a table of the statement by alias or name: the statement's table or a table joined
     * to it. Returns null if there is none.
     */
    public TableReference findTable(String name) {
        for (TableReference t = getTable(); t != null; t = t.getFunction() == null ? null : t.getFunction().getTable()) {
            if (StringUtils2.equalsIgnoreCase(name, t.getAliasName()) || StringUtils2.equalsIgnoreCase(name, t.getTableName()))
                return t;
        }
        return null;
    }

    public TableReference findContext(String name) {
        return findTable(name);
    }

    /** The column list: for a SELECT the select list, for an UPDATE the columns set. */
    public CloneableList<ColumnAlias> getColumns() {
        return columns;
    }

    public CloneableList<ColumnAlias> getSelectList() {
        return getColumns();
    }

    public CloneableList<ColumnAlias> getSelectItems() {
        return getColumns();
    }

    public CloneableList<ColumnAlias> getItems() {
        return getColumns();
    }

    /**
     * Finds the column-list item for a column: the item named (or aliased) so, qualified with
     * the given table (alias or name) when one is given. Returns null if there is none.
     */
    public ColumnAlias findSelectItem(String table, String column) {
        for (ColumnAlias item : getColumns()) {
            if (!item.matchesName(column))
                continue;
            if (table == null || item.getTable() == null || StringUtils2.equalsIgnoreCase(table, item.getQualifier())
                    || StringUtils2.equalsIgnoreCase(table, item.getTableName()))
                return item;
        }
        return null;
    }

    public void setColumns(CloneableList<ColumnAlias> columns) {
        this.columns = columns;
    }

    /** The WHERE condition, or null. */
    public SourceNode getWhere() {
        return where;
    }

    public SourceNode getCriteria() {
        return getWhere();
    }

    public void setWhere(SourceNode where) {
        this.where = where;
    }

    /** Adds a condition to the WHERE condition with AND. */
    public void addWhere(SourceNode condition) {
        SourceNode current = getWhere();
        setWhere(current == null ? condition : new LogicalExpression2(current, ConditionOperator.And, condition));
    }

    /** The hints written before the statement's body (a leading comment), or null. */
    public String getHints() {
        return hints;
    }

    public void setHints(String hints) {
        this.hints = hints;
    }

    /** Whether the statement is a query nested in another statement (a sub-query). */
    public boolean isNested() {
        return nested;
    }

    public void setNested(boolean nested) {
        this.nested = nested;
    }

    /** The text of a statement passed on as written. */
    public String getText() {
        return text;
    }

    @Override
    public abstract void accept(SqlVisitor visitor) throws Exception;

    /** A deep copy: a copy of the same kind, made a copy of this one by copyFrom. */
    @Override
    public Object clone() {
        try {
            ResultSink3 copy = (ResultSink3) super.clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes this statement a deep copy of another one of the same kind. */
    @SuppressWarnings("unchecked")
    protected void copyFrom(ResultSink3 other) {
        this.options = other.options;
        this.tableName = other.tableName;
        this.table = other.table == null ? null : (TableReference) other.table.clone();
        this.text = other.text;
        this.hints = other.hints;
        this.nested = other.nested;
        this.parameters = other.parameters;
        this.preSelect = other.preSelect;
        this.columns = other.columns == null ? null : (CloneableList<ColumnAlias>) other.columns.clone();
        this.where = other.where == null ? null : (SourceNode) other.where.clone();
    }
}
