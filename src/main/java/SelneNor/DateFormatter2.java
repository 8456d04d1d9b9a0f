package SelneNor;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Represents a date/time value.
 */
public class DateFormatter2 implements Comparable<DateFormatter2>{
	private GregorianCalendar calendar = null;

	/**
	 * The format for DateTime values
	 */
	public static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	public static final String dateFormat = "yyyy-MM-dd";
	private static final String defaultDateTimeFormat = "yyyy-MM-dd HH:mm:ss";

	public DateFormatter2(){
		super();
		calendar = new GregorianCalendar();
	}

	public DateFormatter2(int y, int m, int d){
		calendar = new GregorianCalendar(y, m - 1, d);
	}

	public DateFormatter2(int y, int m, int d, int h, int mi, int s){
		calendar = new GregorianCalendar(y, m - 1, d, h, mi, s);
	}

	public static DateFormatter2 parse(String v) throws QbException3{
		return parse(v, false, false);
	}

	public static DateFormatter2 parseWithFormat(String v, String format) throws Exception{
		if(format != null && format.length() > 0){
			try{
				GregorianCalendar day = null;
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				sdf.setLenient(false);

				Date d = sdf.parse(v);
				return new DateFormatter2(d.getYear() + 1900, d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
			}catch(Exception e){
				throw new Exception("Error parsing Date value [" + v + "].");
			}
		}

		throw new Exception("Error parsing Date value with no format.");
	}

	public static DateFormatter2 now(){
		return new DateFormatter2();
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

	public DateFormatter2(int y, int m, int d, int h, int mi, int s, int ms){
		this(y, m, d, h, mi, s);
		calendar.set(GregorianCalendar.MILLISECOND, ms);
	}

	public DateFormatter2(Date date){
		calendar = new GregorianCalendar();
		calendar.setTime(date);
	}

	/** A date read from its text in any of the known formats. */
	public DateFormatter2(String text) throws QbException3{
		this(parse(text).getDate());
	}

	/** .NET ticks: 100-nanosecond intervals from 0001-01-01 00:00 UTC to the Unix epoch. */
	private static final long TICKS_AT_EPOCH = 621355968000000000L;

	/** The formats a date text is tried in, most specific first. */
	private static final String[] KNOWN_FORMATS = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss.SSSXXX", "yyyy-MM-dd HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss.SSS",
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd",
		"M/d/yyyy h:mm:ss a", "M/d/yyyy H:mm:ss", "M/d/yyyy h:mm a", "M/d/yyyy H:mm", "M/d/yyyy",
		"EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss", "d MMM yyyy", "MMMM d, yyyy", "MMM d, yyyy", "HH:mm:ss.SSS", "HH:mm:ss"
	};

	/** Reads a text the whole of which is in the (Java) pattern; null where it is not. */
	private static DateFormatter2 tryParse(String v, String javaPattern, boolean gmt, Locale locale){
		SimpleDateFormat sdf = new SimpleDateFormat(javaPattern, locale);
		sdf.setLenient(false);
		if(gmt) sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		ParsePosition pos = new ParsePosition(0);
		Date d = sdf.parse(v, pos);
		return (d == null || pos.getIndex() != v.length()) ? null : new DateFormatter2(d);
	}

	/**
	 * Reads a date text in any of the known formats (ISO 8601, "yyyy-MM-dd HH:mm:ss", US "M/d/yyyy", RFC 1123, ...);
	 * with gmt, a text without a zone is taken as UTC; with invariant, month and day names are read in English only,
	 * else in the default locale too.
	 */
	public static DateFormatter2 parse(String v, boolean gmt, boolean invariant) throws QbException3{
		String text = v == null ? "" : v.trim();
		if(text.endsWith("Z")) text = text.substring(0, text.length() - 1) + "+00:00";
		for(String f : KNOWN_FORMATS){
			DateFormatter2 d = tryParse(text, f, gmt, Locale.US);
			if(d == null && !invariant && !Locale.getDefault().equals(Locale.US)) d = tryParse(text, f, gmt, Locale.getDefault());
			if(d != null) return d;
		}
		throw new QbException3("parse", "Error parsing Date value [" + v + "].");
	}

	/** Reads a date text in a .NET-style format ("yyyy-MM-dd'T'HH:mm:sszzz"). */
	public static DateFormatter2 parse(String v, String format) throws QbException3{
		return parseWithFormat(v, format, false);
	}

	public static DateFormatter2 parseWithPattern(String v, String format) throws QbException3{
		return parse(v, format);
	}

	/** Reads a date text in a .NET-style format; with gmt, a text without a zone is taken as UTC. */
	public static DateFormatter2 parseWithFormat(String v, String format, boolean gmt) throws QbException3{
		if(format == null || format.length() == 0) return parse(v, gmt, false);
		if("file".equalsIgnoreCase(format)){
			try{
				return fromFileTime(Long.parseLong(v.trim()));
			}catch(RuntimeException e){
				throw new QbException3("parse", "Error parsing Date value [" + v + "] as a file time.");
			}
		}
		boolean universal = gmt || "u".equals(format) || "r".equalsIgnoreCase(format);
		DateFormatter2 d = v == null ? null : tryParse(v.trim(), toJavaPattern(format), universal, Locale.US);
		if(d == null) throw new QbException3("parse", "Error parsing Date value [" + v + "] with format [" + format + "].");
		return d;
	}

	/** Reads a date text in the short to full date-time and date styles of a locale, then in the known formats. */
	public static DateFormatter2 parseWithLocale(String v, boolean gmt, Locale locale) throws QbException3{
		String text = v == null ? "" : v.trim();
		Locale l = locale == null ? Locale.getDefault() : locale;
		for(int style = DateFormat.FULL; style <= DateFormat.SHORT; style++){
			DateFormat[] formats = { DateFormat.getDateTimeInstance(style, style, l), DateFormat.getDateInstance(style, l) };
			for(DateFormat df : formats){
				df.setLenient(false);
				if(gmt) df.setTimeZone(TimeZone.getTimeZone("UTC"));
				ParsePosition pos = new ParsePosition(0);
				Date d = df.parse(text, pos);
				if(d != null && pos.getIndex() == text.length()) return new DateFormatter2(d);
			}
		}
		return parse(text, gmt, false);
	}

	public static DateFormatter2 fromString(String v) throws QbException3{
		return parse(v);
	}

	/** The current date and time (the default where no date is given). */
	public static DateFormatter2 getDefault(){
		return now();
	}

	public static DateFormatter2 getInstance(){ return now(); }
	public static DateFormatter2 defaultFormatter(){ return now(); }

	/**
	 * A .NET date format as a SimpleDateFormat pattern: the standard formats d D f F g G m o r s t T u U y, and the
	 * custom specifiers (dddd, fff, tt, zzz, K, literals in quotes or after a backslash).
	 */
	static String toJavaPattern(String format){
		if(format.length() == 1){
			switch(format.charAt(0)){
			case 'd': return "M/d/yyyy";
			case 'D': return "EEEE, MMMM d, yyyy";
			case 'f': return "EEEE, MMMM d, yyyy h:mm a";
			case 'F': case 'U': return "EEEE, MMMM d, yyyy h:mm:ss a";
			case 'g': return "M/d/yyyy h:mm a";
			case 'G': return "M/d/yyyy h:mm:ss a";
			case 'm': case 'M': return "MMMM d";
			case 'o': case 'O': return "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
			case 'r': case 'R': return "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
			case 's': return "yyyy-MM-dd'T'HH:mm:ss";
			case 't': return "h:mm a";
			case 'T': return "h:mm:ss a";
			case 'u': return "yyyy-MM-dd HH:mm:ss'Z'";
			case 'y': case 'Y': return "MMMM yyyy";
			default: break;
			}
		}
		StringBuilder out = new StringBuilder();
		int i = 0;
		while(i < format.length()){
			char c = format.charAt(i);
			int run = 1;
			while(i + run < format.length() && format.charAt(i + run) == c) run++;
			if(c == '\'' || c == '"'){
				int end = format.indexOf(c, i + 1);
				if(end < 0) end = format.length();
				out.append(quote(format.substring(i + 1, end)));
				i = end + 1;
				continue;
			}
			if(c == '\\' && i + 1 < format.length()){
				out.append(quote(format.substring(i + 1, i + 2)));
				i += 2;
				continue;
			}
			String rep;
			switch(c){
			case 'd': rep = run == 3 ? "EEE" : run >= 4 ? "EEEE" : repeat('d', run); break;
			case 'f': case 'F': rep = repeat('S', Math.min(run, 3)); break;
			case 't': rep = "a"; break;
			case 'z': rep = run >= 3 ? "XXX" : "X"; break;
			case 'K': rep = "XXX"; break;
			case 'g': rep = "G"; break;
			case 'h': case 'H': case 'm': case 'M': case 's': case 'y': rep = repeat(c, run); break;
			default: rep = Character.isLetter(c) ? quote(repeat(c, run)) : repeat(c, run);
			}
			out.append(rep);
			i += run;
		}
		return out.toString();
	}

	private static String repeat(char c, int n){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < n; i++) sb.append(c);
		return sb.toString();
	}

