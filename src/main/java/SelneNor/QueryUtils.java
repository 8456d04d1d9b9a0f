package SelneNor;

/**
 * Questions the query normalizer (QueryNormalizer) asks about the parts of a statement.
 */
public final class QueryUtils {

    private QueryUtils() {
    }

    /** Whether a comparison can join two tables: an equality between two columns. */
    public static boolean isColumnEquality(BaseTask comparison) {
        return comparison != null && comparison.getOperator() == CompareOperator.EQUAL && comparison.getLeft() instanceof ColumnRef
                && comparison.getRight() instanceof ColumnRef;
    }

    /** Whether a comparison joins the two tables (by alias or name): a column of each compared equal. */
    public static boolean joinsTables(BaseTask comparison, String leftTable, String rightTable) {
        if (!isColumnEquality(comparison))
            return false;
        String left = qualifierOf((ColumnAlias) comparison.getLeft());
        String right = qualifierOf((ColumnAlias) comparison.getRight());
        return StringUtils2.namesEqual(left, leftTable) && StringUtils2.namesEqual(right, rightTable)
                || StringUtils2.namesEqual(left, rightTable) && StringUtils2.namesEqual(right, leftTable);
    }

    private static String qualifierOf(ColumnAlias column) {
        TableReference table = column.getTable();
        return table == null ? null : StringUtils2.normalizeName(table.getAliasName() != null ? table.getAliasName() : table.getTableName());
    }

    /** Whether a condition has nothing to split off: none at all, or a join condition. */
    public static boolean isNoneOrColumnEquality(SourceNode condition) {
        return condition == null || condition instanceof BaseTask && isColumnEquality((BaseTask) condition);
    }

    /** Whether a table is followed by no join. */
    public static boolean joinsNoTable(ColumnFilter join) {
        return join == null || join.getJoinedTable() == null;
    }

    /** Whether a table is joined to a nested join: a parenthesized join, as A JOIN (B JOIN C). */
    public static boolean hasNestedJoin(TableReference table) {
        for (ColumnFilter join = table.getJoin(); join != null && join.getJoinedTable() != null; join = join.getJoinedTable().getJoin())
            if (join.getJoinedTable().hasParent())
                return true;
        return false;
    }

    /** Whether a table's joins go on after the first one (further joins, or a nested join). */
    public static boolean hasFurtherJoins(TableReference table) {
        ColumnFilter join = table.getJoin();
        if (join == null || join.getJoinedTable() == null)
            return false;
        TableReference joined = join.getJoinedTable();
        return joined.getJoin() != null || joined.hasParent();
    }

    /** The tables a statement's columns may come from: each table of its FROM clause and the tables joined to it. */
    public static CloneableList<TableReference> getSourceTables(PagedRequestBase statement) {
        CloneableList<TableReference> tables = new CloneableList<TableReference>();
        if (statement instanceof SelectStatement) {
            for (TableReference table : ((SelectStatement) statement).getTables())
                for (TableReference t = table; t != null; t = t.getJoin() == null ? null : t.getJoin().getJoinedTable())
                    tables.add(t);
        } else if (statement != null && statement.getTable() != null) {
            tables.add(statement.getTable());
        }
        return tables;
    }

    /** Whether a statement is a SELECT that reads a list of tables (an implicit join). */
    public static boolean hasImplicitJoin(PagedRequestBase statement) {
        return statement instanceof SelectStatement && ((SelectStatement) statement).getTables().size() > 1;
    }

    /** Whether a condition holds a join condition between the two tables. */
    public static boolean hasJoinCondition(SourceNode condition, TableReference left, TableReference right) {
        if (condition instanceof BaseTask)
            return joinsTables((BaseTask) condition, StringUtils2.normalizeName(left.getDisplayName()), StringUtils2.normalizeName(right.getDisplayName()));
        if (condition instanceof LogicalExpression2 && ((LogicalExpression2) condition).getOperator() == ConditionOperator.And)
            return hasJoinCondition(((LogicalExpression2) condition).getLeft(), left, right) || hasJoinCondition(((LogicalExpression2) condition).getRight(), left, right);
        return false;
    }

    /**
     * Whether a SELECT needs no table: it selects only constants and has no condition, grouping or
     * ordering.
     */
    public static boolean needsNoTable(PagedRequestBase statement) {
        if (!(statement instanceof SelectStatement))
            return false;
        SelectStatement select = (SelectStatement) statement;
        if (select.getWhere() != null || select.getHaving() != null || !select.getGroupBy().isEmpty() || !select.getOrderBy().isEmpty())
            return false;
        for (ColumnAlias item : select.getColumns())
            if (!isConstant(item))
                return false;
        return !select.getColumns().isEmpty();
    }

    /** The item of a select list that a column refers to (by its label or name), or null. */
    public static ColumnAlias findItem(ColumnAlias column, CloneableList<ColumnAlias> items) {
        if (items == null)
            return null;
        for (ColumnAlias item : items)
            if (StringUtils2.namesEqual(item.getLabel(), column.getName()))
                return item;
        return null;
    }

    /** Whether a function name is that of an aggregate. */
    public static boolean isAggregate(String function) {
        if (function == null)
            return false;
        String name = function.toUpperCase();
        return name.equals("COUNT") || name.equals("SUM") || name.equals("AVG") || name.equals("MIN") || name.equals("MAX")
                || name.equals("COUNT_DISTINCT");
    }

    /** Whether an expression's value is known without a row: a constant, or built from constants only. */
    public static boolean isConstant(AbstractCopyableDigest expression) {
        if (expression instanceof NamedValue)
            return !((NamedValue) expression).hasName();
        if (expression instanceof NamedReference)
            return isConstant(((NamedReference) expression).getSource());
        if (expression instanceof BinaryOperation)
            return isConstant(((BinaryOperation) expression).getLeft()) && isConstant(((BinaryOperation) expression).getRight());
        if (expression instanceof ConfiguredTask || expression instanceof PredicateCriteria)
            return false;
        if (expression instanceof BaseTask) {
            BaseTask comparison = (BaseTask) expression;
            if (comparison.getOperator() == CompareOperator.FALSE)
                return true;
            return isConstant(comparison.getLeft()) && (comparison.getRight() == null || isConstant(comparison.getRight()));
        }
        if (expression instanceof LogicalExpression2)
            return isConstant(((LogicalExpression2) expression).getLeft()) && isConstant(((LogicalExpression2) expression).getRight());
        if (expression instanceof BooleanTest)
            return isConstant(((BooleanTest) expression).getOperand());
        return false;
    }

    /** The item a column was expanded into, named as the column was (its label), so the result columns keep their names. */
    static ColumnAlias named(ColumnAlias item, String label) {
        if (label == null || StringUtils2.namesEqual(label, item.getLabel()))
            return item;
        if (item instanceof TableStarColumn)
            return item;
        if (item instanceof ColumnRef)
            return new ColumnRef(item.getTable(), item.getName(), label, item.getSource());
        if (item instanceof ChainedColumn)
            return new ChainedColumn(item.getName(), label, ((ChainedColumn) item).getMembers());
        if (item instanceof NamedReference)
            return new NamedReference(label, (NamedValue) item.getSource());
        if (item instanceof ValueRefExpression)
            return new ValueRefExpression(label, ((ValueRefExpression) item).getResult());
        return item;
    }
}
