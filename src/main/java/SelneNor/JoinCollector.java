package SelneNor;

/** Collects the joins of a FROM clause. */
public final class JoinCollector {

    private JoinCollector() {
    }

    /** Appends the joins that follow the table (and the tables joined after it) to the list, in order. */
    public static void appendRelatedTables(CloneableList<ColumnFilter> joins, TableReference table) {
        for (TableReference t = table; t != null && t.getJoin() != null; t = t.getJoin().getJoinedTable())
            joins.add(t.getJoin());
    }
}
