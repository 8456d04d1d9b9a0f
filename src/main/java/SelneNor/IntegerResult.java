package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a statement that changes data: the number of rows it changed, and the records
 * the source gave back for them (e.g. the ids of inserted rows), which can be read like rows.
 */
public class IntegerResult extends AbstractResultSet {
  private final int count;
  private final List<ParamMap> records;
  private int rowIndex = -1;

  public IntegerResult(int count) {
    this(new ArrayList<ParamMap>(), count);
  }

  /** A count kept with the result it came with (which is not read). */
  public IntegerResult(ResultCursor result, int count) {
    this(count);
  }

  public IntegerResult(List records, int count) {
    this.count = count;
    this.records = new ArrayList<ParamMap>();
    if (records != null)
      for (Object r : records)
        if (r instanceof ParamMap)
          this.records.add((ParamMap) r);
  }

  public IntegerResult(IntegerResult other) {
    this(other.records, other.count);
  }

  /** The number of rows the statement changed. */
  public int getCount() {
    return count;
  }

  @Override
  public int getUpdateCount() {
    return count;
  }

  @Override
  public int getRowCount() {
    return count;
  }

  /** The records the source gave back. */
  public List<ParamMap> getRecords() {
    return records;
  }

  @Override
  public boolean next() throws Exception {
    if (rowIndex + 1 >= records.size())
      return false;
    rowIndex++;
    return true;
  }

  @Override
  public boolean previous() throws Exception {
    if (rowIndex <= 0)
      return false;
    rowIndex--;
    return true;
  }

  @Override
  public boolean absolute(int row) throws Exception {
    if (row < -1 || row >= records.size())
      return false;
    rowIndex = row;
    return true;
  }

  @Override
  public int getRow() {
    return rowIndex;
  }

  /** The columns of the records: the names of the first. */
  @Override
  public ColumnInfo[] getColumns() throws Exception {
    if (records.isEmpty())
      return new ColumnInfo[0];
    String[] names = records.get(0).getNames();
    ColumnInfo[] columns = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++)
      columns[i] = new ColumnInfo(names[i], names[i]);
    return columns;
  }

  @Override
  protected Object convertValue(int column, int sqlType, int length) throws Exception {
    if (rowIndex < 0 || rowIndex >= records.size())
      throw new QbException3("IntegerResult", ErrorFactory2.getMessage("You must iterate through the result set and check for the next row before reading from it."));
    ParamMap record = records.get(rowIndex);
    String[] names = record.getNames();
    if (column < 0 || column >= names.length)
      throw new QbException3("IntegerResult", ErrorFactory2.getMessage("Index out of range: The index must be between 1 and {0}.", names.length));
    String raw = record.getValue(names[column]);
    if (sqlType == -1 || raw == null)
      return raw;
    return DbUtilities.convert(raw, sqlType, length);
  }

  @Override
  public AbstractResultSet copy() throws Exception {
    IntegerResult copy = new IntegerResult(this);
    copyTo(copy);
    copy.rowIndex = rowIndex;
    return copy;
  }
}
