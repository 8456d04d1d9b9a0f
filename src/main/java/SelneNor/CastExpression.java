package SelneNor;

/**
 * A value cast to a boolean and used as a condition, as CAST(x AS BIT) in a WHERE clause: TRUE
 * for true, a non-zero number or the text 'true' / '1'; FALSE for their opposites; unknown for
 * NULL.
 */
public class CastExpression extends SourceNode {
    private final AbstractCopyableDigest operand;

    public CastExpression(AbstractCopyableDigest operand) {
        this.operand = operand;
    }

    public AbstractCopyableDigest getOperand() {
        return operand;
    }

    @Override
    public boolean isNegatable() {
        return false;
    }

    @Override
    public boolean isValid() {
        return operand != null && operand.isValid();
    }

    @Override
    public SqlValue createContext() throws Exception {
        SqlValue value = operand.createContext();
        if (value == null || value.getValueType() == ValueType.NULL || value.getValue() == null)
            return truth(null);
        if (value.getValueType() == ValueType.NUMBER)
            return truth(Boolean.valueOf(value.asDouble(0) != 0));
        String text = value.asString("").trim();
        return truth(Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1")));
    }

    @Override
    public void reset() throws Exception {
        if (operand instanceof SourceNode)
            ((SourceNode) operand).reset();
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public Object clone() {
        return new CastExpression(operand == null ? null : (AbstractCopyableDigest) operand.clone());
    }

    @Override
    public String toString() {
        return "CAST(" + operand + " AS BIT)";
    }
}
