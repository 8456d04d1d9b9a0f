package SelneNor;

/**
 * Rows a wire-protocol server sends: the columns as the protocol describes them, a cursor over
 * the rows and the table they come from.
 */
public interface RowSet {
  /** Moves to the next row; false past the last one. */
  boolean next() throws DatabaseException;

  /** The value of a column (from 0) of the current row. */
  Object getValue(int column) throws DatabaseException;

  /** The table the rows come from, when there is one. */
  TableReference getTable() throws DatabaseException;

  ColumnDescriptor[] getColumns() throws DatabaseException;

  /** The rows a statement changed, -1 for rows read. */
  default int getUpdateCount() throws DatabaseException {
    return -1;
  }
}
