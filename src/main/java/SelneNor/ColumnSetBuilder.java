package SelneNor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Collects the selected root columns from the column groups and binds them to result columns for
 * each table. It publishes the leaf columns to the ColumnModel.
 */
public class ColumnSetBuilder implements QueryContext {
  private TreeMap<String, ColumnGroup> columnGroups;
  private List<Column> columns;

  // number of visible (user) columns
  private int visibleCount = 0;

  private List<Column> crosstabLeftColumns = new ArrayList<Column>();
  private List<Column> crosstabTopColumns = new ArrayList<Column>();
  private boolean iFlag = false;
  private ColumnModel iModel;

  private HashMap<Integer, List<TableReference>> groupsByIndex = new HashMap();
  private SqlClauseBuilder resultCache;
  private int firstRow;
  private int lastRow;
  private static Object placeholder = new Object();

  private boolean enabled = false;
  private CloneableList<ColumnBinding> orderBy;

  /**
   * iModel must already exist (applyFilter) before this runs. Leaf order is the user columns, then
   * the crosstab-left leaves, then the crosstab-top leaves.
   */
  private void publishColumns() {
    // Collect the leaf columns of the selected columns; for columns that have children, only
    // their leaf columns are needed.
    ArrayList finalColumns = new ArrayList();
    for (Column col : columns) {
      finalColumns.addAll(collectLeaves(col));
    }
    // put the columns in crosstab rows/columns at the end of the set
    ArrayList crosstabColumns = new ArrayList();
    Iterator iter1 = crosstabLeftColumns.iterator();
    // Only the first entry is used. It is the root inserted at index 0 by getColumns, and
    // collectLeaves reaches its children from it.
    if (iter1.hasNext()) {
      Column col = (Column) iter1.next();
      crosstabColumns.addAll(collectLeaves(col));
    }
    Iterator iter2 = crosstabTopColumns.iterator();
    if (iter2.hasNext()) {
      Column col = (Column) iter2.next();
      crosstabColumns.addAll(collectLeaves(col));
    }
    Iterator iter3 = crosstabColumns.iterator();
    while (iter3.hasNext()) {
      Key col = (Key) iter3.next();
      finalColumns.add(col);
    }
    iModel.setColumns(finalColumns);
  }

  /**
   * Returns leaves in depth-first order. A ParamColumn is kept whole even if it has children.
   */
  private List<Column> flattenColumns(List<Toggleable> columns) {
    List<Column> result = new ArrayList<Column>();
    Iterator iter = columns.iterator();
    while (iter.hasNext()) {
      Toggleable col = (Toggleable) iter.next();
      // Keep parameter columns and columns without children, recurse into the others.
      if (col instanceof ParamColumn) {
        result.add((Column) col);
      } else {
        List<Toggleable> children = col.getChildren();
        if (children == null || children.size() == 0) {
          result.add((Column) col);
        } else {
          result.addAll(flattenColumns(children));
        }
      }
    }
    return result;
  }

