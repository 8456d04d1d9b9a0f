/*
 * Formats a month number such as "3" as its English month name and describes itself through an
 * info markup string. Values that do not map to one of the twelve months come back unchanged.
 */
package SelneNor;

public class MonthNameFormatter extends AttributeFormatter2 implements XmlRequestResolver {

  @Override
  public String getName() {
    // Embeds the class name from StringUtils2.nameOf into the title attribute, so the markup
    // follows the runtime class.
    return new StringBuilder()
         .append("<rsb:info title='[rss:attr | ")
         .append(StringUtils2.nameOf(this))
         .append("()]' desc='Returns the name of the month for the numeric value specified by the attribute value.'>")
         .append("<ns prefix='Date'           name=http://www.scripting.example/formatters/date />")
         .append("<output desc='The name of the month.' />")
         .append("</rsb:info>")
         .toString();
  }

  @Override
  public String format(String value, String[] formattingArgs) throws QbException3 {
    String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    // Converts the value with toInt, passing 1 as the fallback, and then makes it zero-based. For
    // example, "3" becomes index 2, which is "March", while "13" becomes 12, which is out of
    // range, so "13" is returned. formattingArgs is not used.
    int intValue = StringUtils2.toInt(value,1);
    intValue--;
    if (intValue < 0 || intValue>=months.length) {
      return value;
    } else {
      return months[intValue];
    }
  }

}
