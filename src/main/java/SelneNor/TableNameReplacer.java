package SelneNor;

/**
 * Puts another table in the place of one: a column qualified with the name (or alias) of the
 * table is qualified with the replacing table's alias instead. The replacing table is given as
 * (name of the table replaced, alias of the replacing table).
 */
public class TableNameReplacer extends ExpressionTransformer {
    private final TableReference table;

    public TableNameReplacer(TableReference table) {
        this.table = table;
    }

    @Override
    protected ColumnAlias rewriteColumn(ColumnAlias column) throws Exception {
        if (column instanceof ColumnRef && column.getTable() != null && column.getSource() == null) {
            TableReference qualifier = column.getTable();
            if (StringUtils2.namesEqual(qualifier.getTableName(), table.getTableName())
                    || StringUtils2.namesEqual(qualifier.getAliasName(), table.getTableName())) {
                TableReference replaced = new TableReference(table.getAliasName(), table.getAliasName());
                if (column instanceof TableStarColumn)
                    return new TableStarColumn(replaced);
                return new ColumnRef(replaced, column.getName(), column.getAlias());
            }
        }
        return super.rewriteColumn(column);
    }
}
