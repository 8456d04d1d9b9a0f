/*
 * Attribute formatter that parses a date string and returns its weekday as a number from 0 for
 * Monday to 6 for Sunday. An optional input format comes from the first parameter. getName returns
 * the XML help block that describes it.
 */
package SelneNor;

public class DayOfWeekFunction extends AttributeFormatter2 implements XmlRequestResolver {
   @Override
   public String getName() {
      return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtils2.className(this)).append("([inputformat])]' desc='Returns the day of the week as an integer where Monday is 0 and Sunday is 6.'>").append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />").append("<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>").append("<output desc='The day of the week as an integer.' />").append("</rsb:info>").toString();
   }

   @Override
   public String format(String value, String[] param) throws QbException3 {
      try {
         String inputFormat = null;
         if(param != null && param.length > 0) {
            inputFormat = param[0];
         }

         // Shift so the week starts on Monday; Sunday wraps around to 6
         int day = StringUtils2.parseDate(value, DateFormatter2.getDefault(), inputFormat).getDayOfWeek() - 1;
         // Example: a Monday reported as 1 becomes 0, and a Sunday reported as 0 becomes -1 and is
         // mapped to 6.
         if(day < 0) {
            day = 6;
         }

         return StringUtils2.formatNumber(day);
      } catch (Exception e) {
         // Any parse or format failure is rethrown as a QbException3 tagged with this formatter's
         // class name.
         throw new QbException3(StringUtils2.className(this), StringUtils2.errorMessage(e));
      }
   }
}
