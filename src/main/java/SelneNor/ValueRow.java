package SelneNor;

/**
 * A class that represents a row of data, with indexed and keyed access to the columns in the row.
 * 
 */
public class ValueRow extends ColumnInfoList {

  public ValueRow(ColumnInfo[] columns) {
    super(columns);
  }

  public boolean hasValueAt(int index) throws QbException3 {
    // A null value and an empty value both count as no value.
    return !StringUtils2.isNullOrEmpty(getColumnAt(index).getValue());
  }

  public boolean hasValue(String fieldName) throws QbException3 {
    return !StringUtils2.isNullOrEmpty(getColumnByName(fieldName).getValue());
  }
}
