/*
 * Works out which parts of a query can be pushed down to each table and builds the clause text for
 * it. The constructor stores the tables grouped by level plus the limit and offset, then runs
 * prepareTree and buildClauses. prepareTree collects per-table pseudo-column conditions into the
 * condition tree. buildClauses builds WHERE conditions and ORDER BY text for the level-0 tables,
 * and drops the limit and offset when anything cannot be pushed. Callers read the results through
 * buildSql, getConditionsFor, getPseudoColumnValues and hasPartialWhere.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class SqlClauseBuilder
{
    /**
     * Tables keyed by level. The code here only reads level 0, which must be present.
     */
    private HashMap<Integer, List<TableReference>> groupedRows;
    /**
     * Filled by prepareTree with conditions per table and pseudo column, and read through
     * getConditionsFor.
     */
    private ConditionTree conditionTree = new DefaultConditionTree();
    /**
     * WHERE condition per level-0 table. A later condition item replaces an earlier one for the
     * same table, and orderClauses below behaves the same way.
     */
    private HashMap<TableReference, SqlCondition> whereClauses = new HashMap<TableReference, SqlCondition>();
    private HashMap<TableReference, String> orderClauses = new HashMap<TableReference, String>();
    private boolean clausesPrepared = false;
    private boolean limitsResolved = false;
    /**
     * Parameters met in matchesRow, keyed by the upper-cased alias of the table being checked.
     */
    private HashMap<String, List<TypedParameter>> pseudoColumnValues = new HashMap<String, List<TypedParameter>>();
    /**
     * A negative limit or offset is left out of buildSql. buildClauses sets both to -1 when it
     * cannot push everything down.
     */
    private int limit;
    private int offset;
    private ColumnModel context;

    public SqlClauseBuilder(HashMap<Integer, List<TableReference>> groupedRows, List<Column> finalItems, int limit, int offset, ColumnModel context)
            throws Exception
    {
        this.groupedRows = groupedRows;
        this.limit = limit;
        this.offset = offset;
        this.context = context;
        prepareTree(finalItems);
        buildClauses(finalItems);
    }

    private boolean isEqualOperator(CompareOperator operator)
    {
        return operator.equals(CompareOperator.EQUAL);
    }

    private boolean isAndOperator(ConditionOperator operator)
    {
        return operator.equals(ConditionOperator.And);
    }

    /**
     * Walks the final items once, filling whereClauses and orderClauses for the level-0 tables and
     * deciding whether LIMIT and OFFSET may be pushed down.
     */
    private void buildClauses(List<Column> finalItems)
            throws Exception
    {
        if(limitsResolved)
            return;

        SqlBuilder sqlBuilder = SqlBuilder.getInstance();
        boolean canHandleLimits;

        List<TableReference> parentTableList = groupedRows.get(0);
        // Pushing limits starts out allowed only when exactly one table is at level 0.
        canHandleLimits = parentTableList.size() == 1;

        for(Column item : finalItems)
        {
            // GROUP BY, HAVING, outer-join and join-condition items are never pushed down, and
            // their presence alone disables limits.
            if(item.isGroupBy() || item.isHaving() || item.isOuterJoin() || item.isJoinCondition())
            {
                canHandleLimits = false;
                continue;
            }

            if(item.isOrderBy())
            {
                for(TableReference ref : parentTableList)
                {
                    // A table that cannot take the ORDER BY disables limits, yet the tables that
                    // can still keep their clause.
                    String orderExpression = buildOrderBy(item, ref, sqlBuilder);
                    if(orderExpression != null)
                    {
                        orderClauses.put(ref, orderExpression);
                    }
                    else
                    {
                        canHandleLimits = false;
                    }
                }
                continue;
            }

            if(!item.isCondition())
                continue;

            for(TableReference ref : parentTableList)
            {
                SqlCondition sqlCondition = buildWhere(item, ref, sqlBuilder);
                // Only a condition that equals UNKNOWN and has text, or that equals FALSE, is
                // stored. Any other result is not stored and disables limits.
                if(sqlCondition.equals(SqlCondition.UNKNOWN) && sqlCondition.getText() != null)
                {
                    whereClauses.put(ref, sqlCondition);
                }
                else if(sqlCondition.equals(SqlCondition.FALSE))
                {
                    whereClauses.put(ref, sqlCondition);
                }
                else
                {
                    canHandleLimits = false;
                }
            }
        }


        if(!canHandleLimits)
        {
            limit = -1;
            offset = -1;
        }

        limitsResolved = true;
    }

    private void prepareTree(List<Column> finalItems)
    {
        if(clausesPrepared)
            return;

        for(Column item : finalItems)
        {
            // Only WHERE-style conditions are tried: HAVING, ORDER BY, join conditions and
            // non-conditions are skipped, and tree collection starts at level 0.
            if(!(item.isHaving() || item.isOrderBy()) && item.isCondition() && !item.isJoinCondition() && !collectTreeConditions(item, 0, false))
            {
                // A condition that cannot be split into tree conditions invalidates the whole tree.
                conditionTree.clear();
                break;
            }
        }

        clausesPrepared = true;
    }

    private String buildOrderBy(Column column, TableReference table, SqlBuilder builder)
            throws Exception
    {
        // A shallow match needs every leaf of the column to be a constant or a simple key of this
        // table.
        if(!(column instanceof GroupingNode) || !matchesRow(column, table, true, null))
            return null;

        // Try to construct the order by clause.
        StringBuilder order = new StringBuilder();
        CloneableList columnBindings = ((GroupingNode)column).getOrderKeys();
        if(columnBindings == null || columnBindings.size() == 0)
            return null;

        // Keys are joined by commas, with DESC where needed and a leading space. For example, keys
        // a and b descending give " ORDER BY a,b DESC".
        order.append(" ORDER BY ");
        boolean needSeperator = false;
        for(Object value : columnBindings)
        {
            ColumnBinding columnBinding = (ColumnBinding)value;
            AbstractCopyableDigest expression = columnBinding.getExpression();
            String currentExpressionStr;

            if(needSeperator)
                order.append(",");
            needSeperator = true;

            currentExpressionStr = builder.buildExpression(expression);
            order.append(currentExpressionStr);

            if(columnBinding.getRelation().equals(SortOrder.Desc))
                order.append(" DESC");
        }

        return order.toString();
    }

    private SqlCondition buildWhere(Column column, TableReference table, SqlBuilder builder)
            throws Exception
    {
        if(column instanceof ComparisonCondition)
        {
            // A comparison becomes TRUE, and so restricts nothing here, when its leaves are not
            // all constants or keys of this table, or when the Where filters exclude it.
            return matchesRow(column, table, false, getContextFilters(ClauseType.Where)) ?
                    ((ComparisonCondition)column).toCondition(context) :
                    SqlCondition.TRUE;

        }
        else if(column instanceof LogicalExpression)
        {
            LogicalExpression group = (LogicalExpression)column;
            Toggleable left = group.getLeft();
            Toggleable right = group.getRight();

            SqlCondition leftCondition, rightCondition;
            leftCondition = buildWhere(left, table, builder);
            rightCondition = buildWhere(right, table, builder);

            // Both sides are built for this table first. How the two results merge under the
            // group's operator is left to SqlCondition.combine.
            return leftCondition.combine(rightCondition, group.getOperator());
        }
        else if(column instanceof NotCondition)
        {
            Column negatedColumn = (Column)((NotCondition)column).getChildren().get(0);
            SqlCondition negated = buildWhere(negatedColumn, table, builder);
            // a condition the source is not asked (no text) restricts nothing, negated or not
            return negated.getText() == null ? SqlCondition.TRUE : negated.negate();
        }

        return null;
    }

    private List<Object> getContextFilters(ClauseType type)
    {
        return context.getFilters(type);
    }

    private boolean matchesRow(Column column, TableReference table, boolean shallow, List<Object> filters)
            throws Exception
    {
        if(column.isExcluded(filters))
        {
            return false;
        }

        List children = column.getChildren();
        // A non-null child list must match child by child, and the first failing child stops the
        // walk. An empty list counts as a match.
        if(children != null)
        {
            for(Object child : children)
            {
                if(!matchesRow(((Toggleable)child), table, shallow, filters))
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            // A parameterized key's parameter is copied under this table's upper-cased alias
            // before the match test below. It is therefore recorded even when the leaf fails, and
            // again on each call that reaches it.
            if(column instanceof Key && ((Key)column).isParameterized())
            {
                NamedValue parameter = (NamedValue)((Key)column).getParameter();
                TypedParameter clone = new TypedParameter(parameter.getName(), parameter.getValueType(), parameter.getRawValue());
                String aliasName = table.getAliasName().toUpperCase();
                List<TypedParameter> parameterList;
                if(pseudoColumnValues.containsKey(aliasName))
                {
                    parameterList = pseudoColumnValues.get(aliasName);
                }
                else
                {
                    parameterList = new ArrayList<TypedParameter>();
                    pseudoColumnValues.put(aliasName, parameterList);
                }

                parameterList.add(clone);
            }

            // && binds tighter than ||. Constants always match, and a key matches when its alias
            // equals this table's and, for a shallow check, it is simple.
            return (column.isConstant() ||
                    column instanceof Key && StringUtils2.namesEqual(((Key)column).getTable().getAliasName(), table.getAliasName()) &&
                            (!shallow || ((Key)column).isSimple()));
        }
    }

    private boolean collectTreeConditions(Column item, int level, boolean onlyHasAnd)
    {
        if(item instanceof ComparisonCondition)
        {
            // The flag becomes true once this node or any ancestor has a non-And operator, and
            // then stays true for every descendant.
            boolean allANDConditions = onlyHasAnd || !isAndOperator(((ComparisonCondition)item).getOperator());
            List<TableReference> tables = groupedRows.get(level);
            List<TableReference> remainTables = new ArrayList<TableReference>();

            for(TableReference table : tables)
            {
                addPseudoColumnCondition(((ComparisonCondition)item), table, remainTables, allANDConditions);
                // Each table sees only the tables before it as available. For example, with [A, B]
                // and B.x = A.y, A gets nothing, while B gets key B.x with group {A.y}.
                remainTables.add(table);
            }

            return true;
        }
        else if(item instanceof LogicalExpression)
        {
            LogicalExpression group = (LogicalExpression) item;
            boolean allANDConditions = onlyHasAnd || !isAndOperator(group.getOperator());

            for(Toggleable element : group.getChildren())
            {
                if(!collectTreeConditions(element, level, allANDConditions))
                    return false;
            }

            return true;
        }

        // Any other node type fails, and prepareTree then clears the whole tree.
        return false;
    }

    private void addPseudoColumnCondition(ComparisonCondition condition, TableReference table, List<TableReference> remainTables, boolean onlyHasAnd)
    {
        // The bucket flag is true only for an EQUAL comparison reached without any non-And
        // operator on its path.
        Bucket group = new Bucket(!onlyHasAnd && isEqualOperator(condition.getCompareOperator()));
        Key pseudoColumn = null;

        for(Toggleable item : condition.getChildren())
        {
            // A key of this table becomes the pseudo column, and a later one replaces an earlier
            // one. A child that is neither such a key nor built only from constants and earlier
            // tables drops the condition for this table.
            if(item instanceof Key && StringUtils2.namesEqual(((Key)item).getTable().getAliasName(), table.getAliasName()))
            {
                pseudoColumn = (Key)item;
            }
            else if(referencesColumns(item, remainTables))
            {
                group.add(item);
            }
            else
            {
                return;
            }
        }

        if(pseudoColumn == null)
        {
            return;
        }

        conditionTree.addCondition(table, pseudoColumn, group, condition.isOuterJoin());
    }

    private boolean referencesColumns(Column item, List<TableReference> remainTables)
    {
        List children = item.getChildren();
        // Only a non-empty child list is walked. An empty one falls through to the leaf checks.
        if(children != null && children.size() != 0)
        {
            for(Object child : children)
            {
                if(!referencesColumns(((Column)child), remainTables))
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            if(item.isConstant())
            {
                return true;
            }

            if(item instanceof Key)
            {
                TableReference table = ((Key)item).getTable();
                for(TableReference remainTable : remainTables)
                {
                    if(StringUtils2.namesEqual(table.getAliasName(), remainTable.getAliasName()))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public TreeMap<Key, Bucket> getConditionsFor(TableReference table, int level)
            throws Exception
    {
        return conditionTree.getConditions(table, level);
    }

    public String buildSql(TableReference table)
            throws Exception
    {
        // Output shape, e.g. "WHERE a = 1 ORDER BY b DESC LIMIT 10 OFFSET 0". With no WHERE text,
        // the result starts with the leading space of the next part.
        StringBuilder fullClause = new StringBuilder();
        SqlCondition sqlCondition = whereClauses.containsKey(table) ? whereClauses.get(table) : null;

        // Construct the SQL
        String whereClause = sqlCondition != null ? sqlCondition.getText() : "";
        if(whereClause.length() > 0)
            fullClause.append("WHERE ").append(whereClause);

        String orderBy = orderClauses.containsKey(table) ? orderClauses.get(table) : "";
        if(orderBy.length() > 0)
        {
            fullClause.append(orderBy);
        }

        if(limit >= 0)
            fullClause.append(" LIMIT ").append(limit);

        if(offset >= 0)
            fullClause.append(" OFFSET ").append(offset);

        return fullClause.toString();
    }

    public List<TypedParameter> getPseudoColumnValues(TableReference table)
    {
        String aliasName = table.getAliasName().toUpperCase();
        // Uses the same upper-cased alias that matchesRow used, and returns null when nothing was
        // recorded for the table.
        return pseudoColumnValues.containsKey(aliasName) ? pseudoColumnValues.get(aliasName) : null;
    }

    public boolean hasPartialWhere(TableReference table) {
        SqlCondition sqlCondition = whereClauses.containsKey(table) ? whereClauses.get(table) : null;
        // True only when the stored clause equals SqlCondition.FALSE. No stored clause gives
        // false.
        return sqlCondition != null && sqlCondition.equals(SqlCondition.FALSE);
    }
}
