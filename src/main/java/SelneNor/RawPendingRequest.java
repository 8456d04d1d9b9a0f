package SelneNor;

/**
 * A pending request known by its select list and its table only, as a dialect that reads a
 * statement itself hands it over (no conditions, grouping or paging of its own): the query the
 * source is sent for it is rebuilt as SELECT list FROM table (ForwardingQuery).
 */
public class RawPendingRequest extends PagedRequestBase {
    private CloneableList<ColumnBinding> records = new CloneableList<ColumnBinding>();

    public RawPendingRequest(CloneableList<ColumnAlias> selectList, TableReference table, SinkOptions options) {
        super(options);
        setColumns(selectList);
        setFromTable(table);
    }

    /** The ORDER BY items of the request (none unless set). */
    @Override
    public CloneableList<ColumnBinding> getRecords() {
        return records;
    }

    @Override
    public void setRecords(CloneableList<ColumnBinding> records) {
        this.records = records;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
        if (getTable() != null)
            getTable().accept(visitor);
        for (ColumnAlias item : getColumns())
            item.accept(visitor);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void copyFrom(ResultSink3 other) {
        super.copyFrom(other);
        this.records = (CloneableList<ColumnBinding>) ((RawPendingRequest) other).records.clone();
    }
}
