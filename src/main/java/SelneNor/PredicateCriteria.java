package SelneNor;

/**
 * A condition that tests whether a sub-query gives rows: EXISTS (SELECT ...). Its value is known
 * only when the sub-query runs; the columns of the sub-query belong to the sub-query, so the
 * statement's column resolution leaves it as it is.
 */
public class PredicateCriteria extends SourceNode {
    private final PagedRequestBase query;

    public PredicateCriteria(PagedRequestBase query) {
        this.query = query;
        if (query != null)
            query.setNested(true);
    }

    public PagedRequestBase getQuery() {
        return query;
    }

    @Override
    public boolean isNegatable() {
        return false;
    }

    @Override
    public boolean isValid() {
        return query != null;
    }

    /** Not known without running the sub-query. */
    @Override
    public SqlValue createContext() throws Exception {
        return truth(null);
    }

    @Override
    public void reset() throws Exception {
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public Object clone() {
        return new PredicateCriteria(query == null ? null : (PagedRequestBase) query.clone());
    }

    @Override
    public String toString() {
        return "EXISTS (" + query + ")";
    }
}
