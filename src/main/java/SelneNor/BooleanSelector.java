/*
 * Formats an attribute value as one of two strings: the first argument when the value reads as
 * true and the second when it does not. The strings "true" and "false" stand in when those
 * arguments are absent, and getName returns the info markup that describes the formatter.
 */
package SelneNor;

public class BooleanSelector extends AttributeFormatter
  implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    return "<rsb:info title='[rss:attr | " + StringUtils2.getFormatterName(this) + "([iftrue][, iffalse])]'" + " desc='Checks the attribute value and returns true (or iftrue) if true and false (or iffalse) if false.'>" + "<ns prefix=" + "String         name=" + "http://www.vendor.example/formatters/string" + " />" + "<input name='iftrue' desc='The optional value returned if the attribute value is true.' default= 'true' />" + "<input name='iffalse' desc='The optional value returned if the attribute value is false.' default= 'false' />" + "<output desc='The string true/false or iftrue/iffalse as described.'/>" + "</rsb:info>";
  }

  @Override
  public String format(String value, String[] args)
    throws QbException3
  {
    String ival = "true";
    String ivalue = "false";

    if (args.length > 0) {
      ival = args[0];
    }

    if (args.length > 1) {
      ivalue = args[1];
    }
    try
    {
      // false is passed as toBoolean's fallback, and any Throwable is swallowed so the false-side
      // string comes back; e.g. args {"on"} gives "on" for true and "false" otherwise.
      return StringUtils2.toBoolean(value, false) ? ival : ivalue;
    }
    catch (Throwable ex) {
    }
    return ivalue;
  }
}
