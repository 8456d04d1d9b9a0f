/*
 * An attribute formatter that URL-encodes a value through StringUtils2.urlEncode and describes
 * itself with an rsb:info block.
 */
package SelneNor;

/**
 * Formatter for Uri encoding the attribute value.
 */
public class UrlEncodeFormatter extends AttributeFormatter2 implements XmlRequestResolver {
    
    
    /**
     * The options argument is ignored, and the whole value is encoded as one string.
     */
    public String format(String value, String[] options) throws QbException3 {
        return StringUtils2.urlEncode(value);
    }
    
    
    public String getName() {
        return "<rsb:info title='[rss:attr | urlencode()]' desc='Converts the attribute value to a URL encoded string.'>"
                + "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />"
                + "<output desc='The result of URL encoding.'/>"
                + "</rsb:info>";
    }
    
}
