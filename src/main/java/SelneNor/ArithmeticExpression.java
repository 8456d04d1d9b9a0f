package SelneNor;

import java.sql.Types;

/**
 * An arithmetic or concatenation operation (BinaryOperation) computed on each row: the values of
 * its two operands joined as the operation joins constants; NULL on either side gives NULL. Its
 * column is text for a concatenation, else a number (as SchemaColumnResolver describes one).
 */
class ArithmeticExpression extends BinaryExpression {
    private final BinaryOperation operation;
    private final String alias;

    ArithmeticExpression(BinaryOperation operation, String alias, Column parent) {
        super(String.valueOf(operation), parent);
        this.operation = operation;
        this.alias = alias;
    }

    @Override
    protected ColumnInfo getCurrentValue() {
        int type = operation.getOperator() == ArithmeticOperator.CONCAT ? Types.VARCHAR : Types.DOUBLE;
        return new ColumnInfo(getName(), StringUtil2.isEmpty(alias) ? getName() : alias, type, DbUtilities.typeName(type));
    }

    /** The operands are in a function, so that a call among them is computed too. */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    protected Value combine(Value left, Value right) {
        try {
            SqlValue value = new BinaryOperation(operation.getOperator(), operand(left), operand(right)).createContext();
            // a number comes as the double its column is typed
            Object result = ColumnNode.constantValue(value);
            return new NullValue(result instanceof Number ? (Object) ((Number) result).doubleValue() : result);
        } catch (Exception e) {
            throw new IllegalArgumentException(EncodingException.messageOf(e), e);
        }
    }

    @Override
    protected Value combineAlt(Value left, Value right) {
        return combine(left, right);
    }

    private static NamedValue operand(Value value) {
        Object v = value == null ? null : value.getValue();
        return v == null ? new NamedValue(SqlValue.nullValue()) : new NamedValue(v instanceof Number ? ValueType.NUMBER : ValueType.STRING, String.valueOf(v));
    }
}
