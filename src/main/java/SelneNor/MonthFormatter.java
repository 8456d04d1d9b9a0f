/*
 * Scalar MONTH function that checks it got exactly one argument and hands that date string to a
 * single month formatter, passing no extra arguments.
 */
package SelneNor;

public class MonthFormatter   extends BaseScalarFunction implements XmlRequestResolver{
   /**
    * Static, so every instance of this function shares one formatter.
    */
   private static final  MonthValueFormatter formatter = new  MonthValueFormatter();

   @Override
   public String getName() {
      return "<rsb:info title='MONTH(date)' desc='Returns the integer that represents the month of the specified date.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='date' desc='The datetime string.' req=true/><output desc='The integer that represents the month of the specified date.' xs:type='int'/></rsb:info>";
   }

   @Override
   public String evaluate(String[] args) throws QbException3 {
      // Zero or several arguments fail here before any formatting is tried.
      if (args.length != 1) {
         throw ErrorFactory2.create("MONTH", "You must set one parameter.", new Object[0]);
      } else {
         return formatter.format(args[0], new String[0]);
      }
   }
}
