/*
 * Holds year, month, day, hour and nanosecond parts, which the constructor sets once and only
 * getters expose. The constructor takes nanos second, between year and month.
 */
package SelneNor;

public class DateTimeValue  extends DataValue {
	private short year;
	private int nanos;
	private short month;
	private short day;
	private short hour;
	
	public DateTimeValue(short year, int nanos, short month, short day, short hour) {
		this.year = year;
		this.nanos = nanos;
		this.month = month;
		this.day = day;
		this.hour = hour;
	}
	
	public short getYear() {
		return year;
	}

	public int getNanos() {
		return nanos;
	}

	public short getDay() {
		return day;
	}

	public short getMonth() {
		return month;
	}

	public short getHour() {
		return hour;
	}
}
