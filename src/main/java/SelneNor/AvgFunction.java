package SelneNor;

/**
 * AVG where the source does not resolve functions: the average of the given values that are not
 * null; null where there are none.
 */
class AvgFunction extends SqlFunction {

  public AvgFunction() {
    super("AVG", 8);
  }

  @Override
  public Object evaluate3(Object[] values) throws Exception {
    double sum = 0;
    int count = 0;
    for (int i = 0; values != null && i < values.length; i++) {
      if (values[i] != null) {
        sum += sharedParser.toDouble(values[i], 0.0);
        count++;
      }
    }
    return count == 0 ? null : Double.valueOf(sum / count);
  }

  @Override
  public boolean isAggregate() {
    return false;
  }
}
