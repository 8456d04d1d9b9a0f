package SelneNor;

/**
 * A condition of a statement (WHERE, HAVING, ON): a comparison, NOT, AND/OR. Its value, where
 * it can be known without a row, is a boolean {@link SqlValue} (null when unknown). Condition
 * nodes are not changed once built: clone() builds a new node from cloned parts.
 */
public abstract class SourceNode extends AbstractCopyableDigest implements SqlSerializable {

    /** Whether a NOT in front of the condition can be moved into it. */
    public abstract boolean isNegatable();

    /** Forgets what was worked out while the condition was evaluated. */
    public abstract void reset() throws Exception;

    /** The value of the condition evaluated without a row (its columns read as NULL); null when it cannot be. */
    public SqlValue getValue() {
        try {
            return createContext();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void copyFrom(AbstractCopyableDigest other) {
        // the parts are given to the constructor; clone() builds the copy from cloned parts
    }

    static SqlValue truth(Boolean value) {
        if (value == null)
            return SqlValue.nullValue();
        return new SqlValue(ValueType.BOOLEAN, value.booleanValue() ? "TRUE" : "FALSE");
    }

    /** The boolean value of a condition's operand, null when it is unknown. */
    static Boolean truthOf(AbstractCopyableDigest operand) throws Exception {
        if (operand == null || !operand.isValid())
            return null;
        SqlValue value = operand.createContext();
        if (value == null || value.getValueType() == ValueType.NULL || value.getValue() == null)
            return null;
        return Boolean.valueOf(value.asBoolean(false));
    }
}