  /**
   * Binds children before this column. Returns the new columns only when this column is a "*" of
   * the given table, otherwise null. Throws when a required column finds no match.
   */
  private List<Key> bindColumn(boolean setTableAlias, boolean dataKeysOnly,
      Hashtable<String, ColumnInfo> dataKeysByName, ColumnInfo[] dataKeys, Column column,
      TableReference table, int offset, List<Column> columnList) throws Exception {
    List<Key> boundColumns = null;
    List<Toggleable> children = column.getChildren();
    if (children != null) {
      Iterator iter = children.iterator();
      while (iter.hasNext()) {
        Toggleable col = (Toggleable) iter.next();
        boundColumns = bindColumn(setTableAlias, dataKeysOnly, dataKeysByName, dataKeys, (Column)
            col, table, offset, columnList);
        // If this child was expanded (a star column), hand the new columns to the parent.
        if (boundColumns != null) {
          // need to add the new columns in order
          Iterator iter2 = boundColumns.iterator();
          while (iter2.hasNext()) {
            Key nc = (Key) iter2.next();
            column.expandChild(col, nc);
          }
          // Cleared so that a child's expansion is not returned as this column's own.
          boundColumns = null;
        }

      }
    }
    // then bind this column itself if it is a key column
    if ((column instanceof Key)) {
      Key col = (Key) column;
      // If this column's group does not match this table, skip it.
      if (!StringUtil2.equalsIgnoreCase(col.getGroup().getAlias(), table.getAliasName())) {
        // Columns of other tables stay unbound in this pass; fillResults calls this once per
        // table.
        return null;
      }

      boolean foundMatchingDataKey = false;
      // A "*" produces one copy per data key. With dataKeysOnly, only keys whose table alias
      // matches are copied.
      if (StringUtil2.equalsIgnoreCase(col.getColumnName(), "*")) {
        boundColumns = new ArrayList<Key>();
        foundMatchingDataKey = true;
        // add a new column for each column in the table
        for (int d = 0; d < dataKeys.length; d++) {
          ColumnInfo matchingDataKey = dataKeys[d];
          if (!dataKeysOnly || StringUtil2.equalsIgnoreCase(matchingDataKey.getTableAlias(), table.getAliasName())) {
            Key nc = col.copy(col.getLevel(), col.getEntry());
            boundColumns.add(nc);
            // Bound index = offset + data key index. For example, offset 3 and index 2 give 5.
            nc.bind(offset + matchingDataKey.getIndex(),
                withTableName(setTableAlias, matchingDataKey, table.getAliasName()));
          }
        }
      } else {
        // With dataKeysOnly the lookup key is "name::alias" in lower case, so column "Id" in group
        // "T1" looks up "id::t1". The map's keys must be lower case.
        String dataKeyName = dataKeysOnly ? (col.getColumnName() + "::" + col.getGroup().getAlias()) : col.getColumnName();
        dataKeyName = dataKeyName.toLowerCase();
        if (dataKeysByName.containsKey(dataKeyName)) {
          foundMatchingDataKey = true;
          ColumnInfo matchingDataKey = dataKeysByName.get(dataKeyName);
          col.bind(offset + matchingDataKey.getIndex(),
              withTableName(setTableAlias, matchingDataKey, table.getAliasName()));
        }
      }
      // if a required column did not match an input column, then throw an exception
      if (!foundMatchingDataKey && !col.isOptional()) {
        throw new Exception("Column '" + column.getName() + "' is not recognized");
      }
    }
    return boundColumns;
  }

  /**
   * Returns dataKey itself when setTableAlias is false. Otherwise returns a copy with the given
   * table name and an emptied InternalTableName.
   */
  private ColumnInfo withTableName(boolean setTableAlias, ColumnInfo dataKey,
      String tableName) {
    if (!setTableAlias) {
      return dataKey;
    }
    // If this column has an internal table name, clear it in the new column.
    Hashtable additionalProperties = null;
    String internalTableName = dataKey.getProperty("InternalTableName");
    if (internalTableName != null && internalTableName.length() > 0) {
      additionalProperties = dataKey.getProperties();
      additionalProperties.put("InternalTableName", "");
    }
    // Copy the column to set properties
    ColumnInfo copy = new ColumnInfo(dataKey, additionalProperties);
    return new ColumnInfo(copy.getIndex(), copy.getUniqueName(),
        copy.getFieldName(), tableName, copy);
  }

  /** The ORDER BY of a union, which sorts the union's combined rows. */
  public void setOrderBy(CloneableList<ColumnBinding> orderBy) {
    this.orderBy = orderBy;
  }

  public CloneableList<ColumnBinding> getOrderBy() {
    return orderBy;
  }

  @Override
  public void setSorted(boolean b) {
    enabled = b;
  }

