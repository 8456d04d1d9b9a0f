package SelneNor;

/** The shared values used by the in-memory evaluation. */
public final class ValueConstants {

    /** The SQL NULL put in the columns of the missing side of an outer join. */
    public static final Value NULL_VALUE = new NullValue(null);

    /** The empty result of an operation that has no value (a sub-query without rows, a division of NULL). */
    public static final Value EMPTY = new NullValue(null);

    private ValueConstants() {
    }
}
