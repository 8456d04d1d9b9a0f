package SelneNor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Result rows kept by a key (a group key or a sort key), read back in the order of the keys; rows
 * of equal keys keep the order they came in. A null key (one group of all rows) comes first.
 */
public class RowBuffer {

    private final TreeMap<KeyValue, List<Row>> rows = new TreeMap<KeyValue, List<Row>>(new Comparator<KeyValue>() {
        @Override
        public int compare(KeyValue a, KeyValue b) {
            if (a == null || b == null)
                return a == b ? 0 : (a == null ? -1 : 1);
            return a.compare(b);
        }
    });

    /** Adds a row under the key. */
    public void put(KeyValue key, Row row) {
        List<Row> list = rows.get(key);
        if (list == null) {
            list = new ArrayList<Row>();
            rows.put(key, list);
        }
        list.add(row);
    }

    /**
     * Keeps the row as the row of its group, unless the group has one; a sort key that is no group
     * key (ORDER BY without GROUP BY) keeps every row.
     */
    public void putRow(KeyValue key, Row row) {
        if (key != null && !key.isGrouping() || !rows.containsKey(key))
            put(key, row);
    }

    /** The row of the key's group, or null. */
    public Row rowFor(KeyValue key) {
        List<Row> list = rows.get(key);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public List<Row> values() {
        List<Row> all = new ArrayList<Row>();
        for (Map.Entry<KeyValue, List<Row>> e : rows.entrySet())
            all.addAll(e.getValue());
        return all;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public void clear() {
        rows.clear();
    }
}
