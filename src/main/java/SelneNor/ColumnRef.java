package SelneNor;

/**
 * A column named in a statement, optionally qualified with its table, and, in the SET list of an
 * UPDATE, the expression assigned to it. The name * stands for all the columns (of the table).
 */
public class ColumnRef extends ColumnAlias {
    private final AbstractCopyableDigest source;

    public ColumnRef(String name) {
        this(null, name, null, null);
    }

    public ColumnRef(String name, AbstractCopyableDigest source) {
        this(null, name, null, source);
    }

    public ColumnRef(String name, String alias, AbstractCopyableDigest source) {
        this(null, name, alias, source);
    }

    public ColumnRef(TableReference table, String name) {
        this(table, name, null, null);
    }

    public ColumnRef(TableReference table, String name, String alias) {
        this(table, name, alias, null);
    }

    public ColumnRef(TableReference table, String name, AbstractCopyableDigest source) {
        this(table, name, null, source);
    }

    public ColumnRef(TableReference table, String name, String alias, AbstractCopyableDigest source) {
        super(name, alias);
        setTable(table);
        this.source = source;
    }

    /** The expression assigned to the column, or null. */
    @Override
    public AbstractCopyableDigest getSource() {
        return source;
    }

    /** Whether the column stands for all the columns: *. */
    public boolean isStar() {
        return "*".equals(getName());
    }

    /** The assigned value where it is known without a row, else the null value. */
    @Override
    public SqlValue evaluate() throws Exception {
        return source == null ? SqlValue.nullValue() : source.createContext();
    }

    @Override
    public boolean isValid() {
        return source == null || source.isValid();
    }

    @Override
    public Object clone() {
        ColumnRef copy = new ColumnRef(null, getName(), getAlias(), source == null ? null : (AbstractCopyableDigest) source.clone());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        String name = isStar() ? "*" : ForeignKeyParser.quoteName(getName());
        if (getTable() == null)
            return name;
        String qualifier = getTable().getAliasName() != null ? getTable().getAliasName() : getTable().getTableName();
        return ForeignKeyParser.quoteName(qualifier) + "." + name;
    }
}
