package SelneNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A condition of a query evaluated in memory (WHERE, HAVING, a join's ON): it gives a
 * {@link BoolValue}, UNKNOWN where an operand is NULL. A condition knows the clause it stands in:
 * the join it belongs to (null outside an ON clause) and whether it is in HAVING, where it is
 * evaluated on the result rows of the groups.
 */
public abstract class ConditionNode extends Expression {
    private final ColumnFilter join;
    private final boolean having;

    protected ConditionNode(String name, AbstractCopyableDigest source, Column parent, ColumnFilter join, boolean having) {
        super(name, parent);
        this.join = join;
        this.having = having;
        setParent(source);
    }

    /** The value of the condition on a row: {@code resultRow} true for the result row of a group. */
    protected abstract BoolValue test(Row row, boolean resultRow) throws Exception;

    @Override
    public Value evaluate(Row row) throws Exception {
        return test(row, false);
    }

    @Override
    public Value evaluateAlt(Row row) throws Exception {
        return test(row, true);
    }

    /** The value of an operand on the row. */
    protected static Value valueOf(Toggleable operand, Row row, boolean resultRow) throws Exception {
        Value value = resultRow ? operand.resolveAll(row) : operand.resolve(row);
        return value == null ? ValueConstants.NULL_VALUE : value;
    }

    /** The truth value of an operand that is itself a condition (or a boolean value). */
    protected static BoolValue truthOf(Toggleable operand, Row row, boolean resultRow) throws Exception {
        Value value = valueOf(operand, row, resultRow);
        if (value instanceof BoolValue)
            return (BoolValue) value;
        Object raw = value.getValue();
        if (raw == null)
            return BoolValue.UNKNOWN;
        if (raw instanceof Boolean)
            return BoolValue.of(((Boolean) raw).booleanValue());
        if (raw instanceof Number)
            return BoolValue.of(((Number) raw).doubleValue() != 0);
        return BoolValue.of(StringUtil2.equalsIgnoreCase(raw.toString(), "true") || "1".equals(raw.toString()));
    }

    /** The operand at a place, null when none was set. */
    protected Toggleable operand(int index) {
        List<Toggleable> operands = getArguments();
        return index < operands.size() ? operands.get(index) : null;
    }

    /** Sets the operand at a place (0 the left one, 1 the right one). */
    protected void setOperand(int index, Toggleable operand) {
        List<Toggleable> operands = getArguments();
        while (operands.size() <= index)
            operands.add(null);
        operands.set(index, operand);
    }

    @Override
    public List<Toggleable> getChildren() {
        List<Toggleable> children = new ArrayList<Toggleable>();
        for (Toggleable operand : getArguments())
            if (operand != null)
                children.add(operand);
        return children;
    }

    @Override
    protected ColumnInfo getCurrentValue() {
        return new ColumnInfo(0, Types.BOOLEAN, 0, getName(), ColumnInfo.FLAG_NULLABLE, null);
    }

    /** The join of an ON condition, null elsewhere. */
    public ColumnFilter getJoin() {
        ColumnFilter mine = join;
        if (mine == null && getParent() instanceof ConditionNode)
            mine = ((ConditionNode) getParent()).getJoin();
        return mine;
    }

    @Override
    public boolean isMarked() {
        return true;
    }

    @Override
    public boolean isPinned() {
        return having || super.isPinned();
    }

    @Override
    public boolean isFrozen() {
        return getJoin() != null;
    }

    /** An ON condition belongs to the table joined. */
    @Override
    public String getTableName() {
        ColumnFilter mine = getJoin();
        if (mine != null && mine.getJoinedTable() != null)
            return mine.getJoinedTable().getDisplayName();
        return super.getTableName();
    }

    /** True for the ON condition of an outer join, which keeps the rows that do not match. */
    @Override
    public boolean isOuterJoin() {
        ColumnFilter mine = getJoin();
        JoinKind kind = mine == null ? null : mine.getKind();
        return kind == JoinKind.LEFT || kind == JoinKind.RIGHT || kind == JoinKind.FULL;
    }

    @Override
    public String getTypeName() {
        return "boolean";
    }

    @Override
    public String toString() {
        AbstractCopyableDigest source = getSource();
        return source != null ? source.toString() : getName();
    }
}
