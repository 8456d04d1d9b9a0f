package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Rewrites the * of a SELECT (and table.*) into the names of the columns it stands for: those of
 * a result cursor, of a schema, or of the table as the connection describes it. Other items stay
 * as they are; a query without * is returned unchanged.
 */
class SelectRewriter {

  /** The column names of a table (null when unknown: the * stays). */
  private interface ColumnSource {
    List<String> columnsOf(String table) throws Exception;
  }

  private SelectRewriter() {
  }

  /** The query with * read as the columns of the cursor. */
  public static Query fromCursor(Query query, final ResultCursor cursor) throws Exception {
    return expandWith(query, new ColumnSource() {
      @Override
      public List<String> columnsOf(String table) throws Exception {
        List<String> names = new ArrayList<String>();
        for (ColumnInfo column : cursor.getColumns()) {
          names.add(column.getLabel());
        }
        return names;
      }
    });
  }

  public static Query rewriteQuery(Query query, ResultCursor cursor) throws Exception {
    return fromCursor(query, cursor);
  }

  /**
   * The query with * read as the columns of the table as the statement describes it (the tables
   * it built for its own statement, e.g. the metadata tables), else as its connection does.
   */
  public static Query rewriteQuery(Query query, final DataQuery statement) throws Exception {
    return expandWith(query, new ColumnSource() {
      @Override
      public List<String> columnsOf(String table) throws Exception {
        List<String> names = new ArrayList<String>();
        Hashtable<String, ColumnInfoList> own = table == null ? null : statement.getParameterValues();
        ColumnInfoList list = own == null ? null : own.get(table.toLowerCase());
        if (list != null) {
          for (int i = 0; i < list.size(); i++) {
            names.add(list.getColumnName(i));
          }
          return names;
        }
        for (ColumnInfo column : statement.getConnection().getColumns(null, null, table)) {
          names.add(column.getColumnName());
        }
        return names;
      }
    });
  }

  public static Query rewrite(Query query, CachedQuery statement) throws Exception {
    return rewriteQuery(query, statement);
  }

  /**
   * The query with * read as the columns of the schema (table name in lower case to its columns).
   * The last argument, a column list to use for every table instead, may be null.
   */
  public static Query expand(Query query, final Hashtable schema, final ColumnInfoList columns) throws Exception {
    return expandWith(query, new ColumnSource() {
      @Override
      public List<String> columnsOf(String table) throws Exception {
        ColumnInfoList list = columns != null ? columns
            : table == null ? null : (ColumnInfoList) schema.get(table.toLowerCase());
        if (list == null) {
          return null;
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
          names.add(list.getColumnName(i));
        }
        return names;
      }
    });
  }

  private static Query expandWith(Query query, ColumnSource source) throws Exception {
    PagedRequestBase select = query.getSelect();
    if (select == null) {
      return query;
    }
    CloneableList<ColumnAlias> expanded = new CloneableList<ColumnAlias>();
    boolean changed = false;
    for (ColumnAlias item : select.getColumns()) {
      if (item instanceof ColumnRef && ((ColumnRef) item).isStar()) {
        String table = item.getTable() != null ? item.getTable().getTableName() : select.getTableName();
        List<String> names = source.columnsOf(table);
        if (names != null && !names.isEmpty()) {
          for (String name : names) {
            expanded.add(new ColumnRef(item.getTable(), name));
          }
          changed = true;
          continue;
        }
      }
      expanded.add(item);
    }
    if (!changed) {
      return query;
    }
    PagedRequestBase rewritten = (PagedRequestBase) select.clone();
    rewritten.setColumns(expanded);
    return new Query(rewritten.toString(), rewritten, query.getOperation());
  }
}
