/*
 * Wraps one int, given directly or parsed from decimal text by Integer.parseInt, which throws
 * NumberFormatException on null, empty or non-numeric input.
 */
package SelneNor;

public class ParsedInt
{

  int value;

  public ParsedInt(int i)
  {
    this.value = i;
  }

  public ParsedInt(String getParam)
    throws NumberFormatException
  {
    this.value = parseValue(getParam);
  }

  public int getValue()
  {
    return this.value;
  }

  public static int parseValue(String getParam)
    throws NumberFormatException
  {
    return Integer.parseInt(getParam);
  }
}
