/*
 * Formats a value left-justified. getName returns the markup describing the formatter and its
 * width and character parameters, and format pads the value on the right to the requested width.
 */
package SelneNor;

public class LeftJustifyFunction extends AttributeFormatter2 implements XmlRequestResolver
{
    @Override
    public String getName() { return "<rsb:info title='[rss:attr | " + StringUtils2.getFormatterName(this) + "(integer_width[, character])]' " +
            "desc='Returns the attribute value left-justified in a string of length specified by the first parameter. Padding is done using the fillchar specified by the second parameter.'>" +
            "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
            "<input name='width'     desc='The total width of the output string.' required='true'/>" +
            "<input name='character' desc='The optional character used for padding. The default is a space.' default=' ' />" +
            "<output desc='The string left justified with the required padding.  The original string is returned if the requested width is less than length of the attribute.'/>" +
            "</rsb:info>"; }

    @Override
    public String format (String value, String[] args) throws QbException3
    {
        if (args.length < 1)
        {
            throw new QbException3 (StringUtils2.getFormatterName(this), "You must set at least one parameter.");
        }
        // Padding defaults to a space; when a second argument is given, only its first character
        // is used.
        char fillChar = ' ';
        if (args.length > 1)
        {
            fillChar = args[1].charAt(0);
        }
        int width = StringUtils2.parseInt(args[0], 0);

        // For example, value ab with width 5 and character * gives ab***. A width at or below the
        // value's length, including the 0 default passed to parseInt, returns the value as is.
        if (value.length() < width)
        {
            int difference = width - value.length();

            String filler = "";
            for (int i = 0; i < difference; i++)
            {
                filler = filler +  fillChar;
            }
            return (value + filler);
        }
        else
        {
            // no padding needed, as the original string is already at or beyond the requested width.
            return value;
        }
    }
}
