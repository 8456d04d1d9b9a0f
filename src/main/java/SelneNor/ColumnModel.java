package SelneNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The source the expression trees of a query are bound to while it runs in memory
 * ({@link ColumnSetBuilder}): the values of the statement's parameters, the plan of the running
 * query (which its sub-queries run under, and which says what part of the query the data source
 * does not evaluate) and the result columns of the query in order.
 */
public class ColumnModel implements ColumnSource {
    private final List<TypedParameter> parameters;
    private final QueryPlan plan;
    private List<Key> columns = new ArrayList<Key>();

    public ColumnModel(List<TypedParameter> parameters, QueryPlan plan) {
        this.parameters = parameters == null ? new ArrayList<TypedParameter>() : parameters;
        this.plan = plan;
    }

    @Override
    public QueryPlan getContext() {
        return plan;
    }

    public List<TypedParameter> getParameters() {
        return parameters;
    }

    public void setColumns(List<Key> columns) {
        this.columns = columns == null ? new ArrayList<Key>() : columns;
    }

    public List<Key> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    /**
     * The conditions of a clause that the data source does not evaluate (the part of the query the
     * plan leaves to the SQL engine), each an AND-ed part of the clause; empty when the plan leaves
     * none.
     */
    public List<Object> getFilters(ClauseType type) {
        List<Object> filters = new ArrayList<Object>();
        ResultSink3 unsupported = plan == null ? null : plan.getUnsupportedPart();
        if (unsupported == null)
            return filters;
        SourceNode clause = type == ClauseType.Having
                ? (unsupported instanceof SelectStatement ? ((SelectStatement) unsupported).getHaving() : null)
                : unsupported.getWhere();
        addConjuncts(clause, filters);
        return filters;
    }

    private static void addConjuncts(SourceNode condition, List<Object> into) {
        if (condition == null)
            return;
        if (condition instanceof LogicalExpression2 && ((LogicalExpression2) condition).getOperator() == ConditionOperator.And) {
            addConjuncts(((LogicalExpression2) condition).getLeft(), into);
            addConjuncts(((LogicalExpression2) condition).getRight(), into);
        } else {
            into.add(condition);
        }
    }
}
