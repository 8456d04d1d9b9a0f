package SelneNor;

import java.util.List;

/**
 * A comparison evaluated in memory (built from a {@link BaseTask}): two operands compared by a
 * compare operator. IS / IS NOT test the left operand for NULL; IN / NOT IN look the left value up
 * in the right operand, a list of values or a sub-query's values. Where the data source is asked
 * for the rows, the comparison can be written as SQL (toCondition).
 */
public class ComparisonCondition extends ConditionNode {
    private final BaseTask clause;

    public ComparisonCondition(BaseTask clause, Column parent, ColumnFilter join, boolean having) {
        super(clause.getOperator() == CompareOperator.CUSTOM ? clause.getCustomOperator() : BaseTask.symbol(clause.getOperator()),
                clause, parent, join, having);
        this.clause = clause;
    }

    public CompareOperator getCompareOperator() {
        return clause.getOperator();
    }

    /** The operator the comparison is combined with its neighbours by: that of the AND / OR above it. */
    public ConditionOperator getOperator() {
        return getParent() instanceof LogicalExpression ? ((LogicalExpression) getParent()).getOperator() : ConditionOperator.And;
    }

    public boolean isInOperator() {
        return clause.getOperator() == CompareOperator.IN || clause.getOperator() == CompareOperator.NOT_IN;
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
        CompareOperator operator = clause.getOperator();
        // a pseudo-column is an input of the source, which applied the comparison: its rows pass
        if (isPseudoColumn(getLeft()) || isPseudoColumn(getRight()))
            return BoolValue.TRUE;
        Value left = valueOf(getLeft(), row, resultRow);
        if (operator == CompareOperator.IS)
            return BoolValue.of(left.isNull());
        if (operator == CompareOperator.IS_NOT)
            return BoolValue.of(!left.isNull());
        if (left.isNull())
            return BoolValue.UNKNOWN;
        Value right = valueOf(getRight(), row, resultRow);
        if (isInOperator()) {
            Boolean found = contains(right, left);
            if (found == null)
                return BoolValue.UNKNOWN;
            return BoolValue.of(found.booleanValue() == (operator == CompareOperator.IN));
        }
        if (right.isNull())
            return BoolValue.UNKNOWN;
        switch (operator) {
            case EQUAL: return BoolValue.of(left.compare(right) == 0);
            case NOT_EQUAL: return BoolValue.of(left.compare(right) != 0);
            case BIGGER: return BoolValue.of(left.compare(right) > 0);
            case BIGGER_EQUAL: return BoolValue.of(left.compare(right) >= 0);
            case SMALLER: return BoolValue.of(left.compare(right) < 0);
            case SMALLER_EQUAL: return BoolValue.of(left.compare(right) <= 0);
            case LIKE: return BoolValue.of(LikeMatcher.matches(left.asString(), right.asString()));
            case CONTAINS: return BoolValue.of(left.asString().toLowerCase().contains(right.asString().toLowerCase()));
            case FALSE: return BoolValue.FALSE;
            default:
                throw new Exception("The operator " + getName() + " cannot be evaluated by the SQL engine: " + this);
        }
    }

    private static boolean isPseudoColumn(Toggleable node) {
        return node instanceof Key && ((Key) node).isPseudoColumn();
    }

    // true when the value is in the list, false when not, null when not found but the list holds a NULL
    private static Boolean contains(Value list, Value value) {
        List<Value> values;
        if (list instanceof KeyValue)
            values = ((KeyValue) list).getValues();
        else if (list instanceof ValueSet)
            values = ((ValueSet) list).keySet();
        else
            values = java.util.Collections.singletonList(list);
        boolean sawNull = false;
        for (Value v : values) {
            if (v == null || v.isNull())
                sawNull = true;
            else if (value.compare(v) == 0)
                return Boolean.TRUE;
        }
        return sawNull ? null : Boolean.FALSE;
    }

    /**
     * The comparison as a condition of the SQL the data source is asked with: its text where both
     * operands are columns of the source, constants or lists of them; TRUE (no restriction: the
     * engine evaluates it on the rows) where it cannot be written, as for a sub-query.
     */
    public SqlCondition toCondition(ColumnModel context) throws Exception {
        CompareOperator operator = clause.getOperator();
        String left = sqlOf(getLeft(), context);
        if (left == null)
            return SqlCondition.TRUE;
        if (operator == CompareOperator.IS)
            return new SqlCondition(left + " IS NULL");
        if (operator == CompareOperator.IS_NOT)
            return new SqlCondition(left + " IS NOT NULL");
        String right = sqlOf(getRight(), context);
        if (right == null)
            return SqlCondition.TRUE;
        if (operator == CompareOperator.CUSTOM)
            return new SqlCondition(left + " " + clause.getCustomOperator() + " " + right);
        return new SqlCondition(left + " " + BaseTask.symbol(operator) + " " + right);
    }

    // a column of the source as [name], a constant as a literal, an IN list as (a, b); null otherwise
    private static String sqlOf(Toggleable node, ColumnModel context) throws Exception {
        if (node == null)
            return null;
        if (node instanceof KeyValue) {
            StringBuilder sb = new StringBuilder("(");
            for (Toggleable item : node.getChildren()) {
                String text = sqlOf(item, context);
                if (text == null)
                    return null;
                sb.append(sb.length() > 1 ? ", " : "").append(text);
            }
            return sb.append(')').toString();
        }
        if (!(node instanceof Key))
            return null;
        Key key = (Key) node;
        if (key.isConstant()) {
            AbstractCopyableDigest expression = key.getExpression();
            // a bound parameter is written as its value: the source is not given the parameters
            if (expression instanceof NamedValue && ((NamedValue) expression).hasName() && expression.isValid())
                expression = new NamedValue(expression.createContext());
            return expression == null ? "NULL" : expression.toString();
        }
        if (key.isComputed())
            return null;
        return "[" + key.getColumnName() + "]";
    }
}
