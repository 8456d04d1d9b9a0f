package SelneNor;

/**
 * Encapsulates a statement that yields multiple ResultCursor objects.
 */
public class MultipleResultSet implements ResultCursor {

    /**
     * Supplies the queries and the parameters they run with; each nextResult advances it by one.
     */
    private StatementChain statement;
    /**
     * Null after the last result, after a failed advance, or when a query returns no cursor. The
     * row methods then return false, null, 0 or -1 instead of throwing.
     */
    private ResultCursor current;

    /**
     * Initializes a new MultipleResultSet object.
     *
     * @param statement the statement to wrap
     * @param cursor the initial result cursor
     */
    public MultipleResultSet(StatementChain statement, ResultCursor cursor) throws QbException3 {
        this.statement = statement;
        this.current = cursor;
    }

    /**
     * Executes the next query and populates the result set with its result.
     *
     * @return true if another query was executed ; false otherwise
     * @exception QbException3 if execution fails
     */
    @Override
    public boolean nextResult() throws QbException3 {
        try {
            // Cleared first so the previous result is no longer used once advancing ends or fails.
            current = null;

            if (!statement.moveNext())
                return false;

            DataQuery query = statement.getCurrentQuery();
            if (query == null)
                throw new QbException3("CDataStatement", Messages.get("No statement to execute."));

            ResultCursor result = query.execute(statement.getParameters());
            // A query yielding no cursor ends the sequence just like an exhausted statement.
            if (result == null)
                return false;

            current = result;
            return true;
        } catch (Exception ex) {
            // Every failure, including the missing-statement error above, is rethrown as a
            // QbException3 tagged "MultipleResultSet".
            throw new QbException3("MultipleResultSet", EncodingException.describe(ex));
        }
    }

    @Override
    public boolean isUpdateCount() {
        // Always false here; getUpdateCount reads the current result instead.
        return false;
    }

    /**
     * Moves the cursor to the first row in the result set.
     *
     * @return true if the cursor was properly placed ; false otherwise
     * @exception QbException3 failed or invalid operation
     */
    @Override
    public boolean first() throws QbException3 {
        try {
            if (current == null)
                return false;

            return current.first();
        } catch (Exception ex) {
            throw new QbException3("MultipleResultSet", EncodingException.describe(ex));
        }
    }

    /**
     * Moves the cursor to the next row in the result set.
     *
     * @return true if the cursor was properly placed ; false otherwise
     * @exception QbException3 failed or invalid operation
     */
    @Override
    public boolean next() throws QbException3 {
        try {
            if (current == null)
                return false;

            return current.next();
        } catch (Exception ex) {
            throw new QbException3("MultipleResultSet", EncodingException.describe(ex));
        }
    }

    /**
     * Move the cursor to an absolute row number.
     *
     * @param index the row index
     * @return true if the move succeeded ; false otherwise
     * @exception QbException3 if the cursor could not be moved
     */
    @Override
    public boolean absolute(int index) throws QbException3 {
        try {
            if (current == null)
                return false;

            return current.absolute(index);
        } catch (Exception ex) {
            throw new QbException3("MultipleResultSet", EncodingException.describe(ex));
        }
    }

    /**
     * Close this result set.
     *
     * @exception QbException3 if closing fails
     */
    @Override
    public void close() throws QbException3 {
        try {
            if (current != null)
                current.close();
        } catch (Exception ex) {
            throw new QbException3("MultipleResultSet", EncodingException.describe(ex));
        }
    }

    /**
     * Obtains metadata for this result set.
     *
     * @return array of ColumnInfo objects describing the fields in this result set
     * @exception QbException3 if the request cannot be executed
     */
    @Override
    public ColumnInfo[] getFields() throws QbException3 {
        try {
            // Returns null without a current result, while getColumns returns an empty array.
            if (current == null)
                return null;

            return current.getFields();
        } catch (Exception ex) {
            throw new QbException3("MultipleResultSet", EncodingException.describe(ex));
        }
    }

    /**
     * Get the value of the given field for the current row.
     *
     * @param row the row field number
     * @return the value of the field
     */
    @Override
    public Object getValue(int row) throws QbException3 {
        try {
            // Requires a current result; without one, the NullPointerException is rethrown as a
            // QbException3.
            return current.getValue(row);
        } catch (Exception ex) {
            throw new QbException3("MultipleResultSet", EncodingException.describe(ex));
        }
    }

    /**
     * Get the value of a specified column at a given row number.
     *
     * @param row the row field number
     * @param column the field number
     * @return value of the field
     */
    @Override
    public Object getValueAt(int row, int column) throws Exception {
        try {
            return current.getValueAt(row, column);
        } catch (Exception ex) {
            throw new QbException3("MultipleResultSet", EncodingException.describe(ex));
        }
    }

    /**
     * Count the number of rows represented by the result set.
     *
     * @return rows count
     */
    @Override
    public int getRowCount() {
        if (current != null)
            return current.getRowCount();

        return 0;
    }

    /**
     * Return the current row number pointed to by the cursor.
     *
     * @return row number
     */
    @Override
    public int getRow() throws Exception {
        if (current != null)
            return current.getRow();

        // -1 marks that no result is current.
        return -1;
    }

    /**
     * Set this result cursor state callback.
     *
     * @param callback the callback to install
     */
    @Override
    public void setConnection(Connection2 callback) {
        // Requires a current result. Only that result gets the callback, not those fetched by
        // later nextResult calls.
        current.setConnection(callback);
    }

    /**
     * Retrieve the current cursor for the MultipleResultSet.
     *
     * @return current result cursor
     */
    public ResultCursor getCurrent() {
        return current;
    }

    @Override
    public boolean previous() throws Exception {
        return current != null && current.previous();
    }

    /** The update count of the current result, -1 when it is a query or there is none. */
    @Override
    public int getUpdateCount() throws Exception {
        return current == null ? -1 : current.getUpdateCount();
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception {
        // Unlike the other accessors, a missing result is an error here.
        if (current == null)
            throw new QbException3("MultipleResultSet", Messages.get("No statement to execute."));
        return current.getValue(column, sqlType);
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return current == null ? new ColumnInfo[0] : current.getColumns();
    }
}
