package SelneNor;

/**
 * Puts the select items of a query table (FROM (SELECT ...) alias) in the place of the columns
 * read from it: a column of the query table (qualified with its alias, or not qualified) becomes
 * the sub-query's item of that name, under the column's name; the star of the query table, when
 * its sub-query has one item, becomes that item.
 */
public class SubQueryColumnExpander extends ExpressionTransformer {
    private final TableReference queryTable;

    public SubQueryColumnExpander(TableReference queryTable) {
        this.queryTable = queryTable;
    }

    @Override
    protected ColumnAlias rewriteColumn(ColumnAlias column) throws Exception {
        PagedRequestBase sub = queryTable.getSubquery();
        if (sub != null && column instanceof ColumnRef && column.getSource() == null && readsQueryTable(column)) {
            if (((ColumnRef) column).isStar())
                return sub.getColumns().size() == 1 ? sub.getColumns().get(0) : column;
            ColumnAlias item = QueryUtils.findItem(column, sub.getColumns());
            if (item != null)
                return QueryUtils.named(item, column.getLabel());
        }
        return super.rewriteColumn(column);
    }

    private boolean readsQueryTable(ColumnAlias column) {
        TableReference table = column.getTable();
        if (table == null)
            return true;
        String qualifier = table.getAliasName() != null ? table.getAliasName() : table.getTableName();
        return StringUtils2.namesEqual(StringUtils2.normalizeName(qualifier), queryTable.getAliasName());
    }
}
