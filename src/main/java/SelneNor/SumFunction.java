package SelneNor;

/**
 * SUM where the source does not resolve functions: the sum of the given values that are not null;
 * null where there are none.
 */
class SumFunction extends SqlFunction {

  public SumFunction() {
    super("SUM", 8);
  }

  @Override
  public Object evaluate3(Object[] values) throws Exception {
    double sum = 0;
    boolean any = false;
    for (int i = 0; values != null && i < values.length; i++) {
      if (values[i] != null) {
        sum += sharedParser.toDouble(values[i], 0.0);
        any = true;
      }
    }
    return any ? Double.valueOf(sum) : null;
  }

  @Override
  public boolean isAggregate() {
    return false;
  }
}
