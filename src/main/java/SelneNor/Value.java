package SelneNor;

/**
 * A value met while a query is evaluated in memory: the cells of a {@link Row}, the results of
 * expressions and the states of aggregates. {@link Variant} holds the value and does the typed
 * comparisons and arithmetic.
 */
public interface Value {

    Object getValue();

    void setValue(Object value);

    boolean isNull();

    /** The ordinal of the value's type in Variant's operation table. */
    int getTypeOrdinal();

    /** Compares with another value: 0 when equal, below 0 when this one is smaller. */
    int compare(Value other);

    /** Called after an operation has parsed this operand into another type. */
    void onValueUpdated(Object value);

    default int compareWith(Value other) {
        return compare(other);
    }

    /** The value as text: null for NULL. */
    default String asString() {
        return isNull() ? null : String.valueOf(getValue());
    }
}
