package SelneNor;

/**
 *
 * <p>Title: CONCAT</p>
 *
 * <p>Description: String function to concatenate two or more string values</p>
 *
 */
public class ConcatFunction
    extends BaseScalarFunction implements XmlRequestResolver {
  /**
   * Returns the name and arguments of the operation as
   * an RSB string.
   *
   * @return the information string
   */
  @Override
  public String getName() {
    // Declares two required inputs plus any number of extra strings through the '*' input.
    return "<rsb:info title='CONCAT(string_value1, string_value2 [, string_valueN])' desc='Returns the string that is the concatenation of two or more string values.'>" +
        "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
        "<input name='string_value1' desc='The first string to be concatenated.' req=true/>" +
        "<input name='string_value2' desc='The second string to be concatenated.' req=true/>" +
        "<input name='*' desc='The optional additional strings to be concatenated.' />" +
        "<output desc='The concatenated string.' />" +
        "</rsb:info>";
  }

  /**
   * Evaluates a call to CONCAT.
   *
   * @param args the function arguments
   * @return the concatenated string
   */
  @Override
  public String evaluate(String[] args) throws
      QbException3 {
    // All arguments are joined in order with an empty separator, e.g. "ab", "c", "d" gives "abcd".
    return StringUtils2.join("", args);
  }
}
