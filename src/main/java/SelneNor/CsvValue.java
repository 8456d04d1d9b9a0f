package SelneNor;

/** 
 A name-value pair of Strings for ease of manipulation in parsing CSV files
 */
class CsvValue
{
    public String name;
    public String value;

    /** 
     Removes escape characters, "\", from the value
     * @return Value excluding escape sequences
     */
    public String unescape()
    {
        // An empty or null value yields null, not an empty string.
        if (StringUtils2.isEmpty(value))
            return null;

        StringBuffer ret = new StringBuffer(value.length());
        boolean escaped = false;
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                // A backslash escapes the next character; a doubled backslash gives one literal
                // backslash.
                case '\\':
                    if (escaped)
                    {
                        ret.append(c);
                        escaped = false;
                    }
                    else escaped = true;
                    break;
                // An unescaped double quote is always dropped, which strips the quotes that
                // escape() puts around the value.
                case '"':
                    if (escaped)
                    {
                        ret.append(c);
                        escaped = false;
                    }
                    break;
                // Only backslash-n becomes a newline; any other escaped letter keeps the letter
                // and loses the backslash.
                case 'n':
                    if (escaped)
                    {
                        ret.append('\n');
                        escaped = false;
                    }
                    else ret.append(c);
                    break;
                default:
                    if (escaped)
                    {
                        escaped = false;
                    }
                    ret.append(c);
                    break;
            }
        }
        return ret.toString();
    }

    /** 
     Quotes the value when it contains a comma, escaping its double quotes with "\"
     * @return The escaped value
     */
    public String escape()
    {
        String ret = StringUtils2.toText(value);
        // Quoting happens only when a comma is present, e.g. a,"b" becomes "a,\"b\""; a value
        // without a comma keeps any quotes as they are.
        if (ret.indexOf(',') > -1)
        {
            ret = ret.replace("\"", "\\\"");
            ret = '\"' + ret + '\"';
        }
        return ret;
    }
}
