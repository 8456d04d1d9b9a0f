package SelneNor;

/**
 * NOT of a condition evaluated in memory (built from a {@link BooleanTest}): TRUE and FALSE are
 * swapped, UNKNOWN stays UNKNOWN.
 */
public class NotCondition extends ConditionNode {

    public NotCondition(BooleanTest clause, Column parent, ColumnFilter join, boolean having) {
        super("NOT", clause, parent, join, having);
    }

    @Override
    protected BoolValue test(Row row, boolean resultRow) throws Exception {
        BoolValue value = truthOf(operand(0), row, resultRow);
        if (value.equals(BoolValue.UNKNOWN))
            return value;
        return value.isTrue() ? BoolValue.FALSE : BoolValue.TRUE;
    }
}
