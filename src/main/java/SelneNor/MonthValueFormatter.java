package SelneNor;

/**
 * Returns the month, expressed as a value between 1 and 12, of the date represented by an attribute
 * value.
 */
public class MonthValueFormatter extends AttributeFormatter2 implements XmlRequestResolver
{
    @Override
    public String getName()
    {
        return "<rsb:info title='[rss:attr | " + StringUtils2.getClassName(this) + "([inputformat])]'" +
               " desc='Returns the month, expressed as a value between 1 and 12, of the date represented by the attribute value.'>" +
               "<ns prefix='Date'           name=http://www.formatters.example/formatters/date />" +
               "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" +
               "<output desc='The number of the month.'/>" +
               "</rsb:info>";
    }

    @Override
    public String format(String str, String[] formatParms) throws QbException3
    {
        try {
            String informat = (formatParms != null && formatParms.length > 0) ? formatParms[0] : null;
            return StringUtils2.formatNumber(StringUtils2.parseDate(str, DateFormatter2.getDefault(), informat).getMonth());
        }
        catch (Exception e) { throw new QbException3(StringUtils2.getClassName(this), StringUtils2.describe(e)); }
    }
}
