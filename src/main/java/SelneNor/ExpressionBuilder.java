package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of a filter as a script receives it: what it is (a column, a value of some type, a
 * list, NULL), its text, the column it names and the values of a list
 * (QuickBooksUtil.populateColumnToken and its kin fill it in).
 */
public class ExpressionBuilder {
  private QuickBooksUtil.ExprType type = QuickBooksUtil.ExprType.UNKNOWN;
  private String text;
  private ColumnInfo column;
  private List<String> list = new ArrayList<String>();

  public QuickBooksUtil.ExprType getType() {
    return type;
  }

  public void setType(QuickBooksUtil.ExprType type) {
    this.type = type == null ? QuickBooksUtil.ExprType.UNKNOWN : type;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /** The column the expression names (COLUMN), null otherwise. */
  public ColumnInfo getColumn() {
    return column;
  }

  public void setColumn(ColumnInfo column) {
    this.column = column;
  }

  /** The values of a list (LIST). */
  public List<String> getList() {
    return list;
  }

  public void setList(List<String> values) {
    this.list = values == null ? new ArrayList<String>() : new ArrayList<String>(values);
    if (values != null)
      this.type = QuickBooksUtil.ExprType.LIST;
  }

  @Override
  public String toString() {
    return type == QuickBooksUtil.ExprType.LIST ? String.valueOf(list) : String.valueOf(text);
  }
}
