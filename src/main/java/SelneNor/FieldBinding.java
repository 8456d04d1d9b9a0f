package SelneNor;

/**
 * Binds a column of a statement to a field of a result: the column's values are read from the
 * field.
 */
public class FieldBinding extends ExpressionHolder {
  public FieldBinding(ColumnInfo field) {
    super(field.getLabel());
    this.sourceName = field.getColumnName();
    this.column = field;
  }

  public ColumnInfo getField() {
    return column;
  }
}
