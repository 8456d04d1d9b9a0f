package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor the SQL engine reads one table of a query through when it evaluates the query in
 * memory: it runs a SELECT of the table on the source session, with the conditions on the table
 * the source can be asked (its inputs among them), and hands the rows on as engine rows,
 * rewinding when a join reads the table again.
 */
class GenericCursor extends AbstractJoinCursor<QbSession, ResultCursor> {
  private final TableReference table;
  /** The SQL engine the cursor reads for (it runs the nested queries). */
  protected final DelegatingConnection provider;
  private final ConnectionOwner registry;
  private int[] types = new int[0];

  GenericCursor(ConnectionOwner registry, QbSession source, DelegatingConnection provider, boolean sorted, int batchLimit,
      int bufferSize, int pageSize, int start, TableReference table, int sizeHint, JoinKind joinKind) {
    super(source, sorted, batchLimit, bufferSize, pageSize, start, table, sizeHint, joinKind);
    this.table = table;
    this.provider = provider;
    this.registry = registry;
  }

  /** The query the table's rows are read with: its columns, and the part of the WHERE, ORDER BY
   *  and LIMIT on this table alone that the source evaluates (QueryContext.formatKey). */
  protected Query buildQuery(QueryContext context) throws Exception {
    String clauses = context.formatKey(table);
    return Query.parse("SELECT * FROM " + table.toSourceString() + (clauses.length() > 0 ? " " + clauses : ""));
  }

  @Override
  protected ResultCursor openHandle(QbSession source, QueryContext context, TableReference table, boolean needsJoinState) throws Exception {
    List<TypedParameter> params = context.getCellValues(table);
    if (params == null)
      params = new ArrayList<TypedParameter>();
    if (ProviderConnection.isMetadataTable(this.table.getTableName())) {
      // a JDBC metadata table (sys_tables, ...) is listed by the driver's metadata task
      DataQuery task = new JdbcMetadataProvider();
      task.init((BaseConnection) registry, buildQuery(context), 1);
      return task.execute(params);
    }
    return source.executeQuery(new PreparedQuery(buildQuery(context), 1), params, 0);
  }

  @Override
  protected ColumnInfo[] resolveRows(ResultCursor handle, ColumnSource table) throws Exception {
    ColumnInfo[] columns = handle.getColumns();
    // the columns at their positions in the engine's rows, as columns of the table under its alias
    for (int i = 0; i < columns.length; i++)
      columns[i] = new ColumnInfo(i, this.table.getTableName(), this.table.getAliasName(), columns[i].getName(), columns[i].getLabel(), columns[i]);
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
