package SelneNor;

/** Questions about the shape of a query. */
public final class QueryInspector {

    private QueryInspector() {
    }

    /**
     * Whether a SELECT reads plain columns of one table: one FROM table that is neither a nested
     * query nor joined, no DISTINCT, GROUP BY, HAVING, LIMIT or OFFSET, and only columns (no
     * functions, constants or expressions) in its select list.
     */
    public static boolean isSimpleSelect(SelectStatement select) {
        if (select.getTables().size() != 1)
            return false;
        TableReference table = select.getTables().get(0);
        if (table.getSubquery() != null || table.getJoin() != null || table.getParent() != null)
            return false;
        if (select.isDistinct() || !select.getGroupBy().isEmpty() || select.getHaving() != null
                || select.getLimit() != null || select.getOffset() != null)
            return false;
        for (ColumnAlias item : select.getColumns())
            if (!(item instanceof ColumnRef) || item.getSource() != null)
                return false;
        return true;
    }
}
