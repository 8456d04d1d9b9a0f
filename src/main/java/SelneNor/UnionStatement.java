package SelneNor;

/**
 * Two queries combined by a set operator (left UNION [ALL] | EXCEPT | INTERSECT right), with the ORDER BY, LIMIT and
 * OFFSET that apply to the combined rows. The combined rows have the select list of the left query;
 * the statement's table is the union itself, a nested query under the name UNION.
 */
public class UnionStatement extends PagedRequestBase {
    private PagedRequestBase left;
    private PagedRequestBase right;
    private SetOperator operator;
    private CloneableList<ColumnBinding> orderBy = new CloneableList<ColumnBinding>();

    public UnionStatement(PagedRequestBase left, SetOperator operator, PagedRequestBase right, SinkOptions options) {
        super(options);
        this.left = left;
        this.right = right;
        this.operator = operator == null ? SetOperator.UNION : operator;
        setColumns(left.getSelectList());
        setFromTable(new TableReference(this, "UNION"));
    }

    public PagedRequestBase getLeft() {
        return left;
    }

    public PagedRequestBase getRight() {
        return right;
    }

    public SetOperator getOperator() {
        return operator;
    }

    /** UNION ALL keeps the rows both queries give; UNION keeps each distinct row once. */
    public boolean isAll() {
        return operator == SetOperator.UNION_ALL;
    }

    public CloneableList<ColumnBinding> getOrderBy() {
        return orderBy;
    }

    @Override
    public CloneableList<ColumnBinding> getRecords() {
        return getOrderBy();
    }

    @Override
    public void setRecords(CloneableList<ColumnBinding> records) {
        this.orderBy = records == null ? new CloneableList<ColumnBinding>() : records;
    }

    /** The number of combined rows to give, -1 for all. */
    public int getLimit() {
        return getEndPageIndex();
    }

    /** The number of combined rows to skip, -1 for none. */
    public int getOffset() {
        return getStartPageIndex();
    }

    /** Visits the union itself; a visitor that looks into the two queries takes them from getLeft / getRight. */
    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void copyFrom(ResultSink3 other) {
        super.copyFrom(other);
        UnionStatement o = (UnionStatement) other;
        this.left = (PagedRequestBase) o.left.clone();
        this.right = (PagedRequestBase) o.right.clone();
        this.operator = o.operator;
        this.orderBy = (CloneableList<ColumnBinding>) o.orderBy.clone();
        setColumns(left.getSelectList());
        setFromTable(new TableReference(this, "UNION"));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(left).append(' ').append(operator.name().replace('_', ' ')).append(' ').append(right);
        for (int i = 0; i < orderBy.size(); i++) {
            ColumnBinding b = orderBy.get(i);
            sb.append(i > 0 ? ", " : " ORDER BY ").append(b.getExpression()).append(b.getRelation() == SortOrder.Desc ? " DESC" : "");
        }
        if (endPage != null)
            sb.append(" LIMIT ").append(endPage);
        if (startPage != null)
            sb.append(" OFFSET ").append(startPage);
        return sb.toString();
    }
}
