/*
 * Attribute formatter that tests whether the attribute value contains the first parameter and
 * returns one of two caller-chosen strings; getName supplies its XML description.
 */
package SelneNor;

public class ContainsFormatter extends AttributeFormatter2 implements XmlRequestResolver
{
    /**
     * Returns the rsb:info XML block describing the inputs and output, rather than a short name.
     */
    @Override
    public String getName()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info title='[rss:attr | ").append(StringUtils2.getClassName(this)).append("(value[, ifcontains][, ifnotcontains])]' desc='Returns true (or ifcontains) if the attribute value contains the parameter value, false (or ifnotcontains) otherwise.'>");
        sb.append("<ns prefix=String         name=http://www.rssbus.com/formatters/string />");
        sb.append("<input name='value' desc='The string to find from the attribute value.' required='true' />");
        sb.append("<input name='ifcontains'    desc='The optional value returned if the attribute value contains the parameter value.' default='true'  />");
        sb.append("<input name='ifnotcontains' desc='The optional value returned if the attribute value does not contain the parameter value.' default='false' />");
        sb.append("<output desc='The string true/false or ifcontains/ifnotcontains as described.'/>");
        sb.append("</rsb:info>");

        return sb.toString();
    }

    /**
     * params[0] is the search text, params[1] the optional result when found, params[2] the
     * optional result when not found, and more are ignored. Example: input "abc" with {"b","yes"}
     * gives "yes", with {"z","yes"} gives "false".
     */
    @Override
    public String format (String input, String[] params)
        throws QbException3
    {
        String trueValue = "true";
        String falseValue = "false";

        if (params.length < 1)
        {
            throw new QbException3 (StringUtils2.getClassName(this), "You must set at least one parameter.");
        }

        if (params.length > 1)
        {
            trueValue = params[1];
        }

        if (params.length > 2)
        {
            falseValue = params[2];
        }

        // The match is case-sensitive, and an empty params[0] always counts as found because
        // indexOf of an empty string is 0.
        return input.indexOf (params[0]) >= 0 ? trueValue : falseValue;
    }
}
