package SelneNor;

import java.sql.Types;

/**
 * The base of the engine's results: the rows a statement read, with the statement (the parsed
 * SQL, the result sink) that says which columns they have, the connection and the task that ran
 * it. A result may be read page by page (PagingState); listeners are told before each page and
 * of conversion warnings.
 */
public abstract class AbstractResultSet implements ResultCursor, Connection2 {

  /** The parsed statement whose columns this result has. */
  protected ResultSink3 resultSink;

  protected BaseConnection connection;

  /** The task that ran the statement, null when none. */
  protected DataQuery statement;

  /** The listener told of pages and warnings, null when none. */
  protected Connection2 listener;

  private PagingState pagingState;

  protected AbstractResultSet() {
  }

  protected AbstractResultSet(ResultSink3 resultSink, BaseConnection connection, DataQuery statement) {
    this.resultSink = resultSink;
    this.connection = connection;
    this.statement = statement;
  }

  // ---------------------------------------------------------------- what subclasses give

  @Override
  public abstract boolean previous() throws Exception;

  @Override
  public abstract boolean next() throws Exception;

  @Override
  public abstract boolean absolute(int row) throws Exception;

  @Override
  public abstract int getRow() throws Exception;

  /** The number of rows, -1 when the result does not know it before it is read. */
  @Override
  public int getRowCount() {
    return -1;
  }

  /** A copy of this result, positioned where this one is. */
  public abstract AbstractResultSet copy() throws Exception;

  /**
   * The value of a column of the current row converted to a SQL type (java.sql.Types, -1: as
   * read); length is the size the value is wanted in, 0 for any.
   */
  protected abstract Object convertValue(int column, int sqlType, int length) throws Exception;

  // ---------------------------------------------------------------- ResultCursor

  @Override
  public Object getValue(int column, int sqlType) throws Exception {
    return convertValue(column, sqlType, 0);
  }

  /**
   * A query result counts no updated rows; the result of an INSERT, UPDATE or DELETE has a row for
   * each row the operation changed.
   */
  @Override
  public int getUpdateCount() throws Exception {
    Query query = statement == null ? null : statement.getQuery();
    StatementType type = query == null ? null : query.getOperation();
    if (type == StatementType.INSERT || type == StatementType.UPSERT || type == StatementType.UPDATE || type == StatementType.DELETE)
      return Math.max(getRowCount(), 0);
    return -1;
  }

  /** A result of one statement has no next result. */
  @Override
  public boolean nextResult() throws Exception {
    return false;
  }

  /** The columns of the result, from its statement's select list and the tables it reads. */
  @Override
  public ColumnInfo[] getColumns() throws Exception {
    if (resultSink == null)
      return new ColumnInfo[0];
    CloneableList items = resultSink.getColumns();
    ColumnInfo[] columns = new ColumnInfo[items == null ? 0 : items.size()];
    for (int i = 0; i < columns.length; i++) {
      Object item = items.get(i);
      ColumnInfo info = null;
      if (item instanceof ColumnAlias) {
        ColumnAlias alias = (ColumnAlias) item;
        String label = alias.getAlias() == null ? alias.getName() : alias.getAlias();
        // a column bound to a column of the source has its type, size and attributes
        ColumnInfo bound = alias.getBinding() == null ? null : alias.getBinding().getColumn();
        info = bound == null ? new ColumnInfo(label, alias.getName()) : new ColumnInfo(i, bound.getTableName(), bound.getTableAlias(), alias.getName(), label, bound);
      } else {
        String text = String.valueOf(item);
        info = new ColumnInfo(text, text);
      }
      columns[i] = info;
    }
    return columns;
  }

  @Override
  public void setConnection(Connection2 connection) {
    setListener(connection);
  }

  @Override
  public void close() throws Exception {
    listener = null;
    pagingState = null;
  }

  // ---------------------------------------------------------------- listeners

  public void setListener(Connection2 listener) {
    this.listener = listener;
  }

  public void addListener(Connection2 listener) {
    setListener(listener);
  }

  /** Tells the listener that the next page is about to be read. */
  @Override
  public void notifyListeners() throws Exception {
    if (listener != null)
      listener.notifyListeners();
  }

  /** Passes a warning to the listener, or writes it to the connection's log when none is set. */
  @Override
  public void warn(String message, int code) {
    if (listener != null)
      listener.warn(message, code);
    else if (connection != null)
      connection.log(message, 1);
  }

  // ---------------------------------------------------------------- state

  /** The statement (result sink) whose columns this result has. */
  public ResultSink3 getOptions() {
    return resultSink;
  }

  /** The maximum number of rows read, -1 for no limit. */
  public int getMaxRows() {
    return -1;
  }

  /** The number of rows read in one page; 0 when the result gives no hint. */
  public int getFetchSize() {
    return 0;
  }

  /** The next result of a statement that has several, null when none. */
  public AbstractResultSet getNextResultSet() throws Exception {
    return null;
  }

  /** The state for reading the next page, null when the result has been read whole. */
  PagingState getQueryCursor() {
    return pagingState;
  }

  void setQueryCursor(PagingState state) {
    this.pagingState = state;
  }

  /** Forgets the rows read. */
  public void reset() throws Exception {
    pagingState = null;
  }

  protected void copyTo(AbstractResultSet dest) {
    dest.resultSink = resultSink;
    dest.connection = connection;
    dest.statement = statement;
    dest.listener = listener;
    dest.pagingState = pagingState;
  }

  /**
   * Whether a value of a SQL type that cannot be converted is read as null: dates and times are,
   * when the connection sets ReplaceInvalidDatesWithNull.
   */
  protected boolean nullOnConversionError(int sqlType) {
    boolean temporal = sqlType == Types.DATE || sqlType == Types.TIME || sqlType == Types.TIMESTAMP;
    return temporal && connection != null && connection.getBooleanProperty("replaceinvaliddateswithnull", false);
  }

  // ---------------------------------------------------------------- other names

  public ResultSink3 getResultSink() {
    return getOptions();
  }

  public ResultSink3 getQuery() {
    return getOptions();
  }

  PagingState getCursor() {
    return getQueryCursor();
  }

  void setCursor(PagingState state) {
    setQueryCursor(state);
  }

  protected boolean ignoresConversionErrors(int sqlType) {
    return nullOnConversionError(sqlType);
  }

  protected boolean canIgnoreConversion(int sqlType) {
    return nullOnConversionError(sqlType);
  }
}
