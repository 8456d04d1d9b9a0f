package SelneNor;

/**
 * Returns the quantity for the specified item index  or the items property value.
 */
public class ItemQuantityFormatter implements XmlRequestResolver
{
  /**
   * Evaluate the formatter, with reference to the passed parameters.                    
   * @param values An array of the value(s) of the XML column.
   * @param params An array of parameters(null if no parameters are specified).
   * @throws QbException3
   * @return the reformatted value.                                                         
   */
  @Override
  public String resolve(String[] values, String[] params) throws QbException3
  {
    // Exactly one non-null value and exactly one parameter are required.
    if(values.length > 1)
    {
      throw new QbException3(StringUtils2.getClassName(this), "This formatter accepts only single valued attributes.");
    }
    else if (values.length < 1 || values[0] == null)
    {
      throw new QbException3(StringUtils2.getClassName(this), "The attribute does not exist. This formatter cannot be called with non-existant attributes.");
    }
    else if (params.length != 1)
    {
      throw new QbException3(StringUtils2.getClassName(this), "Formatter accepts only one parameter");
      
    }

    // A non-numeric index throws NumberFormatException, not QbException3.
    int index = Integer.parseInt(params[0]);
    String[] items = StringUtils2.split(values[0], false,"+");    
    
    // The index is 1-based and must not exceed the number of items separated by +.
    if(items == null || items.length < index || index < 1)
    {
      throw new QbException3(StringUtils2.getClassName(this), "Index was outside the bounds of the items attribute.");
    }
    else
    {            
      // Each item must split on * into exactly two parts, and the first part is returned. E.g.
      // "2*a+5*b" with index 2 gives "5".
      String pairs[] = StringUtils2.split(items[index-1], false, "*");
      
      if (pairs.length != 2)
        throw new QbException3(StringUtils2.getClassName(this), "Format of item indexed is not valid.");
      
      // parseDouble also accepts forms such as 1e3 or NaN, and these are returned unchanged; a
      // non-number gives an empty string.
      if (isInteger(pairs[0]) || isNumber(pairs[0]))
      {
        return pairs[0];
      }
      else
      {
        return "";
      }
    }
  }
  
  public boolean isInteger(String s)
  {
    try
    {          
      int i = Integer.parseInt(s);
      return true;
     } 
    catch(Exception e) 
    {
      return false;
    }
  }
  
  public boolean isNumber(String s)
  {
    try
    {
      double i = Double.parseDouble(s);
      return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }

  /**
   * Provide the formatter's name(namespace-prefix), description, parameter/output metadata, and other info.
   * @return name, description, and metadata info formatted as XML
   */  
  @Override
  public String getName()
  {
    return "<rsb:info title='[rss:attr | getitemquantity(index)]' desc='Returns the quantity for the specified item index.'>" + 
      "<input name='index' desc='The index of the item whose quantity to retrieve.' required='true' />" + 
      "<output desc='The quantity of the item in the attribute.'/>" + 
      "</rsb:info>"; 
  }
}
