package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered columns of a table or result, with access by position and by name. Names are
 * compared without regard to case; a column is found by its name or its alias.
 */
public class ColumnInfoList {

  private final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();

  public ColumnInfoList() {
  }

  public ColumnInfoList(ColumnInfo[] columns) {
    if (columns != null)
      for (int i = 0; i < columns.length; i++)
        this.columns.add(columns[i]);
  }

  // ---------------------------------------------------------------- list

  public void add(ColumnInfo column) {
    columns.add(column);
  }

  public int size() {
    return columns.size();
  }

  public int getCount() {
    return columns.size();
  }

  public int getColumnCount() {
    return columns.size();
  }

  public boolean isEmpty() {
    return columns.isEmpty();
  }

  /** The columns, in order. */
  public List<ColumnInfo> getColumns() {
    return columns;
  }

  public ColumnInfo[] toArray() {
    return columns.toArray(new ColumnInfo[columns.size()]);
  }

  public ColumnInfo getColumn(int index) {
    return columns.get(index);
  }

  public ColumnInfo columnAt(int index) {
    return columns.get(index);
  }

  public ColumnInfo get(int index) {
    return columns.get(index);
  }

  public ColumnInfo getColumnAt(int index) {
    return columns.get(index);
  }

  // ---------------------------------------------------------------- by name

  private static boolean same(String a, String b) {
    return a != null && b != null && a.equalsIgnoreCase(b);
  }

  /**
   * The position of the column of a table (null: any table) with the given name or label,
   * -1 when there is none.
   */
  public int indexOf(String table, String column, String label) {
    for (int i = 0; i < columns.size(); i++) {
      ColumnInfo c = columns.get(i);
      if (table != null && !same(table, c.getTableName()) && !same(table, c.getTableAlias()))
        continue;
      if (same(column, c.getColumnName()) || same(column, c.getColumnAlias()) || (label != null && same(label, c.getLabel())))
        return i;
    }
    return -1;
  }

  public int indexOf(String column) {
    return indexOf(null, column, null);
  }

  /** The column named, or null. */
  public ColumnInfo getColumn(String name) {
    int i = indexOf(name);
    return i < 0 ? null : columns.get(i);
  }

  /** The column named; there being none is an error (QuickBooksUtil.getColumn: an unrecognized column). */
  public ColumnInfo findColumn(String name) {
    ColumnInfo c = getColumn(name);
    if (c == null)
      throw new IllegalArgumentException("No column " + name);
    return c;
  }

  /** The column of a table (null: any table) with the given name, or null. */
  public ColumnInfo findColumn(String table, String name) {
    int i = indexOf(table, name, null);
    return i < 0 ? null : columns.get(i);
  }

  /** Whether the column named may hold NULL (false when there is no such column). */
  public boolean isNullable(String name) {
    ColumnInfo c = getColumn(name);
    return c != null && c.isNullable();
  }

  /** The java.sql.Types type of the column named, -1 when there is no such column. */
  public int getDataType(String name) {
    ColumnInfo c = getColumn(name);
    return c == null ? -1 : c.getDataType();
  }

  public ColumnInfo getColumnByName(String name) {
    return getColumn(name);
  }

  public boolean contains(String name) {
    return indexOf(name) >= 0;
  }

  public boolean hasColumn(String name) {
    return indexOf(name) >= 0;
  }

  /** Whether a column of the given name belongs to the given table (or alias). */
  public boolean contains(String name, String table) {
    return indexOf(table, name, null) >= 0;
  }

  public boolean containsColumn(String name) {
    return indexOf(name) >= 0;
  }

  public boolean containsColumn(String table, String name) {
    return indexOf(table, name, null) >= 0;
  }

  /** An attribute of the column named; null when the column or attribute is absent. */
  public String getAttribute(String name, String attribute) {
    ColumnInfo c = getColumn(name);
    return c == null ? null : c.getAttribute(attribute);
  }

  public String getColumnAttribute(String name, String attribute) {
    return getAttribute(name, attribute);
  }

  public String getColumnProperty(String name, String attribute) {
    return getAttribute(name, attribute);
  }

  public boolean isReadOnly(String name) {
    ColumnInfo c = getColumn(name);
    return c != null && c.isReadOnly();
  }

  // ---------------------------------------------------------------- by position

  public String getColumnName(int index) {
    return columns.get(index).getColumnName();
  }

  public String getNameAt(int index) {
    return columns.get(index).getColumnName();
  }

  public String getColumnAlias(int index) {
    return columns.get(index).getColumnAlias();
  }

  public String getTableName(int index) {
    return columns.get(index).getTableName();
  }

  public String getCatalogName(int index) {
    return columns.get(index).getCatalogName();
  }

  public String getSchemaName(int index) {
    return columns.get(index).getSchemaName();
  }

  public int getDataType(int index) {
    return columns.get(index).getDataType();
  }

  public String getTypeName(int index) {
    return columns.get(index).getTypeName();
  }

  public int getOrdinal(int index) {
    return columns.get(index).getOrdinal();
  }

  public boolean isNullable(int index) {
    return columns.get(index).isNullable();
  }

  /** A column that must have a value: one that is not nullable. */
  public boolean isRequired(int index) {
    return !columns.get(index).isNullable();
  }

  public boolean isPrimaryKey(int index) {
    return columns.get(index).isPrimaryKey();
  }

  public boolean isPrimaryKeyAt(int index) {
    return columns.get(index).isPrimaryKey();
  }

  public boolean isDbGenerated(int index) {
    return columns.get(index).isDbGenerated();
  }

  public boolean isOwnedByDb(int index) {
    return columns.get(index).isOwnedByDb();
  }

  public String getAttribute(int index, String attribute) {
    return columns.get(index).getAttribute(attribute);
  }

  // ---------------------------------------------------------------- more

  /** Adds the columns of another list. */
  public void addAll(ColumnInfoList other) {
    if (other != null)
      for (int i = 0; i < other.size(); i++)
        columns.add(other.get(i));
  }

  /** The column of a table (null: any table) with the given name or alias, null when none. */
  public ColumnInfo find(String name, String table) {
    int i = indexOf(table, name, null);
    return i < 0 ? null : columns.get(i);
  }

  /** The values the columns hold (ColumnInfo.getValue), by column name; columns without a value are left out. */
  public java.util.Hashtable<String, String> getValue() {
    java.util.Hashtable<String, String> values = new java.util.Hashtable<String, String>();
    for (ColumnInfo c : columns)
      if (c.getColumnName() != null && c.getValue() != null)
        values.put(c.getColumnName(), c.getValue());
    return values;
  }
}
