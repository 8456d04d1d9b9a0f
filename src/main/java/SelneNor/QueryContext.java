/*
 * Declares, without implementing, the operations a row source offers to query execution. These
 * cover reading rows in batches, listing selected, grouping and sorting columns, fetching ranges
 * and building sort keys. They also cover filtering, merging and filling results, and an offset
 * and limit pair.
 */
package SelneNor;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public abstract interface QueryContext
{
  public abstract boolean hasMoreRows();

  public abstract List<TableReference> getRows(int count);

  public abstract List<Column> getColumns();

  public abstract List<Column> getGroupColumns();

  public abstract List<Column> getSortColumns();

  public abstract int getRowCount();

  public abstract ColumnSource getSourceTable();

  /**
   * The range fetch, sort-key building, key formatting and result filling are the only members
   * declared to throw.
   */
  public abstract void fetchRange(int start, int end)
    throws Exception;

  public abstract TreeMap<Key, Bucket> buildSortKeys(TableReference context, int index)
    throws Exception;

  public abstract String formatKey(TableReference context)
    throws Exception;

  public abstract List<TypedParameter> getCellValues(TableReference context);

  public abstract void addRows(int index, List<TableReference> rows);

  public abstract void setSorted(boolean sorted);

  public abstract void applyFilter(List<TypedParameter> entries, QueryPlan filter);

  public abstract void mergeInto(TreeMap<String, ColumnGroup> target, boolean flag);

  public abstract void fillResults(boolean first, boolean second, List<TableReference> rows, Hashtable<String, ColumnInfo> columnsByName, ColumnInfo[] columns, int count)
    throws Exception;

  public abstract void setOffset(int offset);

  public abstract int getOffset();

  public abstract void setLimit(int limit);

  public abstract int getLimit();

  public abstract boolean passesFilter(TableReference context);
}
