/*
 * Presents in-memory rows as a RowSet: rows is a Vector of per-row Vectors read by position, and
 * columns is a Vector of ParamMap metadata entries. next must be called before getValue.
 * getColumns turns the metadata into cached ColumnDescriptors, and toRow builds the matching
 * metadata map from a descriptor.
 */
package SelneNor;

import java.util.Vector;

class ResultSetAdapter
  implements RowSet
{
  private Vector columns;
  private Vector rows;
  private int rowIndex;
  private ColumnDescriptor[] columnCache;

  public ResultSetAdapter(Vector columns, Vector rows)
    throws DatabaseException
  {
    this.columns = columns;
    this.rows = rows;

    // Starts before the first row so the first next() lands on row 0.
    this.rowIndex = -1;
  }

  @Override
  public boolean next()
  {
    // The index advances on every call, even past the end; a null rows Vector reads as empty.
    this.rowIndex += 1;

    return (this.rows != null) && (this.rowIndex < this.rows.size());
  }

  @Override
  public Object getValue(int index)
    throws DatabaseException
  {
    Object o = null;
    try {
      // Any failure here, such as calling before next() or an index out of range, becomes
      // DatabaseException code 20.
      o = ((Vector)this.rows.get(this.rowIndex)).get(index);
    } catch (Exception ex) {
      throw new DatabaseException(20, EncodingException.messageOf(ex));
    }

    return o;
  }

  @Override
  public TableReference getTable() throws DatabaseException
  {
    return null;
  }

  @Override
  public ColumnDescriptor[] getColumns() throws DatabaseException {
    // Built on the first call; later changes to the columns Vector are not reflected.
    if (this.columnCache != null)
    {
      return this.columnCache;
    }

    int columnCount = this.columns.size();
    this.columnCache = new ColumnDescriptor[columnCount];

    for (int i = 0; i < columnCount; i++) {
      ColumnDescriptor cd = new ColumnDescriptor();
      ParamMap row = (ParamMap)this.columns.get(i);
      try {
        cd.name = row.getValue("COLUMN_NAME");
        cd.type = StringUtils2.toByte(row.getValue("TDS_TYPE"), (byte) -25);
        cd.size = StringUtils2.toInt(row.getValue("COLUMN_SIZE"), 2000);
        // The size just read is the precision's fallback, e.g. 50 when COLUMN_SIZE is 50.
        cd.precision = StringUtils2.toInt(row.getValue("NUMERICPRECISION"), cd.size);
        cd.scale = StringUtils2.toInt(row.getValue("NUMERICSCALE"), 0);
        cd.nullable = StringUtils2.toBoolean(row.getValue("NULLABLE"), true);
        cd.readOnly = StringUtils2.toBoolean(row.getValue("ISREADONLY"), false);
        cd.isKey = StringUtils2.toBoolean(row.getValue("ISKEY"), false);
      }
      catch (QbException3 ex) {
        throw new DatabaseException(20, EncodingException.messageOf(ex));
      }

      this.columnCache[i] = cd;
    }

    return this.columnCache;
  }

  public static ParamMap toRow(ColumnDescriptor cd) throws DatabaseException
  {
    ParamMap row = new MemoryDataItem();
    try
    {
      row.setValue("COLUMN_NAME", cd.name);
      // Values are written as strings under the keys getColumns reads, e.g. nullable true becomes
      // "true".
      row.setValue("TDS_TYPE", cd.type + "");
      row.setValue("COLUMN_SIZE", cd.size + "");
      row.setValue("NUMERICPRECISION", cd.precision + "");
      row.setValue("NUMERICSCALE", cd.scale + "");
      row.setValue("NULLABLE", cd.nullable + "");
      row.setValue("ISREADONLY", cd.readOnly + "");
      row.setValue("ISKEY", cd.isKey + "");
    } catch (QbException3 ex) {
      throw new DatabaseException(20, EncodingException.messageOf(ex));
    }

    return row;
  }
}
