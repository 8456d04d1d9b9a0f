package SelneNor;

/**
 * The columns of a table with their keys resolved (BaseConnection.getColumnsWithKeys): which
 * columns form the primary key and which refer to a column of another table.
 */
public class KeyedColumnInfoList extends ColumnInfoList {
  public KeyedColumnInfoList(ColumnInfo[] columns) {
    super(columns);
  }

  public boolean isPrimaryKey(int index) {
    return getColumn(index).isPrimaryKey();
  }

  public boolean isForeignKey(int index) {
    return getColumn(index).isForeignKey();
  }
}
