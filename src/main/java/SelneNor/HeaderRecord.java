package SelneNor;

/**
 * The header of the rows a statement writes: the columns, in order.
 */
public class HeaderRecord {
  private final ColumnInfoList columns;

  public HeaderRecord(ColumnInfoList columns) {
    this.columns = columns;
  }

  public ColumnInfoList getColumns() {
    return columns;
  }
}
