package SelneNor;

/**
 * COUNT where the source does not resolve functions: the number of the given values that are not null.
 */
class CountFunction extends SqlFunction {

  public CountFunction() {
    super("COUNT", 4);
  }

  @Override
  public Object evaluate3(Object[] values) throws Exception {
    int count = 0;
    for (int i = 0; values != null && i < values.length; i++) {
      if (values[i] != null)
        count++;
    }
    return Integer.valueOf(count);
  }

  @Override
  public boolean isAggregate() {
    return false;
  }
}
