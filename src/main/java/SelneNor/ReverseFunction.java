/*
 * Reverses the text form of a single argument, passing a null argument through as null.
 */
package SelneNor;

public class ReverseFunction extends AbstractFunction
{
  public ReverseFunction()
  {
    super("REVERSE", 12, 1, 1);
  }

  @Override
  public Object evaluate3( Object[] params ) throws Exception
  {
    checkParams(params);
    // The argument is converted to a string with sharedParser and then reversed; for example,
    // "abc" becomes "cba".
    return params[0] == null ? null :
      new StringBuffer(sharedParser.convert(params[0], (String)null)).reverse().toString();
  }
}
