package SelneNor;

/**
 * Binds a column of a statement to a field of a result: the column's values are read from the
 * field.
 */
public class FieldBinding extends ExpressionHolder {
  private final ColumnInfo field;

  public FieldBinding(ColumnInfo field) {
    super(field.getLabel());
    this.sourceName = field.getColumnName();
    this.field = field;
  }

  public ColumnInfo getField() {
    return field;
  }
}
