/*
 * Rewrites criteria expressions so that column references with no value in the criteria table can
 * be dropped, and the conditions that held them shrink or vanish. rewriteColumn returns null for
 * such a column. rewriteCondition then carries that null upward: it removes a BaseTask whose side
 * vanished and collapses a LogicalExpression2 to its surviving side.
 */
package SelneNor;

import java.util.Hashtable;

/**
 * Filters out column refs that have no value defined in the criteria table.
 */
public class CriteriaFilter extends ExpressionRewriter {

    private final Hashtable<String, ColumnInfoList> criteriaMap;
    private final boolean excludeEmpty;
    private final TableReference criteriaSource;

    public CriteriaFilter(Hashtable<String, ColumnInfoList> criteriaMap, TableReference criteriaSource, boolean excludeEmpty) {
        this.criteriaMap = criteriaMap;
        this.excludeEmpty = excludeEmpty;
        this.criteriaSource = criteriaSource;
    }

    @Override
    protected ColumnAlias rewriteColumn(ColumnAlias colRef) throws Exception {
        if (phase == ExpressionRewriter.Phase.CRITERIA && colRef instanceof ColumnRef) {

            // The lookup uses the normalized table name, so criteriaMap keys must be normalized
            // the same way.
            String tName = StringUtils2.normalizeName(criteriaSource.getName());

            if (criteriaMap.containsKey(tName)) {
                ColumnInfoList cols = criteriaMap.get(tName);

                ColumnInfo col = cols.findColumn(colRef.getName());

                // A column absent from the list counts the same as one present without a value.
                boolean found = col != null && col.hasValue();

                if (!found && excludeEmpty) {
                    return null;
                }
            }
        }

        return super.rewriteColumn(colRef);
    }

    @Override
    protected SourceNode rewriteCondition(SourceNode expr) throws Exception {
        if (expr instanceof LogicalExpression2) {
            LogicalExpression2 ble = (LogicalExpression2) expr;
            AbstractCopyableDigest cond1 = rewriteExpression(ble.getLeft());
            AbstractCopyableDigest cond2 = rewriteExpression(ble.getRight());

            // This is an identity comparison: when neither side was replaced, the original node is
            // kept rather than copied. For a AND b where b is dropped, only a is returned.
            if (cond1 != ble.getLeft() || cond2 != ble.getRight()) {
                if (cond1 != null && cond2 != null) {
                    return new LogicalExpression2(cond1, ble.getOperator(), cond2);
                } else if (cond1 != null) {
                    return (SourceNode) cond1;
                } else if (cond2 != null) {
                    return (SourceNode) cond2;
                } else {
                    return null;
                }
            } else {
                return ble;
            }
        } else if (expr instanceof BaseTask) {
            BaseTask cmbe = (BaseTask) expr;
            AbstractCopyableDigest newCmbe1 = rewriteExpression(cmbe.getLeft());
            AbstractCopyableDigest newCmbe2 = rewriteExpression(cmbe.getRight());

            // If either side changed and either side is now null, the whole node is dropped.
            if (newCmbe1 != cmbe.getLeft() || newCmbe2 != cmbe.getRight()) {
                if (newCmbe1 != null && newCmbe2 != null) {
                    return new BaseTask(newCmbe1, cmbe.getOperator(), newCmbe2);
                }
                return null;
            } else {
                return cmbe;
            }
        }
        return super.rewriteCondition(expr);
    }
}
