package SelneNor;

/**
 * A cursor over the rows of a query result (or the count of an update). Rows are numbered from 0;
 * -1 is the position before the first row. Columns are numbered from 0.
 * <p>
 * The first group of methods is what an implementation provides; the others are the names the
 * callers use for the same operations and delegate to the first group.
 */
public interface ResultCursor {

  /** Moves to the next row; false past the last one. */
  public boolean next() throws Exception;

  public boolean previous() throws Exception;

  /** Moves to a row by number; false when there is no such row. */
  public boolean absolute(int row) throws Exception;

  /** The number of the current row, -1 before the first. */
  public int getRow() throws Exception;

  public int getRowCount();

  /** The number of rows an update changed, -1 for a query. */
  public int getUpdateCount() throws Exception;

  /** Moves to the next result of a statement that has several; false when there is none. */
  public boolean nextResult() throws Exception;

  /** The value of a column in the current row converted to a SQL type (-1: as read). */
  public Object getValue(int column, int sqlType) throws Exception;

  /** The columns of the result. */
  public ColumnInfo[] getColumns() throws Exception;

  public void setConnection(Connection2 connection);

  public void close() throws Exception;

  // ---------------------------------------------------------------- other names

  public default boolean first() throws Exception {
    return absolute(0);
  }

  public default void beforeFirst() throws Exception {
    absolute(-1);
  }

  public default boolean reset(int row) throws Exception {
    return absolute(row);
  }

  public default boolean hasNext() throws Exception {
    return next();
  }

  public default boolean hasRow() throws Exception {
    return next();
  }

  public default boolean hasValue() throws Exception {
    return next();
  }

  public default boolean hasMore() throws Exception {
    return next();
  }

  public default Object getValue(int column) throws Exception {
    return getValue(column, -1);
  }

  /** The value of the column of that name (its name, else its label; case does not matter); an error when there is none. */
  public default Object getValue(String name) throws Exception {
    ColumnInfo[] columns = getColumns();
    for (int i = 0; columns != null && i < columns.length; i++)
      if (columns[i].getName().equalsIgnoreCase(name) || columns[i].getLabel().equalsIgnoreCase(name))
        return getValue(i);
    throw new QbException3("ResultCursor", ErrorFactory2.format("Unknown column [{0}].", name));
  }

  public default Object getObject(int column) throws Exception {
    return getValue(column);
  }

  public default Object getObject(int column, int sqlType) throws Exception {
    return getValue(column, sqlType);
  }

  public default Object getScaledObject(int column, int sqlType) throws Exception {
    return getValue(column, sqlType);
  }

  /** The value of a column in a given row. */
  public default Object getValueAt(int row, int column) throws Exception {
    return absolute(row) ? getValue(column) : null;
  }

  public default int rowCount() {
    return getRowCount();
  }

  public default int getCount() {
    return getRowCount();
  }

  public default int getTotalCount() {
    return getRowCount();
  }

  public default int getAffectedRows() throws Exception {
    return getUpdateCount();
  }

  public default ColumnInfo[] getColumnInfo() throws Exception {
    return getColumns();
  }

  public default ColumnInfo[] getColumnInfos() throws Exception {
    return getColumns();
  }

  public default ColumnInfo[] getColumnMetadata() throws Exception {
    return getColumns();
  }

  public default ColumnInfo[] getFields() throws Exception {
    return getColumns();
  }

  public default int getColumnCount() throws Exception {
    ColumnInfo[] columns = getColumns();
    return columns == null ? 0 : columns.length;
  }

  public default int columnCount() throws Exception {
    return getColumnCount();
  }

  /** Whether the current result is the count of an update rather than rows. */
  public default boolean isUpdateCount() {
    try {
      return getUpdateCount() >= 0;
    } catch (Exception e) {
      return false;
    }
  }

  /** Reads the remaining rows and closes the cursor. */
  public default void consume() throws Exception {
    try {
      while (next()) {
      }
    } finally {
      close();
    }
  }
}
