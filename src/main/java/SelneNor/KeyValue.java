package SelneNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of expressions evaluated together: the keys of GROUP BY and ORDER BY, the items of an
 * IN list, the arguments of a select-list function. Evaluated on a row, it gives a KeyValue that
 * holds the values of its expressions; such keys compare item by item, each in its direction
 * (1 ascending, -1 descending), so that rows can be grouped and sorted by them.
 */
public class KeyValue extends ElementBase implements Toggleable {

    // a star among the keys is expanded (expandChild) while its caller walks them
    private final List<Toggleable> keys = new CopyOnWriteArrayList<Toggleable>();
    private final boolean grouping;
    private final int[] directions;
    private final List<Value> values;

    public KeyValue(String name, Column parent) {
        this(name, parent, false, null);
    }

    public KeyValue(String name, Column parent, boolean grouping, int[] directions) {
        super(name, parent);
        this.grouping = grouping;
        this.directions = directions;
        this.values = null;
    }

    private KeyValue(KeyValue node, List<Value> values) {
        super(node.getName(), null);
        this.grouping = node.grouping;
        this.directions = node.directions;
        this.values = values;
        setValue(values);
    }

    public int size() {
        return keys.size();
    }

    public Toggleable get(int index) {
        return keys.get(index);
    }

    public Toggleable remove(int index) {
        return keys.remove(index);
    }

    public void add(int index, Value key) {
        keys.add(index, (Toggleable) key);
    }

    /** The values of an evaluated key (empty for the expression list itself). */
    public List<Value> getValues() {
        return values == null ? Collections.<Value>emptyList() : values;
    }

    public boolean isGrouping() {
        return grouping;
    }

    @Override
    protected ColumnInfo createCursor() {
        ColumnInfo info = new ColumnInfo();
        info.name = getName();
        return info;
    }

    @Override
    public void link(Toggleable previous, Toggleable child) {
        int at = previous == null ? -1 : keys.indexOf(previous);
        if (at < 0)
            keys.add(child);
        else
            keys.add(at + 1, child);
    }

    @Override
    public List<Toggleable> getChildren() {
        return keys;
    }

    @Override
    public boolean isTerminal() {
        for (Toggleable key : keys)
            if (!key.isTerminal())
                return false;
        return true;
    }

    @Override
    public String getTypeName() {
        return keys.size() == 1 ? keys.get(0).getTypeName() : "string";
    }

    @Override
    public void accept(ColumnSource source) throws Exception {
        for (Toggleable key : keys)
            key.accept(source);
    }

    @Override
    public Value resolve(Row row) throws Exception {
        return resolveRow(row, true);
    }

    @Override
    public Value resolveAll(Row row) throws Exception {
        return resolveRow(row, false);
    }

    /** The key of a row: {@code sourceRow} true for a source row, false for a result row. */
    public Value resolveRow(Row row, boolean sourceRow) throws Exception {
        List<Value> result = new ArrayList<Value>(keys.size());
        for (Toggleable key : keys)
            result.add(sourceRow ? key.resolve(row) : key.resolveAll(row));
        return new KeyValue(this, result);
    }

    @Override
    public Column[] getAncestors() {
        List<Column> leaves = new ArrayList<Column>();
        for (Toggleable key : keys)
            Collections.addAll(leaves, key.getAncestors());
        return leaves.toArray(new Column[leaves.size()]);
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public int getSize() {
        return keys.size();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // the clause flags come from the parent
    }

    @Override
    public boolean isNull() {
        return values == null;
    }

    /** Compares two evaluated keys item by item, each in its direction; NULL sorts first. */
    @Override
    public int compare(Value other) {
        List<Value> mine = getValues();
        List<Value> theirs = other instanceof KeyValue ? ((KeyValue) other).getValues() : Collections.singletonList(other);
        int n = Math.min(mine.size(), theirs.size());
        for (int i = 0; i < n; i++) {
            Value a = mine.get(i);
            Value b = theirs.get(i);
            int c;
            if (a == null || a.isNull() || b == null || b.isNull())
                c = (a == null || a.isNull() ? 0 : 1) - (b == null || b.isNull() ? 0 : 1);
            else
                c = Integer.signum(a.compare(b));
            if (c != 0)
                return directions != null && i < directions.length ? c * directions[i] : c;
        }
        return mine.size() - theirs.size();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof KeyValue && values != null && compare((KeyValue) other) == 0;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (Value v : getValues())
            h = 31 * h + (v == null || v.isNull() ? 0 : v.hashCode());
        return h;
    }
}
