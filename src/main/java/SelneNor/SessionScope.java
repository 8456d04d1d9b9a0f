package SelneNor;

/**
 * The scope a statement is resolved and run in ({@link QueryCursor}): the connection owner the
 * statement runs for and the query context that the resolved columns, tables, limits and
 * parameters of the statement are put in.
 */
public class SessionScope {
    private final ConnectionOwner session;
    private final QueryContext context;

    public SessionScope(ConnectionOwner session) {
        this.session = session;
        this.context = new ColumnSetBuilder();
    }

    public ConnectionOwner getSession() {
        return session;
    }

    public QueryContext getContext() {
        return context;
    }
}
