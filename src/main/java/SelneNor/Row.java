package SelneNor;

import java.util.List;

/**
 * A row met while a query is evaluated in memory: its values in column order and its number in
 * the source it was read from. Rows are equal (and hash) by their values, which the outer joins
 * use to find the rows that matched.
 */
public interface Row extends List<Value> {

    /** The number of the row in its source (0 for rows made by the engine). */
    int rowNumber();

    /** A new row with the same number and values, to be extended by a join. */
    Row copy();

    default int getRowNumber() {
        return rowNumber();
    }

    default void append(Value value) {
        add(value);
    }

    default Value getValue(int index) {
        return get(index);
    }

    default Value getCell(int index) {
        return get(index);
    }
}
