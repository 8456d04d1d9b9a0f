package SelneNor;

/**
 * A node that keeps a state across rows (an aggregate): the state lives in a cell of the group's
 * row, bound before each row is evaluated, and is turned into the final value on the result row.
 */
public interface ParamColumn extends Toggleable {

    /** Binds the state kept at {@code position} of the group row; {@code forInsert}: the row is the group's first. */
    void bind(Row row, int position, boolean forInsert);

    default void bindParameter(Row row, int position, boolean forInsert) {
        bind(row, position, forInsert);
    }

    @Override
    default boolean isParameterized() {
        return true;
    }

    /** True when the final value must be worked out from the state (see restore). */
    default boolean hasParameters() {
        return true;
    }

    /** Puts the final value in the result row. */
    default void restore(Row row) throws Exception {
        resolveAll(row);
    }
}
