/*
 * Scalar function that builds a date-time string from five integer arguments, year through minute,
 * with seconds set to zero; getName returns the metadata for those inputs and the output.
 */
package SelneNor;

public class SmallDateTimeFromPartsFunction extends BaseScalarFunction implements XmlRequestResolver {
   @Override
   public String getName() {
      return "<rsb:info title='SMALLDATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute)' desc='Returns the datetime value for the specified date and time.'><ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string /><input name='year' desc='The integer expression specifying the year.' req='true'/><input name='month' desc='The integer expression specifying the month.' req='true'/><input name='day' desc='The integer expression specifying the day.' req='true'/><input name='hour' desc='The integer expression specifying the hour.' req='true'/><input name='minute' desc='The integer expression specifying the minute.' req='true'/><output desc='The datetime value for the specified date and time.' xs:type='datetime'/></rsb:info>";
   }

   @Override
   public String evaluate(String[] args) throws QbException3 {
      // Exactly five arguments are required, and the count is checked before any parsing.
      if(args.length != 5) {
         throw ErrorFactory2.create(StringUtils2.simpleName(this), "You must set five parameters.", new Object[0]);
      } else {
         int year;
         try {
            // Each part is parsed in order with Integer.parseInt, and the first one that fails,
            // whether non-numeric, blank or null, is reported with its own message; " 5" fails
            // because spaces are not trimmed.
            year = Integer.parseInt(args[0]);
         } catch (Exception e) {
            throw ErrorFactory2.create(StringUtils2.simpleName(this), "Year is not a valid value.", new Object[0]);
         }

         int month;
         try {
            month = Integer.parseInt(args[1]);
         } catch (Exception e) {
            throw ErrorFactory2.create(StringUtils2.simpleName(this), "Month is not a valid value.", new Object[0]);
         }

         int day;
         try {
            day = Integer.parseInt(args[2]);
         } catch (Exception e) {
            throw ErrorFactory2.create(StringUtils2.simpleName(this), "Day is not a valid value.", new Object[0]);
         }

         int hour;
         try {
            hour = Integer.parseInt(args[3]);
         } catch (Exception e) {
            throw ErrorFactory2.create(StringUtils2.simpleName(this), "Hour is not a valid value.", new Object[0]);
         }

         int minute;
         try {
            minute = Integer.parseInt(args[4]);
         } catch (Exception e) {
            throw ErrorFactory2.create(StringUtils2.simpleName(this), "Minutes is not a valid value.", new Object[0]);
         }

         // Only parsing is checked here: the parts go straight to DateFormatter2 with seconds
         // passed as 0, and the result is rendered as yyyy-MM-dd HH:mm:ss.
         return new DateFormatter2(year, month, day, hour, minute, 0).format("yyyy-MM-dd HH:mm:ss");
      }
   }
}
