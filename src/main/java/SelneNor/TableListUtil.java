package SelneNor;

/** Helpers for the list of the tables a statement reads. */
public final class TableListUtil {

    private TableListUtil() {
    }

    /**
     * Adds a table of a FROM clause to the list, with the tables joined to it; a table already
     * known by the same name (its alias, else its table name) is not added again. A table without
     * a name is an error: its columns could not be named.
     */
    public static void addTable(CloneableList<TableReference> tables, TableReference table) throws Exception {
        for (TableReference t = table; t != null; t = t.getJoin() == null ? null : t.getJoin().getJoinedTable()) {
            String name = t.getDisplayName();
            if (StringUtils2.isNullOrEmpty(name))
                throw new Exception("Every table of the FROM clause must have a name or an alias.");
            boolean known = false;
            for (TableReference other : tables)
                known |= StringUtils2.equalsIgnoreCase(name, other.getDisplayName());
            if (!known)
                tables.add(t);
        }
    }
}
