package SelneNor;

import java.util.List;

/** The page of result rows a cursor holds after a fetch, and the columns they have. */
public interface RowSet2 {

    List<Row> getResults();

    /** The number of rows in the page. */
    int size2();

    ColumnInfo[] columns();

    int columnCountOf();

    default List<Row> getRows() {
        return getResults();
    }
}
