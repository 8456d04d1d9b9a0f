package SelneNor;

/**
 * DISTINCT(expression, ...) in a select list: the expressions evaluated together into a key
 * whose equal values stand for one row, so that rows are kept once per distinct key.
 */
public class DistinctExpression extends KeyValue implements RootClause {

    public DistinctExpression(ChainedColumn clause, Column parent) {
        super(clause.getName(), parent, true, null);
    }

    @Override
    public boolean isAggregateKey() {
        return true;
    }

    /** Its expressions are a function's arguments (as an aggregate's are), so that a call among them is computed. */
    @Override
    public boolean isActive() {
        return true;
    }

    /** DISTINCT * keeps a row once per value of all its columns. */
    @Override
    public boolean allowsStar() {
        return true;
    }

    /** The key gives no result column: the rows keep the columns it is made of. */
    @Override
    public boolean isHidden() {
        return true;
    }
}
