package SelneNor;

import java.sql.Types;
import java.util.List;

/**
 * A leaf of an expression tree: a column of a table, a select-list item or a constant. The
 * resolver registers each one in its column index (copying it for the query level it is used in),
 * binds it to the position of its column in the source rows (bind) and in the result rows
 * (setIndex); it is then read from a source row (resolve) or from a result row (resolveAll).
 * A node made from a constant gives the constant.
 *
 * The base methods of the node are named as the sub-query cursors override them (load, get,
 * getDefault, getColumnInfo, setJoinRange, getJoins, isAggregation); the Column methods go
 * through them.
 */
public abstract class ColumnNode extends ElementBase implements Key {

    /** The table name given to constants and to the sources of computed values. */
    protected static final String DEFAULT_TYPE = ReservedNames.DEFAULT_SOURCE;

    private final AbstractCopyableDigest expression;
    private final AbstractCopyableDigest subExpression;
    private String name;
    private TableReference table;
    private final String alias;
    private final String qualifier;
    private Column origin;
    private String description;
    private boolean pseudoColumn;
    private int position = -1;
    private int level = -1;
    private int sourceIndex = -1;
    private int resultIndex = -1;
    private int ordinal = -1;
    private ColumnInfo info;
    private Key boundTo;
    private SelectResolver.ColumnIndex.ColumnEntry entry;

    protected ColumnNode(AbstractCopyableDigest expression, AbstractCopyableDigest subExpression, String name,
            TableReference table, String alias, String qualifier, Column parent) {
        super(name, parent);
        this.expression = expression;
        this.subExpression = subExpression;
        this.name = name;
        this.table = table;
        this.alias = alias;
        this.qualifier = qualifier;
    }

    /** A copy of this node for a query level, placed in an entry of the column index. */
    protected abstract ColumnNode createChild(int level, SelectResolver.ColumnIndex.ColumnEntry entry) throws Exception;

    @Override
    public Key copy(int level, SelectResolver.ColumnIndex.ColumnEntry entry) throws Exception {
        ColumnNode copy = createChild(level, entry);
        copy.level = level;
        copy.entry = entry;
        copy.info = info;
        return copy;
    }

    // ---- the base methods

    /** Binds the node to its source (a column node is bound by position: see bind(int, ColumnInfo)). */
    public void load(ColumnSource source) throws Exception {
        if (boundTo != null)
            boundTo.accept(source);
    }

    /** The value in a source row. */
    public Value get(Row row) throws Exception {
        // a node bound to a column of its source reads it, even one made from a constant (a union's column)
        if (sourceIndex >= 0)
            return read(row, sourceIndex);
        if (ordinal >= 0)
            return read(row, ordinal);
        if (isConstant())
            return new NullValue(constantValue(expression.createContext()));
        if (boundTo != null)
            return boundTo.resolve(row);
        return read(row, sourceIndex);
    }

    /** The value in a result row. */
    public Value getDefault(Row row) throws Exception {
        if (isConstant() && sourceIndex < 0 && ordinal < 0)
            return get(row);
        return read(row, resultIndex >= 0 ? resultIndex : sourceIndex);
    }

    public ColumnInfo getColumnInfo(int index) {
        if (info != null && index < 0)
            return info;
        if (info != null) {
            ColumnInfo column = new ColumnInfo(index, info);
            if (alias != null && alias.length() > 0)
                column.setLabel(alias);
            return column;
        }
        return new ColumnInfo(index, describeSelf());
    }

    public void setJoinRange(Toggleable previous, Toggleable child) throws Exception {
        throw new Exception("Column " + getLabel() + " takes no arguments");
    }

    public List<Toggleable> getJoins() {
        return null;
    }

    /** True when the value can be read from one source row. */
    public boolean isAggregation() {
        return true;
    }

    private static Value read(Row row, int index) {
        return index >= 0 && index < row.size() ? row.get(index) : ValueConstants.NULL_VALUE;
    }

    static Object constantValue(SqlValue value) throws Exception {
        if (value == null || value.getValue() == null)
            return null;
        switch (value.getValueType()) {
            case NULL: return null;
            case NUMBER: return value.asObject(null);
            case BOOLEAN: return Boolean.valueOf(value.asBoolean(false));
            default: return value.getValue();
        }
    }

    // a constant's column is typed as the value it gives (an Integer as INTEGER, ...); other nodes as text
    private ColumnInfo describeSelf() {
        int type = Types.VARCHAR;
        try {
            Object value = isConstant() ? constantValue(expression.createContext()) : null;
            type = value == null ? type : BasePreparedStatement.typeOf(value);
        } catch (Exception e) {
            // a constant that gives no value is described as the others
        }
        ColumnInfo self = new ColumnInfo(getLabel(), null, type, DbUtilities.typeName(type));
        self.description = description == null ? "" : description;
        return self;
    }

