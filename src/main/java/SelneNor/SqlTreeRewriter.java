package SelneNor;

/**
 * Rewrites the parts of a statement: each table, select item, expression and condition of a query
 * is passed to a rewrite method that a subclass overrides. A part given back unchanged leaves the
 * statement as it was; a changed part is put in its place; a null part is dropped (a condition
 * that loses an operand is dropped with it, an AND or OR keeps its other side). The statement of
 * the query is rewritten in place, its nested queries with it.
 */
public abstract class SqlTreeRewriter {

    /** Rewrites the statement of the query; the query is given back. */
    public Query rewriteQuery(Query query) throws Exception {
        if (query != null && query.getStatement() != null)
            rewriteStatement(query.getStatement());
        return query;
    }

    /** Rewrites the parts of a statement in place. */
    protected void rewriteStatement(ResultSink3 statement) throws Exception {
        if (statement instanceof UnionStatement) {
            rewriteStatement(((UnionStatement) statement).getLeft());
            rewriteStatement(((UnionStatement) statement).getRight());
            return;
        }
        if (statement instanceof SelectStatement)
            rewriteTables((SelectStatement) statement);
        else if (statement.getTable() != null)
            statement.setFromTable(rewriteTable(statement.getTable()));
        rewriteItems(statement);
        statement.setWhere(rewriteWhere(statement.getWhere()));
        if (statement instanceof SelectStatement) {
            SelectStatement select = (SelectStatement) statement;
            rewriteGroupBy(select.getGroupBy());
            select.setHaving(rewriteHaving(select.getHaving()));
            select.setRecords(rewriteOrderBy(select.getOrderBy()));
        }
    }

    protected void rewriteTables(SelectStatement select) throws Exception {
        CloneableList<TableReference> tables = new CloneableList<TableReference>();
        for (TableReference table : select.getTables()) {
            TableReference rewritten = rewriteTable(table);
            if (rewritten != null)
                tables.add(rewritten);
        }
        select.setFromTables(tables);
    }

    protected void rewriteItems(ResultSink3 statement) throws Exception {
        CloneableList<ColumnAlias> items = new CloneableList<ColumnAlias>();
        for (ColumnAlias item : statement.getColumns()) {
            ColumnAlias rewritten = rewriteColumn(item);
            if (rewritten != null)
                items.add(rewritten);
        }
        statement.setColumns(items);
    }

    protected SourceNode rewriteWhere(SourceNode where) throws Exception {
        return where == null ? null : rewriteCondition(where);
    }

    protected SourceNode rewriteHaving(SourceNode having) throws Exception {
        return having == null ? null : rewriteCondition(having);
    }

    protected void rewriteGroupBy(CloneableList<AbstractCopyableDigest> groupBy) throws Exception {
        for (int i = groupBy.size() - 1; i >= 0; i--) {
            AbstractCopyableDigest rewritten = rewriteExpression(groupBy.get(i));
            if (rewritten == null)
                groupBy.remove(i);
            else
                groupBy.set(i, rewritten);
        }
    }

    protected CloneableList<ColumnBinding> rewriteOrderBy(CloneableList<ColumnBinding> orderBy) throws Exception {
        CloneableList<ColumnBinding> rewritten = new CloneableList<ColumnBinding>();
        for (ColumnBinding item : orderBy) {
            AbstractCopyableDigest expression = rewriteExpression(item.getExpression());
            if (expression == item.getExpression())
                rewritten.add(item);
            else if (expression != null)
                rewritten.add(new ColumnBinding(expression, item.getRelation(), item.isSelected(), item.isHidden()));
        }
        return rewritten;
    }

    /** A table of the FROM clause: its nested query and the joins that follow it are rewritten. */
    protected TableReference rewriteTable(TableReference table) throws Exception {
        if (table.getSubquery() != null)
            rewriteStatement(table.getSubquery());
        ColumnFilter join = table.getJoin();
        if (join == null)
            return table;
        TableReference joined = join.getJoinedTable() == null ? null : rewriteTable(join.getJoinedTable());
        SourceNode condition = join.getCondition() == null ? null : rewriteCondition(join.getCondition());
        if (joined == join.getJoinedTable() && condition == join.getCondition())
            return table;
        ColumnFilter rewritten = joined == null ? null : new ColumnFilter(join.getKind(), joined, condition);
        return new TableReference(table.getCatalogName(), table.getSchemaName(), table.getTableName(), table.getAliasName(), rewritten,
                table.getParent(), table.getSubquery(), table.getContext());
    }

