/*
 * Formatter returning part of the attribute value from a zero-based index, with an optional
 * length; getName returns the XML description of those parameters.
 */
package SelneNor;

public class SubstringFormatter extends AttributeFormatter2 implements XmlRequestResolver
{
    @Override
    public String getName()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info title='[rss:attr | substring(integer_index[, integer_length])]' desc='Returns a substring of the attribute value; starts at the index specified by the parameter.'>");
        sb.append("<ns prefix=String         name=http://www.rssbus.com/formatters/string />");
        sb.append("<input name='index' desc='The zero-based index at which the substring starts.' required='true' />");
        sb.append("<input name='length' desc='The optional length of characters from the start index. A substring to the end of the string is returned if length is not specified.'/>");
        sb.append("<output desc='The substring.'/>");
        sb.append("</rsb:info>");

        return sb.toString();
    }

    @Override
    public String format (String input, String[] params)
        throws QbException3
    {
        if (params.length < 1)
        {
            throw new QbException3 (StringUtils2.getClassName(this), "You must set one parameter.");
        }

        // An unparseable index falls back to 0, and an unparseable or missing length to -1,
        // meaning to the end.
        int index = StringUtils2.parseInt (params[0], 0);
        int length = params.length > 1 ? StringUtils2.parseInt (params[1], -1) : -1;

        // An index that is negative or at or past the end returns the input unchanged. Length is
        // clipped to the end: "hello" with 1,10 gives "ello"; with 1,2 gives "el".
        if (index >= 0 && input.length() > index)
        {
            if (length < 0)
            {
                input = input.substring (index);
            }
            else
            {
                input = input.substring (index, Math.min (input.length(), index + length));
            }
        }

        return input;
    }
}