    /** The place of the column in the source rows, for a column read by place (-1: read by name). */
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** The table the column is read from. */
    public TableReference getContext() {
        return getTable();
    }

    public void setContext(TableReference table) {
        setTable(table);
    }

    /** Takes the description of the column from its definition in the table's schema. */
    public void applyDefinition(FieldDefinition definition) throws Exception {
        if (definition == null)
            return;
        if (!StringUtil2.isEmpty(definition.description))
            setDescription(definition.description);
        if (info == null) {
            info = new ColumnInfo(getLabel(), definition.name);
            if (!StringUtil2.isEmpty(definition.dataType))
                info.sqlType = definition.dataType;
        }
    }

    /** Binds the node to its source and gives its value where it needs no row (a constant, a sub-query's value). */
    public Value evaluate(ColumnSource source) throws Exception {
        accept(source);
        return get(new MutableRow(0));
    }

    /** Whether the node can be evaluated now (a column can always be read). */
    public boolean isExecutable() {
        return true;
    }

    // ---- Column, through the base methods

    @Override
    public void accept(ColumnSource source) throws Exception {
        load(source);
    }

    @Override
    public Value resolve(Row row) throws Exception {
        return get(row);
    }

    @Override
    public Value resolveAll(Row row) throws Exception {
        return getDefault(row);
    }

    @Override
    protected ColumnInfo createCursor() {
        return getColumnInfo(-1);
    }

    @Override
    public ColumnInfo cursorAt(int index) {
        return getColumnInfo(index);
    }

    @Override
    public void link(Toggleable previous, Toggleable child) throws Exception {
        setJoinRange(previous, child);
    }

    @Override
    public List<Toggleable> getChildren() {
        return getJoins();
    }

    @Override
    public boolean isTerminal() {
        return isAggregation();
    }

    @Override
    public String getTypeName() {
        return info != null ? info.sqlType : "string";
    }

    @Override
    public Column[] getAncestors() {
        return new Column[] { this };
    }

    @Override
    public int getCount() {
        return resultIndex;
    }

    @Override
    public void setIndex(int index) {
        resultIndex = index;
    }

    @Override
    public int getSize() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // the clause flags come from the parent
    }

    @Override
    public boolean isConstant() {
        return expression instanceof NamedValue;
    }

    @Override
    public Column getInner() {
        return boundTo;
    }

    // ---- Key

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getColumnName() {
        return name;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public String getLabel() {
        return alias != null && alias.length() > 0 ? alias : name;
    }

    @Override
    public TableReference getTable() {
        return table;
    }

    @Override
    public void setTable(TableReference table) {
        this.table = table;
    }

    @Override
    public String getTableName() {
        if (table == null)
            return null;
        return table.getAliasName() != null ? table.getAliasName() : table.getTableName();
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getQualifier() {
        return qualifier;
    }

    @Override
    public AbstractCopyableDigest getExpression() {
        return expression;
    }

    public AbstractCopyableDigest getActualExpression() {
        return getExpression();
    }

    @Override
    public AbstractCopyableDigest getSubExpression() {
        return subExpression;
    }

    @Override
    public Column getColumn() {
        return getParent();
    }

    @Override
    public Column getOrigin() {
        return origin;
    }

    public void setOrigin(Column origin) {
        this.origin = origin;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isPseudoColumn() {
        return pseudoColumn;
    }

    public void setPseudoColumn(boolean pseudoColumn) {
        this.pseudoColumn = pseudoColumn;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getKind() {
        return level;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public SelectResolver.ColumnIndex.ColumnEntry getEntry() {
        return entry;
    }

    @Override
    public void update(Key key) throws Exception {
        if (key.isSkipped())
            return;
        name = key.getName();
        table = key.getTable();
    }

    @Override
    public void bindTo(Key key) {
        boundTo = key;
    }

    @Override
    public void bind(int index, ColumnInfo column) {
        sourceIndex = index;
        if (column != null)
            info = column;
    }

    @Override
    public boolean matches(Key other) {
        if (other == null || !StringUtil2.equalsIgnoreCase(getColumnName(), other.getColumnName()))
            return false;
        return StringUtil2.equalsIgnoreCase(getTableName(), other.getTableName());
    }

    /** A computed node (a constant, a sub-query, a server-side function) reads no table column. */
    @Override
    public boolean isComputed() {
        return !(expression instanceof ColumnAlias) || DEFAULT_TYPE.equals(qualifier);
    }

    @Override
    public boolean isUnambiguous() {
        return isComputed();
    }

    @Override
    public boolean isSkipped() {
        return isComputed();
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public boolean isOptional() {
        return pseudoColumn;
    }

    @Override
    public String toSql() throws Exception {
        return "[" + name + "]";
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
