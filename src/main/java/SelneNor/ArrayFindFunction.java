/*
 * Implements a lookup formatter. getName returns an XML descriptor of its syntax, input and
 * output. resolve scans the attribute values for the first entry equal to the single search
 * parameter and returns that entry's 1-based position as text.
 */
package SelneNor;

public class ArrayFindFunction
        implements XmlRequestResolver
{

    @Override
    public String getName()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info title='[rss:attr | arrayfind(substring)]' desc='Returns the index at which the string is found in the attribute array. The index is 1 based.'>");
        sb.append("<ns prefix=String         name=http://www.formatters.example/formatters/string />");
        sb.append("<input name='searchstring' desc='The string to search for in the original value.' required='true' />");
        sb.append("<output desc='The index at which the string is found.  If the string is not found, -1 is returned.'/>");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    @Override
    public String resolve(String[] getNames, String[] dt) throws QbException3
    {
        // At least one parameter is required, and only dt[0] is used as the search string.
        if (dt.length < 1)
        {
            throw new QbException3(StringUtils2.getClassName(this), "You must set one parameter.");
        }
        for (int i = 0; i < getNames.length; ++i)
        {
            // Null entries are skipped and matching is exact and case-sensitive; for values {"a",
            // null, "b"} and search "b", the loop returns "3".
            if (getNames[i] == null || !getNames[i].equals(dt[0])) continue;

            return StringUtils2.intToString(i + 1);
        }
        return StringUtils2.intToString(-1);
    }
}
