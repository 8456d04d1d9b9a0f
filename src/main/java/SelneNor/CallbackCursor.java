package SelneNor;

/**
 * A cursor that hands each row it reads to a callback (e.g. to cache it) and, once, tells a second
 * callback how it ended: TRUE when every row was read, FALSE when it was closed before the end.
 */
class CallbackCursor implements ResultCursor {
  private final ResultCursor cursor;
  private final CursorCallback onRow;
  private final CursorCallback onEnd;
  private boolean ended;

  public CallbackCursor(ResultCursor cursor, CursorCallback onRow, CursorCallback onEnd) {
    this.cursor = cursor;
    this.onRow = onRow;
    this.onEnd = onEnd;
  }

  @Override
  public boolean next() throws Exception {
    boolean hasRow = cursor.next();
    if (hasRow) {
      onRow.invoke(cursor);
    } else {
      end(true);
    }
    return hasRow;
  }

  private void end(boolean complete) throws Exception {
    if (!ended) {
      ended = true;
      onEnd.invoke(Boolean.valueOf(complete));
    }
  }

  @Override
  public void close() throws Exception {
    try {
      end(false);
    } finally {
      cursor.close();
    }
  }

  @Override
  public boolean previous() throws Exception {
    return cursor.previous();
  }

  @Override
  public boolean absolute(int row) throws Exception {
    return cursor.absolute(row);
  }

  @Override
  public int getRow() throws Exception {
    return cursor.getRow();
  }

  @Override
  public int getRowCount() {
    return cursor.getRowCount();
  }

  @Override
  public int getUpdateCount() throws Exception {
    return cursor.getUpdateCount();
  }

  @Override
  public boolean nextResult() throws Exception {
    return cursor.nextResult();
  }

  @Override
  public Object getValue(int column, int sqlType) throws Exception {
    return cursor.getValue(column, sqlType);
  }

  @Override
  public ColumnInfo[] getColumns() throws Exception {
    return cursor.getColumns();
  }

  @Override
  public void setConnection(Connection2 connection) {
    cursor.setConnection(connection);
  }
}
