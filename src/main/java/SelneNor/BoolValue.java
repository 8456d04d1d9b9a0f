package SelneNor;

/**
 * The result of a condition evaluated in memory: TRUE, FALSE or UNKNOWN (when an operand is NULL).
 * Two BoolValues are equal when they hold the same truth value.
 */
public final class BoolValue extends NullValue {

    public static final BoolValue TRUE = new BoolValue(Boolean.TRUE);
    public static final BoolValue FALSE = new BoolValue(Boolean.FALSE);
    public static final BoolValue UNKNOWN = new BoolValue(null);

    private BoolValue(Boolean value) {
        super(value);
    }

    public static BoolValue of(boolean value) {
        return value ? TRUE : FALSE;
    }

    /** Three-valued: UNKNOWN for null. */
    public static BoolValue of(Boolean value) {
        return value == null ? UNKNOWN : of(value.booleanValue());
    }

    public boolean isTrue() {
        return Boolean.TRUE.equals(getValue());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BoolValue))
            return false;
        Object mine = getValue();
        Object theirs = ((BoolValue) other).getValue();
        return mine == null ? theirs == null : mine.equals(theirs);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