  @Override
  public boolean hasMoreRows() {
    return enabled;
  }

  @Override
  public void mergeInto(TreeMap<String, ColumnGroup> columnGroups, boolean isCrosstab) {
    this.columnGroups = columnGroups;
    this.iFlag = isCrosstab;
  }

  @Override
  public void fillResults(boolean setTableAlias, boolean dataKeysOnly,
      List<TableReference> tables, Hashtable<String, ColumnInfo> dataKeysByName, ColumnInfo[] dataKeys,
      int offset) throws Exception {
    // allColumns is a snapshot to iterate over, because star expansion inserts into and removes
    // from columns during the loop.
    List<Column> allColumns = new ArrayList<Column>();
    allColumns.addAll(getColumns());
    for (TableReference table : tables) {
      allColumns.clear();
      allColumns.addAll(getColumns());
      int idx = 0;
      Iterator iter = allColumns.iterator();
      while (iter.hasNext()) {
        Column col = (Column) iter.next();
        List<Key> boundCols = bindColumn(setTableAlias, dataKeysOnly,
            dataKeysByName, dataKeys, col, table, offset, allColumns);

        // Replace the star column with the columns it expanded into
        if (boundCols != null && boundCols.size() > 0) {
          // idx follows the position in columns as it grows. A star at 2 that expands to 3 columns
          // fills 2..4, and idx ends at 2+2+1 = 5.
          columns.remove(idx); // remove star from select column list
          int ncpos = idx;
          Iterator iter2 = boundCols.iterator();
          while (iter2.hasNext()) {
            Key nc = (Key) iter2.next();
            columns.add(ncpos++, nc);
          }

          idx += boundCols.size() - 1;
          // The star counted as one visible column, so only n-1 are added.
          visibleCount += boundCols.size() - 1;
        }
        idx++;

      }
      // Crosstab roots are bound as well, with their children reached by recursion. Any expansion
      // they return is not spliced into columns.
      iter = crosstabLeftColumns.iterator();
      if (iter.hasNext()) {
        Column col = (Column) iter.next();
        bindColumn(setTableAlias, dataKeysOnly, dataKeysByName, dataKeys, col, table, offset,
            allColumns);
      }
      iter = crosstabTopColumns.iterator();
      if (iter.hasNext()) {
        Column col = (Column) iter.next();
        bindColumn(setTableAlias, dataKeysOnly, dataKeysByName, dataKeys, col, table, offset,
            allColumns);
      }
    }

    // add bound columns back to the set;
    publishColumns();
  }

  @Override
  public void applyFilter(List<TypedParameter> il, QueryPlan p) {
    iModel = new ColumnModel(il, p);
  }

  @Override
  public ColumnSource getSourceTable() {
    // Called for its side effect: the first call builds columns and publishes them to iModel.
    getColumns();
    return iModel;
  }

  /**
   * Recursively descends column and returns a list of all Key leaves.
   */
  private List<Key> collectLeaves(Column column) {
    ArrayList leafColumns = new ArrayList();
    List<Toggleable> children = column.getChildren();
    if (children != null) {
      Iterator iter = children.iterator();
      while (iter.hasNext()) {
        Toggleable child = (Toggleable) iter.next();
        leafColumns.addAll(collectLeaves((Column) child));
      }
    }

    if (column instanceof Key) {
      leafColumns.add((Key) column);
    }

    return leafColumns;
  }

