/*
 * Implements LEFT: it returns the first n characters of a string, where n is parsed from the
 * second argument. getName gives the info descriptor.
 */
package SelneNor;

public class LeftFunction extends BaseScalarFunction implements XmlRequestResolver {

  @Override
  public String getName() {
    return "<rsb:info title='LEFT ( character_expression , integer_expression )' desc='Returns the specified number of characters counting from the left of the specified string.'>"
      + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
      + "<input name='character_expression' desc='The character expression.' required='true' />"
      + "<input name='integer_expression' desc='The positive integer that specifies how many characters will be returned counting from the left of character_expression.' required='true' />"
      + "<output desc='The substring.'/>"
      + "</rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws QbException3 {
    // Must have 2 parameters
    if (args.length != 2) {
      throw ErrorFactory2.create("left", "Two parameters are required.", new Object[0]);
    }

    // The first parameter can be null.  In that case, return null
    if (args[0] == null) {
      // A null string returns null before the count is ever checked, so LEFT(null, "x") yields
      // null rather than an error.
      return null;
    }
    
    // Value is first parameter
    String s = args[0];
    
    // Parse out length integer
    int n = -1;
    // Any parse failure, such as non-numeric or null text, leaves n at -1. It is then reported by
    // the same check as a negative count. A count of 0 is allowed and yields "".
    try {
      n = Integer.parseInt(args[1]);
    }
    catch (Exception e) {}
    // The substring is clamped to the string length. ("abcdef","2") gives "ab", and ("abc","5")
    // gives "abc".
    if (n < 0) {
      throw ErrorFactory2.create("left", "The count value requires a positive number.", new Object[0]);
    }

    // Extract out the string
    return s.substring(0, Math.min(s.length(), n));
  }
  
}
