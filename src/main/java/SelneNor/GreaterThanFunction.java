/*
 * Compares a numeric attribute value with a numeric parameter and returns one of two strings,
 * "true"/"false" by default or caller-supplied replacements. getName builds the XML metadata
 * describing these three inputs.
 */
package SelneNor;

public class GreaterThanFunction extends AttributeFormatter2 implements XmlRequestResolver
{
  @Override
  public String getName()
  {
    return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtils2.nameOf(this)).
            append("(value[, ifgreater][, ifnotgreater])]' desc='Returns true (or ifgreater) if the ")
            .append("attribute value is greater than the parameter value, false (or ifnotgreater) otherwise.'>").
            append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />").
            append("<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />").
            append("<input name='ifgreater'    desc='The optional value returned if the attribute value is greater than the parameter value.' default='true'  />").
            append("<input name='ifnotgreater' desc='The optional value returned if the attribute value is not greater than the parameter value.' default='false' />").
            append("<output desc='The string true/false or ifgreater/ifnotgreater as described.'/>").append("</rsb:info>")
            .toString();
  }

  @Override
  public String format(String value, String[] params) throws QbException3
  {
    // At least the comparison value is required; the two result strings are optional.
    if (params.length < 1)
    {
      throw new QbException3(StringUtils2.nameOf(this), "You must set one parameter.");
    }
    // Both sides are parsed with a fallback of 0, so text that cannot be parsed compares as 0
    // instead of failing.
    double dval = StringUtils2.parseDouble(value, 0D);
    double argval = StringUtils2.parseDouble(params[0],0D);
    // Missing optional entries default to the literal strings "true" and "false".
    String ifgreater = params != null && params.length > 1 ? params[1] : "true";
    String ifnotgreater = params != null && params.length > 2 ? params[2] : "false";
    // Strictly greater only: value "5" with params ["5", "yes", "no"] returns "no", while value
    // "6" returns "yes".
    return dval > argval ? ifgreater : ifnotgreater;
  }
}
