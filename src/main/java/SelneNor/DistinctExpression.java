package SelneNor;

/**
 * DISTINCT(expression, ...) in a select list: the expressions evaluated together into a key
 * whose equal values stand for one row, so that rows are kept once per distinct key.
 */
public class DistinctExpression extends KeyValue {

    public DistinctExpression(ChainedColumn clause, Column parent) {
        super(clause.getName(), parent, true, null);
    }

    @Override
    public boolean isAggregateKey() {
        return true;
    }

    /** The key gives no result column: the rows keep the columns it is made of. */
    @Override
    public boolean isHidden() {
        return true;
    }
}
