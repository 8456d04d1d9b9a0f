/*
 * Attribute formatter that XML-encodes a value through StringUtils2.xmlEncode with its flag set to
 * true. It returns "" for null or empty input. getName returns its XML help block.
 */
package SelneNor;

public class XmlEncodeFunction extends AttributeFormatter2 implements XmlRequestResolver {
   @Override
   public String getName() {
      return "<rsb:info title='[rss:attr | xmlencode()]' desc='Converts the attribute value to a XML encoded string.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='The result of XML encoding.'/></rsb:info>";
   }

   @Override
   public String format(String value, String[] param) throws QbException3 {
      return StringUtils2.isNullOrEmpty(value)?"":StringUtils2.xmlEncode(value, true);
   }
}
