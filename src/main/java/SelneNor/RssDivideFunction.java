/*
 * Formats a numeric attribute value by dividing it by a parameter, which defaults to 2, and
 * describes itself through getName.
 */
package SelneNor;

public class RssDivideFunction extends AttributeFormatter2 implements XmlRequestResolver
{
    public RssDivideFunction()
    {
    }

    @Override
    public String getName()
    {
        return (new StringBuilder()).
          append("<rsb:info title='[rss:attr | ").
          append(StringUtils2.formatterName(this)).
          append("([value])]' desc='Returns the result of dividing the numeric attribute value by the specified value of the parameter.'>").
          append("<ns prefix=Math             name=http://vendor.example/formatters/math />").
          append("<input name='value' desc='The optional numeric value to divide the numeric attribute value by. Default is 2.' default='2'/>").
          append("<output desc='The results of dividing the numeric attribute value with the specified parameter value.'/>").
          append("</rsb:info>").toString();
    }

    @Override
    public String format(String value, String params[])
      throws QbException3
    {
        // An unparsable value counts as 0, and an unparsable or missing divisor counts as 2. For
        // example, "9" with no params gives 9/2 = 4.5 before formatting. A divisor of "0" yields
        // the double Infinity or NaN, not an exception.
        double number = StringUtils2.parseDouble(value, 0.0D);
        double divisor = 2D;
        if(params != null && params.length > 0)
            divisor = StringUtils2.parseDouble(params[0], 2D);
        String result = StringUtils2.formatNumber(number / divisor);
        return result;
    }
}
