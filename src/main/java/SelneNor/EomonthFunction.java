/*
 * Implements an end-of-month scalar function: it validates one or two string arguments, parses the
 * start date and an optional month offset, moves to the first day of the month after the target
 * month, steps back one day, and returns the result as yyyy-MM-dd.
 */
package SelneNor;

public class EomonthFunction extends BaseScalarFunction implements XmlRequestResolver {
  
  @Override
  public String getName() {
    // The descriptor text documents the function's signature: a required start date, an optional
    // month offset and a date output.
    return "<rsb:info title='EOMONTH(start_date [, integer_month_to_add ])' desc='Returns the last day of the month that contains the specified date with an optional offset.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='start_date' desc='The datetime expression specifying the date for which to return the last day of the month.' req=true /><input name='month_to_add' desc='The optional integer expression specifying the number of months to add to start_date.' /><output desc='The date of the last day of the month.' xs:type='date'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws QbException3 {
    if (args.length < 1) {
      throw ErrorFactory2.create(StringUtils2.nameOf(this), "At least one parameter is required.");
    } else if (args.length > 2) {
      throw ErrorFactory2.create(StringUtils2.nameOf(this), "You must set two parameters.");
    }
    String startValue = args[0];
    String addValue = "";
    if (args.length > 1)
      addValue = args[1];
    
    // A missing or empty offset leaves this at zero, so only the start date's own month is used.
    int toAdd = 0;    
    if (startValue != null && startValue.length() > 0) {

      DateFormatter2 date = null;      
      try {
        date = DateFormatter2.parse(startValue);
      }
      catch (Exception ex) {
        throw ErrorFactory2.create(StringUtils2.nameOf(this), "The value for start_date is not a valid date.");
      }
              
      try{
        if(addValue != null && addValue.length() > 0)
          toAdd = Integer.parseInt(addValue);
      }
      catch(Exception ex) {
        throw ErrorFactory2.create(StringUtils2.nameOf(this), "The value for month_to_add must be an integer.");          
      }

      // First day of the month after the target month, then one day back
      date.addMonths(toAdd + 1);
      // For 2023-05-15 with no offset, the date moves one month forward, this builds 2023-06-01,
      // and stepping back a day gives 2023-05-31; month lengths and leap years come out of the day
      // arithmetic, so no table of month ends is needed.
      DateFormatter2 st = new DateFormatter2(date.getYear(), date.getMonth(), 1);
      st.addDays(-1);
      
      return st.format("yyyy-MM-dd");
                  
    } else {
      throw ErrorFactory2.create(StringUtils2.nameOf(this), "The value for start_date is not a valid date.");
    }
  }

}
