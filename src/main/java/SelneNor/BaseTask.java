package SelneNor;

/**
 * A comparison: an operand, a compare operator and a second operand (none for IS NULL / IS NOT
 * NULL, a value list for IN). A compare operator a dialect adds (CUSTOM) keeps its text.
 */
public class BaseTask extends SourceNode {
    private final AbstractCopyableDigest left;
    private final CompareOperator operator;
    private final AbstractCopyableDigest right;
    private final String customOperator;

    public BaseTask(AbstractCopyableDigest left, CompareOperator operator, AbstractCopyableDigest right) {
        this(left, operator, right, null);
    }

    /** A comparison by an operator, with the text of a CUSTOM one (null for the others). */
    public BaseTask(AbstractCopyableDigest left, CompareOperator operator, String customOperator, AbstractCopyableDigest right) {
        this(left, operator, right, customOperator);
    }

    public BaseTask(AbstractCopyableDigest left, String customOperator, AbstractCopyableDigest right) {
        this(left, CompareOperator.CUSTOM, right, customOperator);
    }

    private BaseTask(AbstractCopyableDigest left, CompareOperator operator, AbstractCopyableDigest right, String customOperator) {
        this.left = left;
        this.operator = operator;
        this.right = right;
        this.customOperator = customOperator;
    }

    public AbstractCopyableDigest getLeft() {
        return left;
    }

    public AbstractCopyableDigest getSource() {
        return getLeft();
    }

    public AbstractCopyableDigest getRight() {
        return right;
    }

    public CompareOperator getOperator() {
        return operator;
    }

    /** The text of a CUSTOM operator, else null. */
    public String getCustomOperator() {
        return customOperator;
    }

    /** The name of the column compared, when the first operand is a column. */
    public String getColumnName() {
        return left instanceof ColumnAlias ? ((ColumnAlias) left).getName() : null;
    }

    @Override
    public boolean isNegatable() {
        return operator != CompareOperator.CUSTOM && operator != CompareOperator.CONTAINS;
    }

    @Override
    public boolean isValid() {
        return left != null && left.isValid() && (right == null || right.isValid());
    }

    /** The result of the comparison where both operands are known without a row. */
    @Override
    public SqlValue createContext() throws Exception {
        SqlValue l = left.createContext();
        boolean leftNull = l == null || l.getValueType() == ValueType.NULL || l.getValue() == null;
        if (operator == CompareOperator.IS)
            return truth(Boolean.valueOf(leftNull));
        if (operator == CompareOperator.IS_NOT)
            return truth(Boolean.valueOf(!leftNull));
        if (right == null || leftNull)
            return truth(null);
        SqlValue r = right.createContext();
        if (r == null || r.getValueType() == ValueType.NULL || r.getValue() == null)
            return truth(null);
        switch (operator) {
            case EQUAL: return truth(compare(l, r) == 0);
            case NOT_EQUAL: return truth(compare(l, r) != 0);
            case BIGGER: return truth(compare(l, r) > 0);
            case BIGGER_EQUAL: return truth(compare(l, r) >= 0);
            case SMALLER: return truth(compare(l, r) < 0);
            case SMALLER_EQUAL: return truth(compare(l, r) <= 0);
            case LIKE: return truth(LikeMatcher.matches(l.asString((String) null), r.asString((String) null)));
            case CONTAINS: return truth(l.asString("").toLowerCase().contains(r.asString("").toLowerCase()));
            default: return truth(null);
        }
    }

    // numbers compare as numbers, everything else as text without regard to case
    private static int compare(SqlValue l, SqlValue r) throws Exception {
        if (l.getValueType() == ValueType.NUMBER && r.getValueType() == ValueType.NUMBER)
            return Double.compare(l.asDouble(0), r.asDouble(0));
        return l.asString("").compareToIgnoreCase(r.asString(""));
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
        return new BaseTask(left == null ? null : (AbstractCopyableDigest) left.clone(), operator,
                right == null ? null : (AbstractCopyableDigest) right.clone(), customOperator);
    }

    @Override
    public String toString() {
        switch (operator) {
            case IS: return left + " IS NULL";
            case IS_NOT: return left + " IS NOT NULL";
            case CUSTOM: return left + " " + customOperator + " " + right;
            default: return left + " " + symbol(operator) + " " + right;
        }
    }

    /** The SQL text of a compare operator. */
    public static String symbol(CompareOperator operator) {
        switch (operator) {
            case EQUAL: return "=";
            case NOT_EQUAL: return "<>";
            case BIGGER: return ">";
            case BIGGER_EQUAL: return ">=";
            case SMALLER: return "<";
            case SMALLER_EQUAL: return "<=";
            case LIKE: return "LIKE";
            case IN: return "IN";
            case NOT_IN: return "NOT IN";
            case CONTAINS: return "CONTAINS";
            case IS: return "IS";
            case IS_NOT: return "IS NOT";
            default: return operator.name();
        }
    }
}
