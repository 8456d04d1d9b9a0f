package SelneNor;

import java.util.ArrayList;

/** A row the engine builds value by value. */
public class MutableRow extends ArrayList<Value> implements Row {

    private final int rowNumber;

    public MutableRow(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    @Override
    public int rowNumber() {
        return rowNumber;
    }

    @Override
    public Row copy() {
        MutableRow row = new MutableRow(rowNumber);
        row.addAll(this);
        return row;
    }

    public void addValue(Value value) {
        add(value);
    }
}
