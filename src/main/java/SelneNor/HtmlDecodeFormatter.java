/*
 * Formatter that returns the empty string when StringUtils2.I accepts the value, and otherwise
 * returns StringUtils2.W applied to it; getName returns the descriptor markup.
 */
package SelneNor;

/**
 * Converts the attribute value to an HTML-decoded string.
 */
public class HtmlDecodeFormatter extends AttributeFormatter2 implements XmlRequestResolver
{

  public HtmlDecodeFormatter()
  {
    // default constructor
  }
  
  @Override
  public String getName() 
  {
    return "<rsb:info title = '[rss:attr | htmldecode()]' desc='Converts the attribute value to an HTML-decoded string.'>"
        + "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />"
        + "<output desc='The result of HTML decoding.'/></rsb:info>";
  }
  
  @Override
  public String format(String value, String[] params) throws QbException3
  {
    if(StringUtils2.I(value))
      return "";

    String decoded = StringUtils2.W(value);
    return decoded;
  }
}
