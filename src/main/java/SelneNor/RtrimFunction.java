package SelneNor;

/**
 * Removes blank spaces from the right end of a given character string.
 */
public class RtrimFunction extends AbstractFunction {

  public RtrimFunction() {
    super("RTRIM", 12, 1, 1);
  }

  @Override
  public Object evaluate3(Object[] args) throws Exception {

    checkParams(args);

    // The argument is converted to a string, with null as the fallback, before trimming.
    return StringUtils2.rtrim(sharedParser.asString(args[0], (String) null));
  }
}
