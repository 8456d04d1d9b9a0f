package SelneNor;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public abstract interface QueryContext
{
  public abstract boolean hasMoreRows();

  public abstract List<ConnectionContext> getRows(int count);

  public abstract List<Column> getColumns();

  public abstract List<Column> getGroupColumns();

  public abstract List<Column> getSortColumns();

  public abstract int getRowCount();

  public abstract ColumnSource getSourceTable();

  public abstract void fetchRange(int start, int end)
    throws Exception;

  public abstract TreeMap<Key, Bucket> buildSortKeys(ConnectionContext context, int index)
    throws Exception;

  public abstract String formatKey(ConnectionContext context)
    throws Exception;

  public abstract List<ParameterEntry> getCellValues(ConnectionContext context);

  public abstract void addRows(int index, List<ConnectionContext> rows);

  public abstract void setSorted(boolean sorted);

  public abstract void applyFilter(List<ParameterEntry> entries, FilterContext filter);

  public abstract void mergeInto(TreeMap<String, NamedEntry> target, boolean flag);

  public abstract void fillResults(boolean first, boolean second, List<ConnectionContext> rows, Hashtable<String, ColumnInfo> columnsByName, ColumnInfo[] columns, int count)
    throws Exception;

  public abstract void setOffset(int offset);

  public abstract int getOffset();

  public abstract void setLimit(int limit);

  public abstract int getLimit();

  public abstract boolean passesFilter(ConnectionContext context);
}