	private static String quote(String literal){
		return literal.length() == 0 ? "" : "'" + literal.replace("'", "''") + "'";
	}

	/** Formats with a .NET-style format (local time); an empty format gives "yyyy-MM-dd HH:mm:ss". */
	public String format(String format){
		return format(format, false);
	}

	/** Formats with a .NET-style format, in UTC where utc is set. */
	public String format(String format, boolean utc){
		if("file".equalsIgnoreCase(format)) return Long.toString(toFileTime());
		String pattern = (format == null || format.length() == 0) ? defaultDateTimeFormat : toJavaPattern(format);
		boolean universal = utc || "u".equals(format) || "r".equalsIgnoreCase(format);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		if(universal) sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(calendar.getTime());
	}

	public String format(){
		return format(defaultDateTimeFormat);
	}

	public Date getDate(){
		return calendar.getTime();
	}

	public Date toDate(){ return getDate(); }

	public long toMillis(){
		return calendar.getTimeInMillis();
	}

	/** Windows file time: 100-nanosecond intervals from 1601-01-01 00:00 UTC to the Unix epoch. */
	private static final long FILE_TIME_AT_EPOCH = 116444736000000000L;

	/** The date of a Windows file time (100-nanosecond intervals since 1601-01-01 00:00 UTC). */
	public static DateFormatter2 fromFileTime(long fileTime){
		return new DateFormatter2(new Date(Math.floorDiv(fileTime - FILE_TIME_AT_EPOCH, 10000L)));
	}

