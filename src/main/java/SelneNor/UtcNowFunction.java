/*
 * Returns the current date as a Date after checking its arguments, under the name SYSUTCDATETIME.
 */
package SelneNor;

public class UtcNowFunction extends AbstractFunction {

  public UtcNowFunction() {
    super("SYSUTCDATETIME", 93, 0, 0);
  }

  @Override
  public Object evaluate3(Object[] args) throws Exception {
    checkParams(args);
    DateFormatter2 date = DateFormatter2.now();
    return date.toDate();
  }
}
