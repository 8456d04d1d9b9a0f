package SelneNor;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A select-list item computed over aggregates (SUM(x) * 2, FLOOR(AVG(x))), as the root of the
 * item's tree: for each group it keeps the group's first source row followed by the states of the
 * aggregates in the item, and once the group is complete it computes the item on that row (where
 * each aggregate gives its final value) into the item's cell of the group's result row.
 */
class GroupedExpression extends ElementBase implements ParamColumn, RootClause {
    private final List<Toggleable> children = new ArrayList<Toggleable>();
    private final List<ParamColumn> aggregates = new ArrayList<ParamColumn>();
    // by the group's result row (the same object for all its source rows)
    private final Map<Row, Row> groups = new IdentityHashMap<Row, Row>();
    private Row group;
    private int position;

    GroupedExpression(String alias) {
        super(alias, null);
    }

    private Toggleable item() {
        return children.get(0);
    }

    @Override
    public void link(Toggleable previous, Toggleable child) {
        children.add(child);
    }

    @Override
    public List<Toggleable> getChildren() {
        return children;
    }

    @Override
    public void accept(ColumnSource source) throws Exception {
        item().accept(source);
        aggregates.clear();
        collect(item());
    }

    // the aggregates of the item, but for those inside another aggregate
    private void collect(Column node) {
        if (node instanceof ParamColumn) {
            aggregates.add((ParamColumn) node);
        } else if (node.getChildren() != null) {
            for (Toggleable child : node.getChildren())
                if (child != null)
                    collect(child);
        }
    }

    @Override
    public void bind(Row row, int position, boolean forInsert) {
        this.position = position;
        group = row;
        Row cells = groups.get(row);
        bindStates(cells == null ? new MutableRow(0) : cells, forInsert);
    }

    // the aggregates read their states after the source row's values (new states for a row without them)
    private void bindStates(Row cells, boolean forInsert) {
        int at = Math.max(cells.size() - aggregates.size(), 0);
        for (ParamColumn aggregate : aggregates)
            aggregate.bind(cells, at++, forInsert);
    }

    /** Takes a source row into the states; the value is put on the group's row once the group is complete. */
    @Override
    public Value resolve(Row row) throws Exception {
        Row cells = groups.get(group);
        if (cells == null)
            groups.put(group, cells = row.copy());
        boolean first = cells.size() == row.size();
        for (ParamColumn aggregate : aggregates) {
            Value state = aggregate.resolve(row);
            if (first)
                cells.append(state);
        }
        return ValueConstants.NULL_VALUE;
    }

    /** The value of the item for the group of that result row. */
    @Override
    public Value resolveAll(Row row) throws Exception {
        Row cells = groups.remove(row);
        bindStates(cells, false);
        return item().resolveAll(cells);
    }

    @Override
    public void restore(Row row) throws Exception {
        row.set(position, resolveAll(row));
    }

    @Override
    protected ColumnInfo createCursor() {
        return item().cursorAt(-1);
    }

    @Override
    public Column[] getAncestors() {
        return item().getAncestors();
    }

    @Override
    public boolean isTerminal() {
        return item().isTerminal();
    }

    @Override
    public String getTypeName() {
        return item().getTypeName();
    }

    @Override
    public int getCount() {
        return item().getCount();
    }

    @Override
    public int getSize() {
        return item().getSize();
    }

    /** The item's arguments are in a function, so that a call among them is computed too. */
    @Override
    public boolean isActive() {
        return true;
    }

    /** A star reaches it only as COUNT(*), whose aggregate checks it. */
    @Override
    public boolean allowsStar() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // the clause flags come from the parent
    }
}
