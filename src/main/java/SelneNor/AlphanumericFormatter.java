/*
 * Formats an attribute value as one of two strings, depending on whether the value is made only of
 * letters and digits. getName returns an rsb:info descriptor of the formatter's usage. format lets
 * up to two arguments replace the default results "true" and "false".
 */
package SelneNor;

public class AlphanumericFormatter extends AttributeFormatter2 implements XmlRequestResolver {

    @Override
    public String getName() {
        return "<rsb:info title='[rss:attr | " + StringUtils2.getFormatterName(this) + "([ifalphanum][, ifnotalphanum]) ]' desc='Returns true (or ifalphanum) if all characters in the attribute value are alphanumeric and there is at least one character, false (or ifnotalphanum) otherwise.'>" +
               "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
               "<input name='ifalphanum' desc='The optional value returned if the attribute value contains only alphabetic or numeric characters.' default= 'true' />" +
               "<input name='ifnotalphanum' desc='The optional value returned if the attribute value contains nonalphabetic or nonnumeric characters.' default= 'false' />" +
               "<output desc='The string true/false or ifalphanum/ifnotalphanum as described.'/>" +
               "</rsb:info>";
    }

    @Override
    public String format( String value,String[] args) throws QbException3 {
        // The defaults stay in force when args is null or empty. A single argument replaces only
        // the true result, e.g. format("ab1", {"yes"}) gives "yes" while format("a b", {"yes"})
        // still gives "false".
        String ifalphanum = "true";
        String ifnotalphanum = "false";
        if(args != null
        && args.length > 0)
        {
            ifalphanum = args[0];
            if(args.length > 1)
            {
                ifnotalphanum = args[1];
            }
        }    
        // A null or empty value counts as not alphanumeric, so "" yields ifnotalphanum.
        if(StringUtils2.isNullOrEmpty(value))
        {
            return ifnotalphanum;
        }
        for(int i = 0; i < value.length(); i++)
        {
            // Character.isLetterOrDigit accepts Unicode letters and digits, not just ASCII, and
            // the first other character, such as a space, ends the scan.
            if(!Character.isLetterOrDigit((value.charAt(i))))
            {
                return ifnotalphanum;
            }
        }
        return ifalphanum;
    }  
}
