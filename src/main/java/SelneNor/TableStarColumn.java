package SelneNor;

/** All the columns of one table in a select list: table.* */
public class TableStarColumn extends ColumnRef {

    public TableStarColumn(TableReference table) {
        super(table, "*");
    }

    @Override
    public Object clone() {
        return new TableStarColumn(getTable() == null ? null : (TableReference) getTable().clone());
    }
}
