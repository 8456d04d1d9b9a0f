package SelneNor;

/**
 * MAX where the source does not resolve functions: the greatest of the given values that are not null.
 */
class MaxFunction extends SqlFunction {

  private static final ComparisonEvaluator comparator = new ComparisonEvaluator();

  public MaxFunction() {
    super("MAX", -1);
  }

  @Override
  public Object evaluate3(Object[] values) throws Exception {
    Object max = null;
    for (int i = 0; values != null && i < values.length; i++) {
      if (values[i] != null && (max == null || comparator.compare(values[i], max, CompareOperator.BIGGER)))
        max = values[i];
    }
    return max;
  }

  @Override
  public boolean isAggregate() {
    return false;
  }
}
