package SelneNor;

/**
 * allows date_diffing of any attribute.
 * 
 *
 */
public class DateDiffFunction extends AttributeFormatter2 implements XmlRequestResolver {
    /**
     * Returns the XML information for the MetaData fetching.
     */
    @Override
    public String getName() {
        return "<rsb:info title='[rss:attr | "+StringUtils2.nameOf(this)+"([interval][, value][, inputformat])]' desc='Returns the difference (in units specified by the first parameter) between now and the date specified by the second parameter.'>" +
                "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
                "<input name='interval' desc='The optional interval you want the result in. Specify day, hour, minute, second, or millisecond.' default='Minute' values='Day,Hour,Minute,Second,Millisecond'/>" +    
                "<input name='value' desc='The optional string representation of the date to compare with attribute value. Default is now.'/>"    +  
                "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>"    +    
                "<output desc='The difference between the two dates.'/>"   +                                            	
                "</rsb:info>";
    }


    /**
     * Returns the difference between the attribute's date and the date given
     * by the second parameter (default now), in the unit given by the first
     * parameter: day, hour, minute, second or millisecond (default minute).
     * The third parameter is the optional input format.
     */
    @Override
    public String format(String dateStr, String[] parse) throws QbException3 {
        try {
            String interval = "Minute";
    			DateFormatter2 formatter = DateFormatter2.now();
    			String srcFormat = null;
        	
    			// date format clause to format the input
        	  	if (parse != null){
    				// parse[2] is read before parse[1] is parsed, so the comparison date uses the
    				// given input format.
    				if (parse.length > 0)
    					interval = StringUtils2.valueOrDefault(parse[0], interval);
    				if (parse.length > 2)
    					srcFormat = parse[2];
    				if (parse.length > 1){
    					formatter = DateFormatter2.parse(parse[1], srcFormat);
    				}
    			}        	  	
    			
    			// check interval param
    			interval = interval.toLowerCase();
    			int dateType = -1;
    			// Any other interval leaves -1, which is passed to diff as is.
    			if(interval.equals("day")) dateType = 0;
    			else if(interval.equals("hour")) dateType = 1;
    			else if(interval.equals("minute")) dateType = 2;
    			else if(interval.equals("second")) dateType = 3;
    			else if(interval.equals("millisecond")) dateType = 4;
            
			
            // The attribute date is parsed with the same input format, then compared with the
            // formatter date, which is now unless a second parameter was given.
            return StringUtils2.stringOf(StringUtils2.parseDate(dateStr, DateFormatter2.now(), srcFormat).diff(formatter, dateType));
            
        } catch (Exception err) {
            // Every failure, including parse errors, is rethrown as QbException3 named after this
            // formatter and carrying the original message.
            throw new QbException3(StringUtils2.nameOf(this), StringUtils2.messageOf(err));
        }
    }
}
