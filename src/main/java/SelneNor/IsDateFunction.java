/*
 * Reports whether a string parses as a date, time or datetime value, returning "1" or "0" as text.
 * It takes one or two parameters: the value, and optionally a format. An empty format uses the
 * one-argument parse.
 */
package SelneNor;

public class IsDateFunction extends BaseScalarFunction  implements XmlRequestResolver {


  @Override
  public String getName() {
    return
      "<rsb:info title='ISDATE(date, [date_format])'" +
      " desc='Returns 1 if the value is a valid date, time, or datetime value; otherwise, 0.'>" +

      "<ns prefix=SqlDate         name=http://www.formatters.example/formatters/string />" +

      "<input name='date' desc='The datetime string.' req='true'/>" +
      "<input name='date_format' desc='The optional datetime format.' />" +
      "<output desc='Returns 1 if the value is a valid date. Otherwise, 0.' xs:type='int'/>" +
      "</rsb:info>";
  }

  @Override
  public String evaluate(String[] parms) throws QbException3 {
    // Fewer than one or more than two parameters is an error, so only 1 or 2 are accepted.
    if (parms.length < 1) throw ErrorFactory2.create(StringUtils2.getClassName(this), "At least one parameter is required.", new Object[0]);
    if (parms.length > 2) throw ErrorFactory2.create(StringUtils2.getClassName(this), "You must set two parameters.", new Object[0]);

    String date = parms[0];
    String fmt = "";
    if (parms.length > 1) fmt = parms[1];

    // A null or empty value returns "0" without attempting a parse.
    if (date == null || date.length()<=0) return "0";

    String res = "0";
    // Any exception from parsing leaves res at "0"; "1" is set only after the parse completes.
    try {
        if (fmt == null || fmt.length()<=0)    	
            DateFormatter2.parse(date);
        else      
            DateFormatter2.parse(date, fmt);

        res = "1";
    }catch (Exception ignored) {

    }
    return res;
  }
}
