package SelneNor;

import java.util.ArrayList;

/**
 * The cursor the SQL engine reads one table of a query through when it evaluates the query in
 * memory: it runs a SELECT of the whole table on the source session and hands its rows on as
 * engine rows, rewinding when a join reads the table again.
 */
class GenericCursor extends AbstractJoinCursor<QbSession, ResultCursor> {
  private final TableReference table;
  private int[] types = new int[0];

  GenericCursor(ConnectionOwner registry, QbSession source, DelegatingConnection provider, boolean sorted, int batchLimit,
      int bufferSize, int pageSize, int start, TableReference table, int sizeHint, JoinKind joinKind) {
    super(source, sorted, batchLimit, bufferSize, pageSize, start, table, sizeHint, joinKind);
    this.table = table;
  }

  /** The query the table's rows are read with. */
  protected Query buildQuery() throws Exception {
    return Query.parse("SELECT * FROM " + table.toSourceString());
  }

  @Override
  protected ResultCursor openHandle(QbSession source, QueryContext context, TableReference table, boolean needsJoinState) throws Exception {
    return source.executeQuery(new PreparedQuery(buildQuery(), 1), new ArrayList<TypedParameter>(), 0);
  }

  @Override
  protected ColumnInfo[] resolveRows(ResultCursor handle, ColumnSource table) throws Exception {
    ColumnInfo[] columns = handle.getColumns();
    types = new int[columns.length];
    for (int i = 0; i < columns.length; i++)
      types[i] = columns[i].getDataType();
    return columns;
  }

  @Override
  protected void releaseHandle(ResultCursor handle) throws Exception {
    if (handle != null)
      handle.close();
  }

  /** Rewinds the rows, for a join that reads the table again. */
  @Override
  protected void flushHandle(ResultCursor handle) throws Exception {
    handle.absolute(-1);
  }

  @Override
  protected Row fetchFrom(ResultCursor handle, Row row) throws Exception {
    if (!handle.next())
      return null;
    for (int i = 0; i < types.length; i++)
      row.append(new NullValue(handle.getValue(i, types[i])));
    return row;
  }

  @Override
  protected void attachListener(ResultCursor handle, Connection2 listener) {
    handle.setConnection(listener);
  }
}