  @Override
  public List<Column> getColumns() {
    // Built once and cached. Later calls return the same list, including changes made by
    // fillResults.
    if (columns != null) {
      return columns;
    }

    // this is a unique set of root columns
    HashMap table = new HashMap();
    // Collect all of the parents for all selected columns.
    Iterator iter = columnGroups.values().iterator();
    // Only the last crosstab-left root and the last crosstab-top root seen are kept.
    Column cp = null;
    Column rp = null;
    while (iter.hasNext()) {
      ColumnGroup cg = (ColumnGroup) iter.next();
      Iterator iter2 = cg.getColumns().iterator();
      while (iter2.hasNext()) {
        Column c = (Key) iter2.next();
        // select parent column for the current column
        Column p = c;
        while (p.getParent() != null) {
          p = p.getParent();
        }
        // Keep the crosstab row and column parents apart from the other columns
        if (p.isCrosstabLeft()) {
          cp = p;
        } else if (iFlag && p.isCrosstabTop()) {
          rp = p;
        } else if (!table.containsKey(p)) {
          table.put(p, placeholder);
        }
      }
    }

    if (cp != null) {
      crosstabLeftColumns = flattenColumns(cp.getChildren());
      // The root goes at index 0, ahead of its flattened leaves; later code reads only that first
      // entry.
      crosstabLeftColumns.add(0, cp);
    }
    if (rp != null) {
      crosstabTopColumns = flattenColumns(rp.getChildren());
      crosstabTopColumns.add(0, rp);
    }
    // Convert the set of keys to a list and sort by their position
    ArrayList rows = new ArrayList();
    Iterator iter3 = table.keySet().iterator();
    while (iter3.hasNext()) {
      Column c = (Column) iter3.next();
      rows.add(c);
    }
    // HashMap order is unspecified, so the roots are sorted by ascending position.
    Collections.sort(rows, new ColumnOrder());

    // number of visible (user) columns
    visibleCount = 0;
    Iterator iter4 = rows.iterator();
    while (iter4.hasNext()) {
      Column c = (Column) iter4.next();
      // Hidden, crosstab-top and internal roots are not counted as visible.
      if (!c.isHidden() && !c.isCrosstabTop() && !c.isInternal()) {
        visibleCount++;
      }
    }
    columns = rows;

    publishColumns();
    return rows;
  }

  /**
   * Returns the number of visible columns.
   */
  @Override
  public int getRowCount() {
    return visibleCount;
  }

  @Override
  public int getLimit() {
    return firstRow;
  }

  @Override
  public void setLimit(int l) {
    firstRow = l;
  }

  @Override
  public int getOffset() {
    return lastRow;
  }

  @Override
  public void setOffset(int o) {
    lastRow = o;
  }

  @Override
  public List<Column> getGroupColumns() {
    return crosstabLeftColumns;
  }

  @Override
  public List<Column> getSortColumns() {
    return crosstabTopColumns;
  }

  @Override
  public List<TableReference> getRows(int idx) {
    return groupsByIndex.get(idx);
  }

  @Override
  public void addRows(int i, List<TableReference> group) {
    if (groupsByIndex == null) {
      groupsByIndex = new HashMap<Integer, List<TableReference>>();
    }
    groupsByIndex.put(i, group);
  }

  @Override
  public void fetchRange(int offset, int capacity) throws Exception {
    // Built only on the first call, so the offset and capacity of later calls are ignored.
    // passesFilter, formatKey, getCellValues and buildSortKeys need this to have run.
    if (resultCache == null) {
      resultCache = new SqlClauseBuilder(
          groupsByIndex, getColumns(), offset, capacity, iModel);
    }
  }

  @Override
  public boolean passesFilter(TableReference table) {
    return resultCache.hasPartialWhere(table);
  }

  @Override
  public String formatKey(TableReference table) throws Exception {
    return resultCache.buildSql(table);
  }

  @Override
  public List<TypedParameter> getCellValues(TableReference dataRow) {
    return resultCache.getPseudoColumnValues(dataRow);
  }

  @Override
  public TreeMap<Key, Bucket> buildSortKeys(TableReference row, int groupIdx) throws Exception {
    return resultCache.getConditionsFor(row, groupIdx);
  }

  public class ColumnOrder implements Comparator<Column> {
    @Override
    public int compare(Column column1, Column column2) {
      return column1.getPosition()
          - column2.getPosition();
    }
  }
}
