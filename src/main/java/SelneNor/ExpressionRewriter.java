package SelneNor;

/**
 * A rewriter that knows which clause of the statement it is rewriting (its phase), so that a
 * subclass can rewrite the columns of one clause and leave those of the others.
 */
public abstract class ExpressionRewriter extends SqlTreeRewriter {

    /** The clause being rewritten. */
    public enum Phase {
        TABLES,
        COLUMNS,
        CRITERIA,
        GROUP_BY,
        HAVING,
        ORDER_BY
    }

    protected Phase phase;

    /** Runs one step of the rewrite with the phase set to the clause, restoring the outer phase after. */
    private <T> T inPhase(Phase clause, java.util.concurrent.Callable<T> step) throws Exception {
        Phase outer = phase;
        phase = clause;
        try {
            return step.call();
        } finally {
            phase = outer;
        }
    }

    @Override
    protected void rewriteTables(SelectStatement select) throws Exception {
        inPhase(Phase.TABLES, () -> { super.rewriteTables(select); return null; });
    }

    @Override
    protected void rewriteItems(ResultSink3 statement) throws Exception {
        inPhase(Phase.COLUMNS, () -> { super.rewriteItems(statement); return null; });
    }

    @Override
    protected SourceNode rewriteWhere(SourceNode where) throws Exception {
        return inPhase(Phase.CRITERIA, () -> super.rewriteWhere(where));
    }

    @Override
    protected void rewriteGroupBy(CloneableList<AbstractCopyableDigest> groupBy) throws Exception {
        inPhase(Phase.GROUP_BY, () -> { super.rewriteGroupBy(groupBy); return null; });
    }

    @Override
    protected SourceNode rewriteHaving(SourceNode having) throws Exception {
        return inPhase(Phase.HAVING, () -> super.rewriteHaving(having));
    }

    @Override
    protected CloneableList<ColumnBinding> rewriteOrderBy(CloneableList<ColumnBinding> orderBy) throws Exception {
        return inPhase(Phase.ORDER_BY, () -> super.rewriteOrderBy(orderBy));
    }
}
