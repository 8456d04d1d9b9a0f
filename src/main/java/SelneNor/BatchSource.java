package SelneNor;

import java.util.List;

/**
 * A cursor over one table of a query that is evaluated in memory. The cursors of a join are
 * chained: each one passes the rows it joined to its parent (the next table), and the first one
 * gives pages of result rows to the caller.
 */
public interface BatchSource {

    /** Opens the cursor; {@code pad}: the number of columns the tables before it give to a row. */
    void open(QueryContext context, int pad) throws Exception;

    void setParent(BatchSource parent);

    /** Joins the given rows with the rows of this table (all rows for the first table). */
    List<Row> fetchAll(List<Row> rows) throws Exception;

    /** The rows an outer join keeps without a match, joined through the following tables. */
    List<Row> drainUnmatched() throws Exception;

    /** Fills the columns of this table and the following ones with NULLs. */
    Row padRow(Row row) throws Exception;

    /** Reads the next page of result rows; {@code first}: the first page. False when there are none. */
    boolean advance(boolean first) throws Exception;

    boolean hasMoreBatches();

    boolean hasMore(boolean checkRefs) throws Exception;

    RowSet2 asRowSet();

    void addListener(Connection2 listener);

    void close() throws Exception;

    default RowSet2 getCurrentPage() {
        return asRowSet();
    }

    default boolean fetch(boolean first) throws Exception {
        return advance(first);
    }

    default ColumnInfo[] getColumns() {
        return asRowSet().columns();
    }

    /** The number of rows in the current page. */
    default int getRowCount() {
        return asRowSet().size2();
    }

    /** The number of rows of the whole result: -1, not known while the rows stream. */
    default int getTotalCount() {
        return -1;
    }

    default void setConnection(Connection2 connection) {
        addListener(connection);
    }
}
