package SelneNor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Given a union SELECT query, manages the location and use of corresponding columns when executing the query.
 */
public class UnionQuery extends SelectResolver {

    /**
     * Initializes a new UnionQuery object.
     *
     * @param actor the connection owner
     * @param provider the query provider
     * @param query the SELECT query to execute
     * @param info the execution info node
     */
    UnionQuery(ConnectionOwner actor, QueryProvider provider, UnionStatement query, SyncNode<ConnectionOwner> info) {
        super(actor, provider, query, info);
    }

    /**
     * Locates the columns given in the SELECT statement.
     *
     * @param targets the columns to be selected
     * @param contexts the branch contexts
     * @exception Exception propagated exception
     */
    @Override
    protected void resolveSelectList(CloneableList<ColumnAlias> targets, ArrayList<TableReference> contexts) throws Exception {
        UnionStatement query = (UnionStatement)getStatement();

        // Column names and labels come from the left branch only; the right branch must match it
        // in count.
        CloneableList left = query.getLeft().getSelectList();
        CloneableList right = query.getRight().getSelectList();

        // Only the counts are compared, and only when both branches have a select list.
        if (left != null && right != null && left.size() != right.size())
            throw new Exception("Queries combined using a UNION operator must have an equal number of expressions in their target lists");

        // resolve headers
        TableReference context = contexts.get(0);

        // Every header is bound to the first context, so contexts must not be empty. i becomes
        // each column's ordinal and position.
        int i = 0;

        for (ColumnAlias col : (CloneableList<ColumnAlias>)left) {

            UnionBranch dummy = new UnionBranch(i++, col.getName(), col.getLabel(), context);
            // Each left column becomes a placeholder branch, and every key it expands to is
            // resolved against all contexts.
            Iterator iterator = expandClause(dummy, null, null, false).iterator();
            while (iterator.hasNext())
                resolveColumn((Key)iterator.next(), contexts);
        }
    }

    // do nothing
    @Override
    protected void resolveSourceColumns(ResultSink3 set, ArrayList<TableReference> contexts) throws Exception {
    }

    // do nothing
    @Override
    protected void resolveJoinClause(ResultSink3 query, ArrayList<TableReference> contexts) throws Exception {
    }

    // returns the given context unchanged
    @Override
    protected TableReference applyLinkedJoin(ResultSink3 query, TableReference context) {
        return context;
    }

    /**
     * Copies the clause options of the union query to the request.
     *
     * @param query the entire union query tree
     * @param set the request to be executed on remote branches
     * @exception Exception propagated Exception
     */
    @Override
    protected void applyClauseOptions(ResultSink3 query, QueryContext set) throws Exception {
        // The ORDER BY and LIMIT of the union as a whole go on the request; set must be a
        // ColumnSetBuilder or the cast fails.
        UnionStatement union = (UnionStatement)query;
        ((ColumnSetBuilder) set).setOrderBy(union.getOrderBy());
        set.setLimit(union.getLimit());
    }

    class UnionBranch extends TypedCursor {
        /**
         * True only inside evaluate; the finally resets it even when evaluation throws.
         */
        private boolean evaluating = false;

        public UnionBranch(int position, String name, String label, TableReference context) {
            super(new NamedValue(new SqlValue(ValueType.UNKNOWN, label)), null, name, label);
            setOrdinal(position);
            setPosition(position);
            setContext(context);
        }

        // dummy ; not needed for union dummy columns
        @Override
        public void applyDefinition(FieldDefinition def) throws Exception {
        }

        @Override
        public Value evaluate(ColumnSource set) throws Exception {
            try {
                evaluating = true;
                return super.evaluate(set);
            } finally {
                evaluating = false;
            }
        }

        // returns false while the branch is being evaluated
        @Override
        public boolean isExecutable() {
            return !evaluating;
        }

        @Override
        protected ColumnNode createChild(int parent, SelectResolver.ColumnIndex.ColumnEntry entry) throws Exception {
            // Copies ordinal, name, label and context; parent and entry are not used.
            return new UnionBranch(getOrdinal(), getName(), getLabel(), getContext());
        }
    }

}
