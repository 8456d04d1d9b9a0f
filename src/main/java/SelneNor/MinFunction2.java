package SelneNor;

/**
 * MIN function; returns the first of the given values.
 */
class MinFunction2 extends SqlFunction {

  public MinFunction2() {
    super("MIN", -1);
  }

  @Override
  public Object evaluate3(Object[] value) throws Exception {
    // Null or empty input yields null; otherwise value[0] is returned without any comparison.
    if ( (value != null) && (value.length > 0)) {
      return value[0];
    }
    else {
      return null;
    }
  }

  @Override
  public boolean isAggregate() {
    return false;
  }

}
