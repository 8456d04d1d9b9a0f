/*
 * Runs a select or union request and walks its rows forward, one page at a time. execute opens a
 * BatchSource through a resolver and a StatementExecutor and fetches the first page. hasNext and
 * next then move rowIndex within the current page and fetch the next page when it runs out, while
 * rowNumber counts rows across pages. Value getters read the row at rowIndex, so next must succeed
 * before a value is read, and close drops the statement that most members rely on.
 */
package SelneNor;

import java.util.Date;
import java.util.List;

/**
 * A {@link ResultCursor} that allows a request object to be executed and the
 * result set to be iterated through.
 */
public class QueryCursor implements ResultCursor {
    private BatchSource statement;
    private ConnectionOwner session;
    private QueryProvider query;
    /**
     * Index within the current page; lastRowIndex means before its first row.
     */
    private int rowIndex = 0;
    /**
     * Number of the row reached across all pages, starting at -1 before the first row.
     */
    private int rowNumber = -1;
    private List<TypedParameter> params;
    /**
     * Shared marker value -1 for the position before the first row; it is public and static, so
     * changing it affects every cursor.
     */
    public static int lastRowIndex = -1;

    private static int defaultFetchSize     = 10;
    private static int defaultOptCache      = 10000;

    private static String FETCH_SIZE_KEY    = "FETCHSIZE";
    private static String OPTCACHE_KEY      = "OPTCACHE";

    private int fetchSize;
    private int optCache;

