package SelneNor;

/**
 * Returns the character that corresponds to a character code from 0 to 255.
 */
public class CharFunction2 extends AbstractFunction {

  public CharFunction2() {
    super("CHAR", 12, 1, 1);
  }

  @Override
  public Object evaluate3(Object[] args) throws Exception {

    checkParams(args);

    if (args[0] == null)
      return "\u0000";

    int index = sharedParser.asInt(args[0], -1);
    if (index < 0 || index > 255)
      return null;

    return "" + ((char) index);
  }
}
