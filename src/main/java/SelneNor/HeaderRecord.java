package SelneNor;

/**
 * The header of the rows a statement writes: the columns, in order.
 */
public class HeaderRecord {
  private final ColumnList columns;

  public HeaderRecord(ColumnList columns) {
    this.columns = columns;
  }

  public ColumnList getColumns() {
    return columns;
  }
}
