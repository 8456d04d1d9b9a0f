package SelneNor;

/**
 * AND / OR of two conditions evaluated in memory (built from a {@link LogicalExpression2}), in
 * three-valued logic: FALSE AND UNKNOWN is FALSE, TRUE OR UNKNOWN is TRUE.
 */
public class LogicalExpression extends ConditionNode {
    private final ConditionOperator operator;

    public LogicalExpression(LogicalExpression2 clause, Column parent, ColumnFilter join, boolean having) {
        super(clause.getOperator() == ConditionOperator.Or ? "OR" : "AND", clause, parent, join, having);
        this.operator = clause.getOperator() == ConditionOperator.Or ? ConditionOperator.Or : ConditionOperator.And;
    }

    public ConditionOperator getOperator() {
        return operator;
    }

    public Toggleable getLeft() {
        return operand(0);
    }

    public void setLeft(Toggleable left) {
        setOperand(0, left);
    }

    public Toggleable getRight() {
        return operand(1);
    }

    public void setRight(Toggleable right) {
        setOperand(1, right);
    }

    @Override
    protected BoolValue test(Row row, boolean resultRow) throws Exception {
        BoolValue left = truthOf(getLeft(), row, resultRow);
        boolean and = operator == ConditionOperator.And;
        // the left side decides alone: FALSE for AND, TRUE for OR
        if (left.equals(and ? BoolValue.FALSE : BoolValue.TRUE))
            return left;
        BoolValue right = truthOf(getRight(), row, resultRow);
        if (right.equals(and ? BoolValue.FALSE : BoolValue.TRUE))
            return right;
        if (left.equals(BoolValue.UNKNOWN) || right.equals(BoolValue.UNKNOWN))
            return BoolValue.UNKNOWN;
        return and ? BoolValue.TRUE : BoolValue.FALSE;
    }
}