    /**
     * Creates a new instance with the specified session, query and parameters.
     */
    QueryCursor(ConnectionOwner session, QueryProvider query, List<TypedParameter> params) throws Exception {
        this.session = session;
        this.query = query;

        this.params = params;

        fetchSize = defaultFetchSize;
        optCache = defaultOptCache;

        // Session properties override the defaults; a value that does not parse as an integer is
        // ignored and the default stays.
        String val = this.session.getProperty(FETCH_SIZE_KEY);
        if (val != null) {
            try {
                fetchSize = (int) new Integer(val);
            } catch (Exception e) {
                // ignore
            }
        }

        val = this.session.getProperty(OPTCACHE_KEY);
        if (val != null) {
            try {
                optCache = new Integer(val);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    // Private methods
    private SessionScope createSession() {
        return new SessionScope(session);
    }

    private StatementExecutor createStatement(QueryContext scope, boolean isUnion) throws Exception {
        return isUnion ? new UnionStatementExecutor(session, query, scope, fetchSize, optCache) : new StatementExecutor(session, query, scope, fetchSize, optCache);
    }

    private SelectResolver createSelectStatement(PagedRequestBase request) {
        SelectResolver resolver = new SelectResolver(session, query, (SelectStatement) request, null);
        // Only the select resolver receives params as outer values; both kinds also get them
        // through applyFilter in open.
        resolver.setOuterValues(params);
        return resolver;
    }

    private UnionQuery createUnionStatement(PagedRequestBase request) {
        return new UnionQuery(session, query, (UnionStatement) request, null);
    }

    /**
     * Reads the cell from the row at rowIndex on the current page, and returns null before execute
     * or after close.
     */
    private Object fetchValue(int index) throws Exception {
        if (statement == null) {
            return null;
        } else {
            Row record = statement.getCurrentPage().getRows().get(rowIndex);
            return record.getCell(index).getValue();
        }
    }

    private void beforeOpen() throws Exception {
        // Does nothing.
    }

    private void closeStatement() throws Exception {
        if (statement != null) {
            statement.close();
        }
        statement = null;
    }

    void execute(PagedRequestBase request, QueryPlan attached) throws Exception {
        try {
            statement = open(request, params, attached);
            statement.fetch(true);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Opens the statement.
     */
    protected BatchSource open(PagedRequestBase request, List<TypedParameter> params, QueryPlan attached) throws Exception {
        BatchSource retval = null;
        beforeOpen();

        SessionScope localSession;
        localSession = createSession();
        SyncNode<ConnectionOwner> stmt = resolveStatement(request);
        stmt.prepare(localSession);

        // The filter goes on the prepared scope's context, which is the one handed to the executor
        // created next.
        localSession.getContext().applyFilter(params, attached);

        StatementExecutor statement1 = createStatement(localSession.getContext(), request instanceof UnionStatement);
        stmt.execute(statement1);
        retval = statement1.getResults();
        // Resets to before the first row so that the first hasNext lands on row 0.
        rowIndex = lastRowIndex;

        return retval;
    }

    private SyncNode<ConnectionOwner> resolveStatement(PagedRequestBase request) {
        SyncNode<ConnectionOwner> result;
        if (request instanceof UnionStatement) {
            result = createUnionStatement(request);
        } else {
            result = createSelectStatement(request);
        }
        return result;
    }

    /**
     * Indicates whether a result set has been brought back.
     * @return boolean A flag that indicates whether a result set has been brought back.
     */
    private boolean hasRows() {
        if (statement == null) {
            return false;
        } else {
            boolean retVal = (statement.getCurrentPage().getRows().size() > 0);
            // Checking for rows also rewinds the page position, so the next hasNext reads row 0.
            rowIndex = lastRowIndex;
            return retVal;
        }
    }

    /**
     * Retrieves the fetch size for this query.
     * @return The number of rows to fetch at a time.
     */
    int getFetchSize() {
        return fetchSize;
    }

    /**
     * Sets the fetch size for this query; values below 10 are raised to 10.
     * @param fetchSize The size of the fetch in rows.
     */
    void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
        if (this.fetchSize < 10) {
            this.fetchSize = 10;
        }
    }

    @Override
    public boolean hasNext() throws Exception {
        if (statement == null)
            return false;

        // This call itself advances rowIndex, so it consumes a row. next calls it and adds to
        // rowNumber, so callers use one or the other for each row.
        rowIndex++;
        int count = statement.getCurrentPage().getRows().size();

        if (rowIndex < count) {
            return true;
        } else {
            // When the page is exhausted, for example with 10 rows, the call that raises rowIndex
            // to 10 sets it to 0 and asks fetch for the next page, whose result is returned.
            rowIndex = lastRowIndex + 1;
            // fetch the next batch of rows
            return statement.fetch(false);
        }
    }

    @Override
    public boolean next() throws Exception {
        boolean more = hasNext();
        if (more)
            rowNumber++;
        return more;
    }

    /** The cursor reads forward only. */
    @Override
    public boolean previous() throws Exception {
        throw new Exception("The cursor of a query reads its rows forward only");
    }

    /** Moves forward to a row (the position before the first row reads the rows again); false past the last row. */
    @Override
    public boolean absolute(int row) throws Exception {
        // Reaching row 5 from row 2 takes three next calls. If one of them returns false,
        // rowNumber stays at the last row reached.
        if (row == lastRowIndex) {
            rowNumber = lastRowIndex;
            return reset(row);
        }
        if (row < rowNumber)
            throw new Exception("The cursor of a query reads its rows forward only: it cannot go back to row " + row);
        while (rowNumber < row)
            if (!next())
                return false;
        return true;
    }

    @Override
    public int getRow() {
        return rowNumber;
    }

    /** A query changes no rows. */
    @Override
    public int getUpdateCount() {
        return -1;
    }

    @Override
    public Object getObject(int index) throws Exception {
        return fetchValue(index);
    }

    @Override
    public boolean nextResult() throws Exception {
        // there's only one result set, so no more
        return false;
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        // getColumns, getRowCount, getTotalCount and setConnection use statement directly, so they
        // need an executed cursor that has not been closed.
        return statement.getColumns();
    }

    @Override
    public void close() throws Exception {
        closeStatement();
    }

    @Override
    public int getRowCount() {
        return statement.getRowCount();
    }

    @Override
    public boolean reset(int rowIndex) throws Exception {
        // Only the before-first position can be restored: fetch(true) reloads from the first page
        // and hasRows rewinds rowIndex. Any other index returns false without moving.
        if (rowIndex == lastRowIndex) {
            statement.fetch(true);
            return hasRows();
        } else {
            return false;
        }
    }

    @Override
    public int getTotalCount() {
        return statement.getTotalCount();
    }

    @Override
    public void setConnection(Connection2 connection) {
        statement.setConnection(connection);
    }

    @Override
    public Object getValue(int index, int toType) throws Exception {
        Object vval = fetchValue(index);

        if (vval == null) {
            return vval;
        }

        // toType -1 asks for the raw value.
        if (toType == -1) {
            return vval;
        }

        ColumnInfo[] cols = getColumns();

        // When toType matches the column type, a Date is wrapped in DateFormatter2 and other
        // values are returned as is. Otherwise the value's text is converted with the column
        // length; an integer 42 asked for as another type goes through convert("42", toType,
        // length).
        if (toType == cols[index].getDataType()) {
            if (vval instanceof Date) {
                return new DateFormatter2((java.util.Date) vval);
            } else {
                return vval;
            }
        } else {
            int columnLength = cols[index].getLength();
            String value = String.valueOf(vval);
            return Session2.current.convert(value, toType, columnLength);
        }
    }
}
