package SelneNor;

/**
 * Two conditions joined with AND or OR.
 */
public class LogicalExpression2 extends SourceNode {
    private final AbstractCopyableDigest left;
    private final ConditionOperator operator;
    private final AbstractCopyableDigest right;

    public LogicalExpression2(AbstractCopyableDigest left, ConditionOperator operator, AbstractCopyableDigest right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public SourceNode getLeft() {
        return (SourceNode) left;
    }

    public SourceNode getRight() {
        return (SourceNode) right;
    }

    public ConditionOperator getOperator() {
        return operator;
    }

    public AbstractCopyableDigest getLeftOperand() {
        return left;
    }

    public AbstractCopyableDigest getRightOperand() {
        return right;
    }

    @Override
    public boolean isNegatable() {
        return true;
    }

    @Override
    public boolean isValid() {
        return left != null && right != null && left.isValid() && right.isValid();
    }

    /** AND and OR over true, false and unknown (SQL's three-valued logic). */
    @Override
    public SqlValue createContext() throws Exception {
        Boolean l = truthOf(left);
        Boolean r = truthOf(right);
        if (operator == ConditionOperator.Or) {
            if (Boolean.TRUE.equals(l) || Boolean.TRUE.equals(r))
                return truth(Boolean.TRUE);
            return truth(l == null || r == null ? null : Boolean.FALSE);
        }
        if (Boolean.FALSE.equals(l) || Boolean.FALSE.equals(r))
            return truth(Boolean.FALSE);
        return truth(l == null || r == null ? null : Boolean.TRUE);
    }

    @Override
    public void reset() throws Exception {
        if (left instanceof SourceNode)
            ((SourceNode) left).reset();
        if (right instanceof SourceNode)
            ((SourceNode) right).reset();
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public Object clone() {
        return new LogicalExpression2(left == null ? null : (AbstractCopyableDigest) left.clone(), operator,
                right == null ? null : (AbstractCopyableDigest) right.clone());
    }

    @Override
    public String toString() {
        return operand(left) + (operator == ConditionOperator.Or ? " OR " : " AND ") + operand(right);
    }

    // an OR inside an AND keeps its parentheses
    private String operand(AbstractCopyableDigest node) {
        if (operator == ConditionOperator.And && node instanceof LogicalExpression2
                && ((LogicalExpression2) node).operator == ConditionOperator.Or)
            return "(" + node + ")";
        return String.valueOf(node);
    }
}
