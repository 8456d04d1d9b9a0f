package SelneNor;

/** Qualifies the columns of a statement that name no table with one table (its alias). */
public class TableAliasQualifier extends SqlTreeRewriter {
    private final TableReference table;

    public TableAliasQualifier(TableReference table) {
        this.table = table;
    }

    /** Rewrites the statement in place. */
    public void rewrite(StatementContext context) throws Exception {
        rewriteStatement(context.getStatement());
    }

    @Override
    protected ColumnAlias rewriteColumn(ColumnAlias column) throws Exception {
        if (column instanceof ColumnRef && column.getTable() == null && column.getSource() == null) {
            if (((ColumnRef) column).isStar())
                return new TableStarColumn(table);
            return new ColumnRef(table, column.getName(), column.getAlias());
        }
        return super.rewriteColumn(column);
    }

    /** The statement's own tables stay as they are. */
    @Override
    protected TableReference rewriteTable(TableReference from) {
        return from;
    }
}
