package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The rows of the temporary tables (Table#TEMP) of a connection, kept by the table's id until a
 * batch INSERT takes them.
 */
public class TableHelper
{
  private final Hashtable<String, List<ParamMap>> tables = new Hashtable<String, List<ParamMap>>();

  /** Adds a row to a temporary table. */
  public synchronized void add(String id, ParamMap row)
  {
    List<ParamMap> rows = tables.get(id);
    if (rows == null)
    {
      rows = new ArrayList<ParamMap>();
      tables.put(id, rows);
    }
    rows.add(row);
  }

  /** The rows of a temporary table, in the order they were added; null when it has none. */
  public synchronized ParamMap[] getRows(String id)
  {
    List<ParamMap> rows = tables.get(id);
    return rows == null ? null : rows.toArray(new ParamMap[rows.size()]);
  }

  /** Whether rows are kept under the id. */
  public synchronized boolean has(String id)
  {
    List<ParamMap> rows = tables.get(id);
    return rows != null && !rows.isEmpty();
  }

  /** Drops a temporary table. */
  public synchronized void remove(String id)
  {
    tables.remove(id);
  }
}
