/*
 * Resolver that joins every value of an attribute into one string with an optional separator;
 * getName describes it in markup.
 */
package SelneNor;

/**
 * Implodes the values of an attribute into one string.
 */
public class ImplodeFunction implements XmlRequestResolver {

  @Override
  public String getName() {
    return "<rsb:info title='[rss:attr | " + StringUtils2.getShortClassName(this) + "([separator])]' desc='Implodes multiple values to a string separated by a separator.'>" +
        "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
        "<input name='separator' desc='The optional separator.' default=' ' />" +
        "<output desc='All the values of the attribute concatenated using the separator.'/>.'</rsb:info>";
  }

  /** 
   * Implodes a value array to a string using a separator.
   */
  @Override
  public String resolve(String[] values, String[] parameters) throws QbException3 {
    String separator = " ",
      result = "";

    // A null array is an error, while an empty array returns the empty string.
    if (values == null)
      throw new QbException3(StringUtils2.getShortClassName(this), "The attribute must exist for it to be exploded.");

    if (parameters != null && parameters.length > 0)
      separator = parameters[0];
    
    // The separator goes only between values, so {"a","b","c"} with separator "," gives "a,b,c",
    // and a single value comes back unchanged.
    for (int i = 0; i < values.length; i++) {
      
      if (i != 0)
        result += separator;
        
      result += values[i];
      
    }

    return result;
  }
}
