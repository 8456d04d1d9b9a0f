/*
 * Formatter that turns a numeric string into a US-locale decimal with a fixed number of fraction
 * digits, taken from the first argument or else 2.
 */
package SelneNor;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormatFunction extends AttributeFormatter2 implements XmlRequestResolver {
   @Override
   public String getName() {
      return "<rsb:info title='[rss:attr | decimal([integer_count])]' desc='Returns the numeric value formatted as a decimal number.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='count' desc='The optional number that indicates how many places to the right of the decimal are displayed. Default is 2.' default='2'/><output desc='The original value formated as decimal.'/></rsb:info>";
   }

   @Override
   public String format(String value, String[] args) throws QbException3 {
      int places = 2;
      if(args != null && args.length > 0) {
         // An unparseable first argument falls back to 2 places, and an unparseable value is
         // formatted as 0.
         places = StringUtils2.toInt(args[0], 2);
      }

      double number = StringUtils2.toDouble(value, 0.0D);
      NumberFormat formatter = NumberFormat.getInstance(Locale.US);
      if(places >= 0) {
         formatter.setMaximumFractionDigits(places);
         formatter.setMinimumFractionDigits(places);
         // Rounding goes through Double.toString with half-up mode (4), so "2.675" at 2 places
         // becomes 2.68 instead of following the binary value down; "1234.5" comes out as
         // "1,234.50".
         number = (new BigDecimal(Double.toString(number))).setScale(places, 4).doubleValue();
      }

      return formatter.format(number);
   }
}
