package SelneNor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Represents a date/time value.
 */
public class CalendarDate{
	private GregorianCalendar calendar = null;

	/**
	 * The format for DateTime values
	 */
	public static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	public static final String dateFormat = "yyyy-MM-dd";
	private static final String defaultDateTimeFormat = "yyyy-MM-dd HH:mm:ss";

	public CalendarDate(){
		super();
		calendar = new GregorianCalendar();
	}

	public CalendarDate(int y, int m, int d){
		calendar = new GregorianCalendar(y, m - 1, d);
	}

	public CalendarDate(int y, int m, int d, int h, int mi, int s){
		calendar = new GregorianCalendar(y, m - 1, d, h, mi, s);
	}

	public static CalendarDate parse(String v) throws QbException3{
		throw new QbException3("parse", "TODO: Doesn't implementation in Java version.");
	}

	public static CalendarDate parseWithFormat(String v, String format) throws Exception{
		if(format != null && format.length() > 0){
			try{
				GregorianCalendar day = null;
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				sdf.setLenient(false);

				Date d = sdf.parse(v);
				return new CalendarDate(d.getYear() + 1900, d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
			}catch(Exception e){
				throw new Exception("Error parsing Date value [" + v + "].");
			}
		}

		throw new Exception("Error parsing Date value with no format.");
	}

	public static CalendarDate now(){
		return new CalendarDate();
	}

	/**
	 * Formats in DateTime format (local time).
	 */
	public String formatDateTime(){
		return format2(dateTimeFormat);
	}

	/**
	 * Formats in Date format (local time).
	 */
	public String formatDate(){
		return format2(dateFormat);
	}

	public int getYear(){
		return calendar.get(1);
	}

	public int getMonth(){
		return calendar.get(GregorianCalendar.MONTH) + 1;
	}

	public int getDay(){
		return calendar.get(GregorianCalendar.DATE);
	}

	public int getHour(){
		return calendar.get(GregorianCalendar.HOUR_OF_DAY);
	}

	public int getMinute(){
		return calendar.get(GregorianCalendar.MINUTE);
	}

	public int getSecond(){
		return calendar.get(GregorianCalendar.SECOND);
	}

	public int getMillisecond(){
		return calendar.get(GregorianCalendar.MILLISECOND);
	}

	/**
	 * Formats using the specified format string (local time).
	 */
	public String format2(String format){
		if(format == null || format.length() <= 0) format=defaultDateTimeFormat;

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(calendar.getTime());
	}
}
