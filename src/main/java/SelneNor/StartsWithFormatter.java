package SelneNor;

/**
 * Tells whether the attribute value starts with a prefix: returns the second argument (default
 * "true") if it does, else the third (default "false").
 */
public class StartsWithFormatter extends AttributeFormatter2 implements XmlRequestResolver
{
    @Override
    public String getName()
    {
        return "<rsb:info title='[rss:attr | " + StringUtils2.getClassName(this) + "(prefix[, iftrue][, iffalse])]'" +
               " desc='Returns iftrue if the attribute value starts with the prefix, else iffalse.'>" +
               "<ns prefix='String'         name=http://www.formatters.example/formatters/string />" +
               "<input name='prefix' desc='The prefix to look for.' required='true'/>" +
               "<input name='iftrue' desc='The value returned when the attribute value starts with the prefix. Default is true.'/>" +
               "<input name='iffalse' desc='The value returned otherwise. Default is false.'/>" +
               "<output desc='iftrue or iffalse.'/>" +
               "</rsb:info>";
    }

    @Override
    public String format(String value, String[] args) throws QbException3
    {
        if (args == null || args.length < 1 || args[0] == null)
            throw new QbException3(StringUtils2.getClassName(this), "The prefix to look for must be given.");
        boolean starts = value != null && value.startsWith(args[0]);
        if (starts)
            return args.length > 1 ? args[1] : "true";
        return args.length > 2 ? args[2] : "false";
    }

    public String evaluate(String value, String[] args) throws QbException3
    {
        return format(value, args);
    }
}
