/*
 * Holds an optional from-date and to-date in yyyy-MM-dd form and writes each set date as its own
 * XML element under the tag given to the constructor. parseRange reads a "from:to" string, and
 * toString produces the same form, so either side may be empty. For example, ":" sets neither
 * date, and toString of an empty range gives ":".
 */
package SelneNor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DateRange extends EnumBase {

	public static final String DATE_PATTERN = "yyyy-MM-dd";
	
	/**
	 * A single formatter is shared by all instances and is used for both parsing and formatting.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

	public Date fromDate = null;
	public Date toDate = null;

	private String fromTag;
	private String toTag;

	
	public DateRange(String name,String fromTag,String toTag){
		super(name);
		this.fromTag = fromTag;
		this.toTag = toTag;
	}
	
	public void setFromDate(Date newDate){
		this.fromDate = newDate;
	}
	
	public void setFromDateText(String newDate) throws ParseException {
		setFromDate(dateFormat.parse(newDate));
	}
	
	public Date getFromDate(){
		return fromDate;
	}
	
	/**
	 * Returns an empty string when no from-date is set, which lets toString leave that side of the
	 * colon blank.
	 */
	public String getFromDateText(){
		String fromDateStr = "";
		if(fromDate!=null)
			fromDateStr = dateFormat.format(fromDate);
		return fromDateStr;
	}
	
	public void setToDate(Date newDate){
		this.toDate = newDate;
	}
	
	public void setToDateText(String newDate) throws ParseException {
		setToDate(dateFormat.parse(newDate));
	}
	
	public Date getToDate(){
		return toDate;
	}
	
	public String getToDateText(){
		String toDateStr = "";
		if(toDate!=null)
			toDateStr = dateFormat.format(toDate);
		return toDateStr;
	}
	
	@Override
	protected void writeXml(StringBuffer xml){
		// Each element is written only when its date is set, so an unset date produces no tag at
		// all.
		if(fromDate!=null)
			new EnumBase(fromTag,getFromDateText()).appendXml(xml);
		if(toDate!=null)
			new EnumBase(toTag,getToDateText()).appendXml(xml);
	}

	@Override
	public boolean hasDate(){
		return getFromDate()!=null || getToDate()!=null;
	}

	public void parseRange(String dateRange) throws QbException3{
		
		if(dateRange==null)
			throw ErrorFactory2.formatException("500","{0} parsing error. The value cannot be null.",new Object[]{"DateRange"});
		
		// The -1 limit keeps trailing empty parts, so "x:" splits into two parts. A string with no
		// colon gives one part and "a:b:c" gives three, and both are rejected below.
		String[] sa = dateRange.split(":",-1);
		
		if(sa.length!=2)
			throw ErrorFactory2.formatException("500",
							"{0} parsing error. The value [{1}] is not a valid date range.",new Object[]{"DateRange",dateRange});
		
		// An empty side leaves the existing date unchanged instead of clearing it to null.
		if(!StringUtils2.isNullOrEmpty(sa[0]))
		try {
			setFromDateText(sa[0]);
		} catch (ParseException pe) {
			throw new WrappedOAuthException(pe);
		}
	
		if(!StringUtils2.isNullOrEmpty(sa[1]))
		try {
			setToDateText(sa[1]);
		} catch (ParseException pe) {
			throw new WrappedOAuthException(pe);
		}

	}
	
	@Override
	public String toString(){
		return getFromDateText()+":"+getToDateText();
	}
}
