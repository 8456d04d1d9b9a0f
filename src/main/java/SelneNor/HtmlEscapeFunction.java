package SelneNor;

/**
 * Provides formatting services.
 *
 */
public class HtmlEscapeFunction extends AttributeFormatter2 implements XmlRequestResolver
{
    /**
     * Returns the description of this formatter.
     *
     * @return The description of this formatter.
     */
    @Override
    public String getName()
    {
        // Returns an info markup block describing usage rather than a bare name; it declares one
        // optional input, escapespaces.
        StringBuffer xml = new StringBuffer();

        xml.append( "<rsb:info title = '[rss:attr | htmlencode([escapespaces])]' desc='Converts the attribute value to an HTML-encoded string.'>" );
        xml.append( "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />" );
        xml.append( "<input name='escapespaces' desc='The optional boolean value specifying whether or not to encode spaces in the value. The default value is false.'/>" );
        xml.append( "<output desc='The result of HTML encoding.'/>" );
        xml.append( "</rsb:info>" );

        return xml.toString();
    }

    /**
     * Returns the HTML-encoded attribute value.
     *
     * @param value The value of the attribute.
     * @param parameters The parameters; the first one tells whether spaces
     * are encoded.
     *
     * @return The result of the attribute formatter as a string.
     */
    @Override
    public String format( String value, String[] parameters )
        {
        // A null or empty value always gives "", whatever the parameters.
        if ( StringUtils2.isNullOrEmpty( value ) )
            {
            return "";
            }
        else if ( parameters != null && parameters.length > 0 )
            {
            // Only "true", in any case, turns on space encoding; any other text means false, and
            // parameters after the first are ignored.
            boolean escapeSpaces = parameters[ 0 ].toLowerCase().equals( "true" );
            return StringUtils2.htmlEncode( value, escapeSpaces );
            }
        else
            {
            return StringUtils2.htmlEncode( value, false );
            }
        }
}
