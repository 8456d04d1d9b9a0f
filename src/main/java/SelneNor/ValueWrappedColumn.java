package SelneNor;

/**
 * An item of a select list whose value is a sub-query: (SELECT ...) [AS alias]. Its value is
 * known only when the sub-query runs.
 */
public class ValueWrappedColumn extends ColumnAlias {
    private final ValueWrapper query;

    public ValueWrappedColumn(String alias, ValueWrapper query) {
        super(alias, alias);
        this.query = query;
    }

    /** The sub-query. */
    @Override
    public AbstractCopyableDigest getSource() {
        return query;
    }

    @Override
    public boolean isDerived() {
        return true;
    }

    @Override
    public boolean isValid() {
        return query != null && query.isValid();
    }

    /** A sub-query has no value without running it. */
    @Override
    public SqlValue evaluate() throws Exception {
        return query.createContext();
    }

    @Override
    public Object clone() {
        ValueWrappedColumn copy = new ValueWrappedColumn(getAlias(), query == null ? null : (ValueWrapper) query.clone());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return hasAlias() ? query + " AS " + ForeignKeyParser.quoteName(getAlias()) : String.valueOf(query);
    }
}
