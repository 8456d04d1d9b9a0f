package SelneNor;

import java.util.Hashtable;

/**
 * Resolves, in a whole statement, the columns read from query tables: a column qualified with the
 * alias of a query table becomes the item of that table's sub-query it refers to (see
 * SubQueryColumnExpander). The sub-queries' select items are given by query table alias
 * (StringUtils2.normalizeName).
 */
public class ColumnAliasResolver extends SqlTreeRewriter {
    private final Hashtable<String, CloneableList<ColumnAlias>> columnsByTable;

    public ColumnAliasResolver(Hashtable<String, CloneableList<ColumnAlias>> columnsByTable) {
        this.columnsByTable = columnsByTable;
    }

    /** Rewrites the statement in place. */
    public void rewrite(StatementContext context) throws Exception {
        rewriteStatement(context.getStatement());
    }

    @Override
    protected ColumnAlias rewriteColumn(ColumnAlias column) throws Exception {
        if (column instanceof ColumnRef && column.getSource() == null && column.getTable() != null && !((ColumnRef) column).isStar()) {
            TableReference table = column.getTable();
            String qualifier = StringUtils2.normalizeName(table.getAliasName() != null ? table.getAliasName() : table.getTableName());
            for (String key : columnsByTable.keySet()) {
                if (StringUtils2.namesEqual(key, qualifier)) {
                    ColumnAlias item = QueryUtils.findItem(column, columnsByTable.get(key));
                    if (item != null)
                        return QueryUtils.named(item, column.getLabel());
                }
            }
        }
        return super.rewriteColumn(column);
    }
}
