package SelneNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The left rows of an outer join that no right row has matched yet, by the hash of their values,
 * in the order they came.
 */
public class UnmatchedSet extends LinkedHashMap<Integer, Row> {

    public void addRow(int hash, Row row) {
        if (!containsKey(hash))
            put(hash, row);
    }

    public List<Row> rows() {
        return new ArrayList<Row>(values());
    }
}