	/** The date as a Windows file time, the format "file" of format and parse. */
	public long toFileTime(){
		return toMillis() * 10000L + FILE_TIME_AT_EPOCH;
	}

	public long getTicks(){
		return toMillis() * 10000L + TICKS_AT_EPOCH;
	}

	/** The date as "yyyy-MM-dd HH:mm:ss.SSS" (local time), which the (String) constructor reads back. */
	public String getText(){
		return format2("yyyy-MM-dd HH:mm:ss.SSS");
	}

	@Override
	public String toString(){
		return formatDateTime();
	}

	public void addYears(int n){ calendar.add(Calendar.YEAR, n); }
	public void addMonths(int n){ calendar.add(Calendar.MONTH, n); }
	public void addDays(int n){ calendar.add(Calendar.DATE, n); }
	public void addHours(int n){ calendar.add(Calendar.HOUR_OF_DAY, n); }
	public void addMinutes(int n){ calendar.add(Calendar.MINUTE, n); }
	public void addSeconds(int n){ calendar.add(Calendar.SECOND, n); }
	public void addMilliseconds(int n){ calendar.add(Calendar.MILLISECOND, n); }

	@Override
	public int compareTo(DateFormatter2 other){
		long a = toMillis(), b = other.toMillis();
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/** This local date and time written as the same instant's wall-clock time in GMT. */
	public java.sql.Timestamp toDateTime(){
		long millis = toMillis();
		return new java.sql.Timestamp(millis - TimeZone.getDefault().getOffset(millis));
	}

	/** Compares this date with other values by time. */
	public ObjectComparator getComparator(){
		return new ObjectComparator(this);
	}

	/** Less than 0 when this date is after the other, 0 when the same, greater than 0 when before. */
	public int compare(DateFormatter2 other){
		return other.compareTo(this);
	}

	@Override
	public boolean equals(Object o){
		return o instanceof DateFormatter2 && ((DateFormatter2) o).toMillis() == toMillis();
	}

	@Override
	public int hashCode(){
		return (int) (toMillis() ^ (toMillis() >>> 32));
	}

	/** The day of the week: 0 Sunday, 1 Monday ... 6 Saturday. */
	public int getDayOfWeek(){
		return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	public int getDayNumber(){ return getDayOfWeek(); }

	public int getDayOfYear(){
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public String getDayOfMonthText(){
		return Integer.toString(getDay());
	}

	/** The microseconds within the second. */
	public int getMicros(){
		return getMillisecond() * 1000;
	}

	/**
	 * This date less the other, in whole units: 0 days, 1 hours, 2 minutes, 3 seconds, 4 milliseconds.
	 */
	public long diff(DateFormatter2 other, int unit){
		long ms = toMillis() - other.toMillis();
		switch(unit){
		case 0: return ms / 86400000L;
		case 1: return ms / 3600000L;
		case 2: return ms / 60000L;
		case 3: return ms / 1000L;
		case 4: return ms;
		default: throw new IllegalArgumentException("Unknown interval; specify day, hour, minute, second or millisecond.");
		}
	}
}
