package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor the SQL engine reads one table of a query through when it evaluates the query in
 * memory: it runs a SELECT of the whole table on the source session and hands its rows on as
 * engine rows, rewinding when a join reads the table again.
 */
class GenericCursor extends AbstractJoinCursor<QbSession, ResultCursor> {
  private final TableReference table;
  /** The SQL engine the cursor reads for (it runs the nested queries). */
  protected final DelegatingConnection provider;
  private int[] types = new int[0];

  GenericCursor(ConnectionOwner registry, QbSession source, DelegatingConnection provider, boolean sorted, int batchLimit,
      int bufferSize, int pageSize, int start, TableReference table, int sizeHint, JoinKind joinKind) {
    super(source, sorted, batchLimit, bufferSize, pageSize, start, table, sizeHint, joinKind);
    this.table = table;
    this.provider = provider;
  }

  /** The query the table's rows are read with: its columns, and the part of the WHERE, ORDER BY
   *  and LIMIT on this table alone that the source evaluates (QueryContext.formatKey). */
  protected Query buildQuery(QueryContext context) throws Exception {
    String clauses = context.formatKey(table);
    if (Boolean.getBoolean("trace")) System.out.println("DBG SQL: SELECT * FROM " + table.toSourceString() + " " + clauses);
    return Query.parse("SELECT * FROM " + table.toSourceString() + (clauses.length() > 0 ? " " + clauses : ""));
  }

  @Override
  protected ResultCursor openHandle(QbSession source, QueryContext context, TableReference table, boolean needsJoinState) throws Exception {
    List<TypedParameter> params = context.getCellValues(table);
    return source.executeQuery(new PreparedQuery(buildQuery(context), 1), params == null ? new ArrayList<TypedParameter>() : params, 0);
  }

  @Override
  protected ColumnInfo[] resolveRows(ResultCursor handle, ColumnSource table) throws Exception {
    ColumnInfo[] columns = handle.getColumns();
    // the columns at their positions in the engine's rows, as columns of the table under its alias
    for (int i = 0; i < columns.length; i++)
      columns[i] = new ColumnInfo(i, this.table.getTableName(), this.table.getAliasName(), columns[i].getName(), columns[i].getLabel(), columns[i]);
    if (Boolean.getBoolean("trace")) { StringBuilder b = new StringBuilder("DBG cols:"); for (ColumnInfo c : columns) b.append(' ').append(c.getName()).append('#').append(c.getIndex()); System.out.println(b); }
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
      row.append(new NullValue(read(handle, i)));
    if (Boolean.getBoolean("trace")) { Object v = handle.getValue(13, types[13]); System.out.println("DBG row " + table.getAliasName() + " t=" + types[13] + " " + (v == null ? null : v.getClass()) + " " + v); }
    return row;
  }

  // the value as the column's type; one the type does not fit (a flag read as "NotSet") as read
  private Object read(ResultCursor handle, int column) throws Exception {
    try {
      return handle.getValue(column, types[column]);
    } catch (QbException3 e) {
      return handle.getValue(column, -1);
    }
  }

  @Override
  protected void attachListener(ResultCursor handle, Connection2 listener) {
    handle.setConnection(listener);
  }
}
