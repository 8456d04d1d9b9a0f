/*
 * Formatter that URL-decodes the attribute value with StringUtils2.urlDecode and ignores any
 * arguments; getName returns the info markup that describes it.
 */
package SelneNor;

public class UrlDecodeFormatter extends AttributeFormatter2
  implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    return "<rsb:info title='[rss:attr | " + "urldecode" + "()]'" + " desc='Converts the attribute value to a URL decoded string.'>" + "<ns prefix=" + "HTML             name=" + "http://www.vendor.example/formatters/html" + " />" + "<output desc='The result of URL decoding.'/>" + "</rsb:info>";
  }

  @Override
  public String format(String value, String[] args)
    throws QbException3
  {
    return StringUtils2.urlDecode(value);
  }
}
