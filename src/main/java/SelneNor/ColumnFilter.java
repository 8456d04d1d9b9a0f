package SelneNor;

/**
 * A join: the kind of join, the table joined and the ON condition (null for joins without one),
 * with the join hint written for it and the columns of a USING clause (null when none). A table
 * reference holds the join that follows it.
 */
public class ColumnFilter implements SqlNode {
    private final JoinKind kind;
    private final TableReference table;
    private final SourceNode condition;
    private final String hint;
    private final CloneableList<ColumnAlias> using;

    public ColumnFilter(JoinKind kind, TableReference table, SourceNode condition) {
        this(kind, table, condition, null, null);
    }

    public ColumnFilter(JoinKind kind, TableReference table, SourceNode condition, String hint, CloneableList<ColumnAlias> using) {
        this.kind = kind;
        this.table = table;
        this.condition = condition;
        this.hint = hint;
        this.using = using;
    }

    /** The join hint written for the join, or null. */
    public String getHint() {
        return hint;
    }

    /** The columns of the join's USING clause, or null. */
    public CloneableList<ColumnAlias> getUsing() {
        return using;
    }

    public JoinKind getKind() {
        return kind;
    }

    public TableReference getTable() {
        return table;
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

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        return new ColumnFilter(kind, table == null ? null : (TableReference) table.clone(),
                condition == null ? null : (SourceNode) condition.clone(), hint,
                using == null ? null : (CloneableList<ColumnAlias>) using.clone());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(kind.toSql());
        if (hint != null)
            sb.append(' ').append(hint);
        sb.append(' ').append(table.toSourceString());
        if (condition != null)
            sb.append(" ON ").append(condition);
        if (using != null && !using.isEmpty()) {
            sb.append(" USING (");
            for (int i = 0; i < using.size(); i++)
                sb.append(i > 0 ? ", " : "").append(using.get(i));
            sb.append(')');
        }
        if (table.getFunction() != null)
            sb.append(table.getFunction().getKind() == JoinKind.COMMA ? "" : " ").append(table.getFunction());
        return sb.toString();
    }
}
