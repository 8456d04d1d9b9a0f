package SelneNor;

import java.util.List;

/**
 * Runs a resolved statement tree ({@link SyncNode#execute}): for each statement node it opens a
 * cursor on every table the node lists in the query context (its first table, then the tables
 * joined to it), through the provider, and chains them so that each cursor passes the rows it
 * read to the cursor of the table joined next. The cursor of the first table of the outermost
 * statement gives the result rows.
 */
public class StatementExecutor implements VisitRequest<BatchSource, ConnectionOwner> {
    private final ConnectionOwner session;
    private final QueryProvider provider;
    private final QueryContext context;
    private final int fetchSize;
    private final int bufferSize;
    private BatchSource results;

    public StatementExecutor(ConnectionOwner session, QueryProvider provider, QueryContext context, int fetchSize, int bufferSize) {
        this.session = session;
        this.provider = provider;
        this.context = context;
        this.fetchSize = fetchSize;
        this.bufferSize = bufferSize;
    }

    protected ConnectionOwner getSession() {
        return session;
    }

    protected QueryProvider getProvider() {
        return provider;
    }

    protected QueryContext getQueryContext() {
        return context;
    }

    protected int getFetchSize() {
        return fetchSize;
    }

    protected int getBufferSize() {
        return bufferSize;
    }

    /** The cursor of the outermost statement (null before the statement ran). */
    public BatchSource getResults() {
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    public BatchSource visit(Visitor<ConnectionOwner> node, ConnectionOwner payload) throws Exception {
        SyncNode<ConnectionOwner> statement = (SyncNode<ConnectionOwner>) node;
        int depth = statement.getDepth();
        List<TableReference> tables = context.getRows(depth);
        if (tables == null || tables.isEmpty())
            throw new Exception("The statement has no table to read: " + statement.getStatement());
        BatchSource first = open(statement.getStatement(), tables);
        first.open(context, 0);
        if (depth == 0)
            results = first;
        return first;
    }

    /** Opens the cursors of the tables, the first one driving the others, and chains them. */
    protected BatchSource open(ResultSink3 statement, List<TableReference> tables) throws Exception {
        BatchSource first = null;
        BatchSource last = null;
        for (int i = 0; i < tables.size(); i++) {
            TableReference table = tables.get(i);
            JoinKind kind = i == 0 ? JoinKind.NONE : joinKindOf(tables.get(i - 1));
            // the row limit and offset apply to the rows of the first table, after the joins
            int limit = i == 0 ? context.getLimit() : -1;
            int offset = i == 0 ? context.getOffset() : -1;
            BatchSource cursor = openCursor(statement, table, i, kind, limit, offset);
            if (last == null)
                first = cursor;
            else
                last.setParent(cursor);
            last = cursor;
        }
        return first;
    }

    protected BatchSource openCursor(ResultSink3 statement, TableReference table, int index, JoinKind kind, int limit, int offset)
            throws Exception {
        // a table read from a nested query is read through the query (SelectCursor), another
        // table through a SELECT on the source (GenericCursor)
        return provider.openCursor(table.getSubquery(), context.hasMoreRows(), fetchSize, bufferSize, limit, offset, table, index, kind);
    }

    /** The kind of the join that follows a table; a join written without one (or a list of tables) is an inner join. */
    private static JoinKind joinKindOf(TableReference previous) {
        ColumnFilter join = previous.getJoin();
        JoinKind kind = join == null ? null : join.getKind();
        if (kind == null || kind == JoinKind.NONE || kind == JoinKind.COMMA || kind == JoinKind.CROSS || kind == JoinKind.NATURAL)
            return JoinKind.INNER;
        return kind;
    }
}
