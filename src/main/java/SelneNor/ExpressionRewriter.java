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

    @Override
    protected void rewriteTables(SelectStatement select) throws Exception {
        Phase outer = phase;
        phase = Phase.TABLES;
        try {
            super.rewriteTables(select);
        } finally {
            phase = outer;
        }
    }

    @Override
    protected void rewriteItems(ResultSink3 statement) throws Exception {
        Phase outer = phase;
        phase = Phase.COLUMNS;
        try {
            super.rewriteItems(statement);
        } finally {
            phase = outer;
        }
    }

    @Override
    protected SourceNode rewriteWhere(SourceNode where) throws Exception {
        Phase outer = phase;
        phase = Phase.CRITERIA;
        try {
            return super.rewriteWhere(where);
        } finally {
            phase = outer;
        }
    }

    @Override
    protected void rewriteGroupBy(CloneableList<AbstractCopyableDigest> groupBy) throws Exception {
        Phase outer = phase;
        phase = Phase.GROUP_BY;
        try {
            super.rewriteGroupBy(groupBy);
        } finally {
            phase = outer;
        }
    }

    @Override
    protected SourceNode rewriteHaving(SourceNode having) throws Exception {
        Phase outer = phase;
        phase = Phase.HAVING;
        try {
            return super.rewriteHaving(having);
        } finally {
            phase = outer;
        }
    }

    @Override
    protected CloneableList<ColumnBinding> rewriteOrderBy(CloneableList<ColumnBinding> orderBy) throws Exception {
        Phase outer = phase;
        phase = Phase.ORDER_BY;
        try {
            return super.rewriteOrderBy(orderBy);
        } finally {
            phase = outer;
        }
    }
}
