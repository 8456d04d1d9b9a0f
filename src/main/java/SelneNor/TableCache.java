package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The schema cache of one connection string: tables, views and the columns of each table, each
 * kept with the time it was stored and given out only while younger than the asked duration.
 */
class TableCache {

  private static class Stamped<T> {
    final T value;
    final long storedAt;

    Stamped(T value) {
      this.value = value;
      this.storedAt = System.currentTimeMillis();
    }

    boolean isFresh(int durationSeconds) {
      return System.currentTimeMillis() - storedAt < durationSeconds * 1000L;
    }
  }

  private final Hashtable<String, Stamped<TableInfo>> tables = new Hashtable<String, Stamped<TableInfo>>();
  private final Hashtable<String, Stamped<TableInfo>> views = new Hashtable<String, Stamped<TableInfo>>();
  private final Hashtable<String, Stamped<ColumnInfo[]>> columns = new Hashtable<String, Stamped<ColumnInfo[]>>();

  public void putTable(String name, TableInfo table) {
    tables.put(name, new Stamped<TableInfo>(table));
  }

  public void putView(String name, TableInfo view) {
    views.put(name, new Stamped<TableInfo>(view));
  }

  public void putColumns(String table, ColumnInfo[] tableColumns) {
    columns.put(table, new Stamped<ColumnInfo[]>(tableColumns));
  }

  public TableInfo getTable(String name, int durationSeconds) {
    return fresh(tables, name, durationSeconds);
  }

  public TableInfo getView(String name, int durationSeconds) {
    return fresh(views, name, durationSeconds);
  }

  public ColumnInfo[] getColumns(String table, int durationSeconds) {
    return fresh(columns, table, durationSeconds);
  }

  public TableInfo[] getTables(int durationSeconds) {
    return all(tables, durationSeconds);
  }

  public TableInfo[] getViews(int durationSeconds) {
    return all(views, durationSeconds);
  }

  /** Drops every entry older than the duration. */
  public void expire(int durationSeconds) {
    expire(tables, durationSeconds);
    expire(views, durationSeconds);
    expire(columns, durationSeconds);
  }

  private static <T> T fresh(Hashtable<String, Stamped<T>> entries, String key, int durationSeconds) {
    if (key == null) {
      return null;
    }
    Stamped<T> entry = entries.get(key);
    if (entry == null) {
      return null;
    }
    if (!entry.isFresh(durationSeconds)) {
      entries.remove(key);
      return null;
    }
    return entry.value;
  }

  /** All fresh entries, or null when there are none (the caller then asks the source). */
  private static TableInfo[] all(Hashtable<String, Stamped<TableInfo>> entries, int durationSeconds) {
    expire(entries, durationSeconds);
    List<TableInfo> result = new ArrayList<TableInfo>();
    for (Stamped<TableInfo> entry : entries.values()) {
      result.add(entry.value);
    }
    return result.isEmpty() ? null : result.toArray(new TableInfo[result.size()]);
  }

  private static <T> void expire(Hashtable<String, Stamped<T>> entries, int durationSeconds) {
    synchronized (entries) {
      for (String key : new ArrayList<String>(entries.keySet())) {
        if (!entries.get(key).isFresh(durationSeconds)) {
          entries.remove(key);
        }
      }
    }
  }
}
