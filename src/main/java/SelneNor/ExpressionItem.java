package SelneNor;

/**
 * An item of an expression list: a name and the value it stands for.
 */
public class ExpressionItem {
  public final String name;
  public final Object value;

  public ExpressionItem(String name, Object value) {
    this.name = name;
    this.value = value;
  }
}
