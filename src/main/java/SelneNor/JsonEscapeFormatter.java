/*
 * Formats an attribute value as a JSON-escaped string through StringUtils2.escapeJson, and
 * describes itself through the markup returned by getName.
 */
package SelneNor;

public class JsonEscapeFormatter extends AttributeFormatter2 implements XmlRequestResolver {


  @Override
  public String getName() {
    return "<rsb:info title='[rss:attr | jsonescape()]'" +
      " desc='Converts the attribute value to a JSON-escaped, single-line string.'>" +
      "<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
      "<output desc='A JSON-escaped version of the attribute value.'/>" +
      "</rsb:info>";
  }

  @Override
  public String format(String value, String[] args) throws QbException3 {
    // The argument array is ignored.
    return StringUtils2.escapeJson(value);
  }
}
