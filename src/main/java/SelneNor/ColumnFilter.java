package SelneNor;

/**
 * A join: the kind of join, the table joined and the ON condition (null for joins without one).
 * A table reference holds the join that follows it.
 */
public class ColumnFilter implements SqlNode {
    private final JoinKind kind;
    private final TableReference table;
    private final SourceNode condition;

    public ColumnFilter(JoinKind kind, TableReference table, SourceNode condition) {
        this.kind = kind;
        this.table = table;
        this.condition = condition;
    }

    public JoinKind getKind() {
        return kind;
    }

    public JoinKind a() {
        return getKind();
    }

    public TableReference getTable() {
        return table;
    }

    public TableReference c() {
        return getTable();
    }

    /** The joined table, which holds the next join. */
    public TableReference getNext() {
        return getTable();
    }

    public TableReference getJoinedTable() {
        return getTable();
    }

    public SourceNode getCondition() {
        return condition;
    }

    public SourceNode d() {
        return getCondition();
    }

    @Override
    public Object clone() {
        return new ColumnFilter(kind, table == null ? null : (TableReference) table.clone(),
                condition == null ? null : (SourceNode) condition.clone());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(kind.toSql());
        sb.append(' ').append(table.toSourceString());
        if (condition != null)
            sb.append(" ON ").append(condition);
        if (table.getFunction() != null)
            sb.append(table.getFunction().getKind() == JoinKind.COMMA ? "" : " ").append(table.getFunction());
        return sb.toString();
    }
}
