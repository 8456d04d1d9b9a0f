package SelneNor;

/**
 * A sub-query used as an operand of an expression: a scalar sub-query, or the list of an
 * IN (SELECT ...) condition. Its value is known only when the sub-query runs.
 */
public class ValueWrapper extends AbstractCopyableDigest {

    private PagedRequestBase query;

    public ValueWrapper(PagedRequestBase query) {
        this.query = query;
        if (query != null)
            query.setNested(true);
    }

    /** The sub-query. */
    public PagedRequestBase getValue() {
        return query;
    }

    public PagedRequestBase getQuery() {
        return query;
    }

    public PagedRequestBase getRequest() {
        return query;
    }

    @Override
    public boolean isValid() {
        return query != null;
    }

    /** A sub-query has no value without running it: the null value. */
    @Override
    public SqlValue createContext() throws Exception {
        return SqlValue.nullValue();
    }

    @Override
    public Object clone() {
        return new ValueWrapper(query == null ? null : (PagedRequestBase) query.clone());
    }

    @Override
    protected void copyFrom(AbstractCopyableDigest other) {
        this.query = ((ValueWrapper) other).query;
    }

    @Override
    public String toString() {
        return "(" + query + ")";
    }
}
