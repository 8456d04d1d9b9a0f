package SelneNor;

/**
 * Compares the attribute value with the first parameter value. Returns true (or notequals) if they are not equal and false (or equals) if they are.
 */
public class NotEqualsFormatter extends AttributeFormatter2 implements XmlRequestResolver
{
  /**
   * Format the passed value.
   * @param value The value.
   * @param parms The format-parameter value.
   * @return the formatted value.                                                         
   * @throws QbException3 Thrown when invalid parameters are used.                         
   */
  @Override
  public String format(String value, String[] parms) throws QbException3
  {
    // At least the comparison value is required.
    if (parms.length < 1)
    {
      throw new QbException3(StringUtils2.getClassName(this), "You must set at least one parameter.");
    }

  
    // The second and third parameters replace the results for not equal and equal; they default to
    // "true" and "false".
    String a = parms != null && parms.length > 1 ? parms[1] : "true";
    String b = parms != null && parms.length > 2 ? parms[2] : "false";
    
    // The comparison is exact and case-sensitive. E.g. notequals(x, yes, no) gives "no" for x and
    // "yes" for X.
    return value.equals(parms[0]) ? b : a;
  }

  /**
   * Provide the formatter's name(namespace-prefix), description, parameter/output metadata, and other info.
   * @return name, description, and metadata info formatted as XML
   */  
  @Override
  public String getName()
  {
    return "<rsb:info title='[rss:attr | notequals(value[, notequals][, equals])]' desc='Compares the attribute value with the first parameter value. Returns true (or notequals) if they are not equal and false (or equals) if they are.'>" + 
      "<ns prefix=String         name=http://www.vendor.example/formatters/string />" + 
      "<input name='value' desc='The string to compare with the attribute value.' required='true' />" + 
      "<input name='notequals'    desc='The optional value returned if the attribute value does not equal the value represented by the first parameter.' default= 'true' />" + 
      "<input name='equals' desc='The optional value returned if the attribute value equals the value represented by the first parameter.' default= 'false' />" + 
      "<output desc='The string true/false or equals/notequals as described.'/>" + 
    "</rsb:info>"; 
  }
}
