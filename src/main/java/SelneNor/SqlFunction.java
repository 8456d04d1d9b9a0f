/*
 * Single-argument function that always reports itself as an aggregate and whose evaluation always
 * returns null; the name-only constructor passes -1 as the type.
 */
package SelneNor;

@SuppressWarnings({ "rawtypes" })
public class SqlFunction extends AbstractFunction {
  protected SqlFunction(String name, int sqlType) {
    super(name, sqlType, 1, 1);
  }

  protected SqlFunction(String name) {
    super(name, -1, 1, 1);
  }

  @Override
  public Object evaluate3(Object[] args) throws Exception {
    return null;
  }

  @Override
  public boolean isAggregate() {
    return true;
  }
}
