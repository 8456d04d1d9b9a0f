/*
 * RIGHT(text, count) returns the last count characters of text. A null text gives null, and a
 * negative count is an error.
 */
package SelneNor;

@SuppressWarnings("rawtypes")
public class RightFunction extends AbstractFunction {
  public RightFunction() {
    super("RIGHT", 12, 2, 2);
  }

  @Override
  public Object evaluate3(Object[] args) throws Exception {
    checkParams(args);
    if (args[0] == null) {
      return null;
    }
    String str = sharedParser.asString(args[0], null);
    int i = -1;
    int count = sharedParser.asInt(args[1], 0);
    if (count < 0)
      throw ErrorFactory2.create("Function", ErrorFactory2.localize("You must provide a positive number for the characters to count."),
          new Object[0]);
    // A count above the length clamps to 0: "hi" with 5 gives max(0, 2 - 5) = 0, so the whole
    // "hi", while "hello" with 3 gives "llo".
    return str.substring(Math.max(0, str.length() - count), str.length());
  }
}
