package SelneNor;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats numeric attribute values as US currency.
 */

public class CurrencyFormatter extends AttributeFormatter2 implements XmlRequestResolver {
    /**
     * Formatter name and description
     */
    @Override
    public String getName( ) {
        return "<rsb:info title='[rss:attr | currency([integer_count])]' desc='Returns the numeric value formatted as currency.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='count' desc='The optional number specifying how many places to the right of the decimal are displayed. The default is 2.' default='2'/><output desc='The original value, formatted as currency.'/></rsb:info>";
    }

    /**
     * Formats the input as US currency.
     * @param param Input string to the formatter. Typically, it is the column's value
     * @param args The right side of the attribute expression. It is an array for function with parameters
     * it will be null for field expressions
     * @return Formatted string.
     */
    @Override
    public String format(String param, String[] args) throws QbException3 {
        // Two decimal places unless the first argument says otherwise. args is null for field
        // expressions, so this default also covers that case.
        int count = 2;

        if (args != null && args.length > 0)
            count = StringUtils2.toInt(args[0], 2);

        // 0.0 is passed as the fallback for values that do not convert to a number.
        double d = StringUtils2.toDouble(param, 0.0);

        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);

        // A negative count keeps the US currency instance's own two fraction digits. Setting max
        // and min to the same count pads and rounds to exactly that many places: 1234.5 with count
        // 2 gives $1,234.50, and 1234.56 with count 0 gives $1,235.
        if (count >= 0) {
            format.setMaximumFractionDigits(count);
            format.setMinimumFractionDigits(count);
        }

        return format.format(d);
    }
}