    /** A select item (or a column in an expression): the expression it stands for is rewritten. */
    protected ColumnAlias rewriteColumn(ColumnAlias column) throws Exception {
        if (column instanceof ChainedColumn) {
            ChainedColumn call = (ChainedColumn) column;
            CloneableList<AbstractCopyableDigest> members = new CloneableList<AbstractCopyableDigest>();
            boolean changed = false;
            for (AbstractCopyableDigest member : call.getMembers()) {
                // a member left out (null, as the input of a searched CASE) stays out
                AbstractCopyableDigest rewritten = rewriteExpression(member);
                if (rewritten == null && member != null)
                    return null;
                changed |= rewritten != member;
                members.add(rewritten);
            }
            return changed ? new ChainedColumn(call.getName(), call.getAlias(), members) : call;
        }
        if (column instanceof ColumnRef && column.getSource() != null) {
            AbstractCopyableDigest source = rewriteExpression(column.getSource());
            if (source == column.getSource())
                return column;
            return source == null ? null : new ColumnRef(column.getTable(), column.getName(), column.getAlias(), source);
        }
        if (column instanceof ValueWrappedColumn)
            rewriteExpression(column.getSource());
        return column;
    }

    /** An expression: a column, a condition, an operation, a list or a sub-query. */
    protected AbstractCopyableDigest rewriteExpression(AbstractCopyableDigest item) throws Exception {
        if (item instanceof ColumnAlias)
            return rewriteColumn((ColumnAlias) item);
        if (item instanceof SourceNode)
            return rewriteCondition((SourceNode) item);
        if (item instanceof BinaryOperation) {
            BinaryOperation operation = (BinaryOperation) item;
            AbstractCopyableDigest left = rewriteExpression(operation.getLeft());
            AbstractCopyableDigest right = rewriteExpression(operation.getRight());
            if (left == null || right == null)
                return null;
            return left == operation.getLeft() && right == operation.getRight() ? operation
                    : new BinaryOperation(operation.getOperator(), left, right);
        }
        if (item instanceof ArgumentList) {
            AbstractCopyableDigest[] arguments = ((ArgumentList) item).getArguments();
            boolean changed = false;
            for (int i = 0; i < arguments.length; i++) {
                AbstractCopyableDigest rewritten = rewriteExpression(arguments[i]);
                if (rewritten == null)
                    return null;
                changed |= rewritten != arguments[i];
                arguments[i] = rewritten;
            }
            return changed ? new ArgumentList(arguments) : item;
        }
        if (item instanceof ValueWrapper && ((ValueWrapper) item).getQuery() != null)
            rewriteStatement(((ValueWrapper) item).getQuery());
        return item;
    }

    /** A condition: AND / OR, a comparison or NOT, with their operands rewritten. */
    protected SourceNode rewriteCondition(SourceNode condition) throws Exception {
        if (condition instanceof LogicalExpression2) {
            LogicalExpression2 logical = (LogicalExpression2) condition;
            AbstractCopyableDigest left = rewriteExpression(logical.getLeft());
            AbstractCopyableDigest right = rewriteExpression(logical.getRight());
            if (left == logical.getLeft() && right == logical.getRight())
                return logical;
            if (left == null || right == null)
                return (SourceNode) (left == null ? right : left);
            return new LogicalExpression2(left, logical.getOperator(), right);
        }
        if (condition instanceof BaseTask && !(condition instanceof ConfiguredTask)) {
            BaseTask comparison = (BaseTask) condition;
            AbstractCopyableDigest left = comparison.getLeft() == null ? null : rewriteExpression(comparison.getLeft());
            AbstractCopyableDigest right = comparison.getRight() == null ? null : rewriteExpression(comparison.getRight());
            if (left == comparison.getLeft() && right == comparison.getRight())
                return comparison;
            if (left == null || comparison.getRight() != null && right == null)
                return null;
            return comparison.getOperator() == CompareOperator.CUSTOM
                    ? new BaseTask(left, comparison.getCustomOperator(), right)
                    : new BaseTask(left, comparison.getOperator(), right);
        }
        if (condition instanceof BooleanTest) {
            AbstractCopyableDigest operand = rewriteExpression(((BooleanTest) condition).getOperand());
            if (operand == ((BooleanTest) condition).getOperand())
                return condition;
            return operand == null ? null : new BooleanTest(operand);
        }
        return condition;
    }
}
