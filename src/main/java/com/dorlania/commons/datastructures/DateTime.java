/*
 * Extends Joda's MutableDateTime so that callers get a New York zone when none is given, and can
 * name a zone as a string that parseZone resolves, preferring the shared static zone objects.
 * TimeStamp conversion works at second precision, so milliseconds are set to zero going in and
 * dropped coming out. Serialization writes the instant as a long and then the zone ID, and read
 * consumes them in that same order. Objects stay mutable, so copy gives an independent instance
 * with the same instant and zone.
 */
package com.dorlania.commons.datastructures;

import com.dorlania.commons.dataset.TimeStamp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class DateTime extends MutableDateTime {

	// base time zones
	public static DateTimeZone TZ_GMT = DateTimeZone.forID("GMT");
	public static DateTimeZone TZ_NEW_YORK = DateTimeZone.forID("America/New_York");
	public static DateTimeZone TZ_LONDON = DateTimeZone.forID("Europe/London");
	public static DateTimeZone TZ_GERMANY = DateTimeZone.forID("Europe/Berlin");
	public static DateTimeZone TZ_EURONEXT = DateTimeZone.forID("Europe/Amsterdam");
	public static DateTimeZone TZ_TORONTO = DateTimeZone.forID("America/Toronto");
	public static DateTimeZone TZ_INDIA = DateTimeZone.forID("Asia/Kolkata");
	/**
	 * Evaluated once at class load, so a later change to the JVM default zone does not affect this
	 * value.
	 */
	public static DateTimeZone TZ_LOCAL = DateTimeZone.getDefault();


	// default contructors
	public DateTime() {
		super(TZ_NEW_YORK);
	}
	public DateTime(long millis) {
		super(millis, TZ_NEW_YORK);
	}
	public DateTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		super(year, month, day, hour, minute, second, millisecond, TZ_NEW_YORK);
	}

	// timezone support constructors
	public DateTime(String timezone) {
		super(parseZone(timezone));
	}
	public DateTime(int year, int month, int day, int hour, int minute, int second, int millisecond, String timezone) {
		super(year, month, day, hour, minute, second, millisecond, parseZone(timezone));
	}
	public DateTime(long millis, String timezone) {
		super(millis, parseZone(timezone));
	}


	// TimeStamp support constructors
	public DateTime(TimeStamp t) {
		// The TimeStamp fields are taken as wall-clock values in New York time, with milliseconds
		// fixed at 0.
		super(t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute(), t.getSecond(), 0, TZ_NEW_YORK);
	}
	public DateTime(TimeStamp t, String timezone) {
		super(t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute(), t.getSecond(), 0, parseZone(timezone));
	}

	public TimeStamp getTimeStamp() {
		// Milliseconds are dropped, so converting to a TimeStamp and back truncates to the whole
		// second.
		return new TimeStamp(getYear(), getMonth(), getDay(), getHour(), getMinute(), getSecond());
	}


	// Easy readability functions
	public int getMonth() {
		return getMonthOfYear();
	}
	public int getDay() {
		return getDayOfMonth();
	}
	public int getHour() {
		return getHourOfDay();
	}
	public int getMinute() {
		return getMinuteOfHour();
	}
	public int getSecond() {
		return getSecondOfMinute();
	}
	public int getMillisecond() {
		return getMillisOfSecond();
	}
	public int getHHMM() {
		// Packs the wall-clock time as a decimal number, e.g. 14:05 gives 14*100+5 = 1405.
		return getHour() * 100 + getMinute();
	}
	public String getTimeZone() {
		return getZone().getID();
	}
	public boolean isWeekend() {
		return getDayOfWeek() == DateTimeConstants.SATURDAY || getDayOfWeek() == DateTimeConstants.SUNDAY;
	}
	public boolean isWeekday() {
		return ! isWeekend();
	}
	public String format(String pattern) {
		return this.toString(pattern);
	}
	public String toString() {
		return this.toString("YYYY-MM-dd HH:mm:ss.SSS");
	}


	// copy with the same instant and zone
	public DateTime copy() {
		// The zone goes through its ID and parseZone, so a known ID maps back to the shared static
		// zone instance.
		return new DateTime(getMillis(), getTimeZone());
	}


	// utility functions
	public boolean isSameDay(DateTime inTime){
		// Each side's fields are read in its own zone, so the same instant in GMT and New York can
		// give false near midnight.
		return inTime.getYear() == getYear() &&
			inTime.getMonth() == getMonth() &&
			   inTime.getDay() == getDay();
	}

	public static DateTimeZone parseZone(String timezone) {
		// Null or empty names fall back to New York, and every name comparison ignores case.
		if(timezone == null || timezone.length() == 0 || timezone.equalsIgnoreCase("America/New_York"))
			return TZ_NEW_YORK;

		if(timezone.equalsIgnoreCase("GMT"))
			return TZ_GMT;

		if(timezone.equalsIgnoreCase("Europe/London"))
			return TZ_LONDON;

		if(timezone.equalsIgnoreCase("Europe/Amsterdam"))
			return TZ_EURONEXT;
		
		if(timezone.equalsIgnoreCase("Europe/Berlin"))
			return TZ_GERMANY;

		if(timezone.equalsIgnoreCase("America/Toronto"))
			return TZ_TORONTO;
		
		if(timezone.equalsIgnoreCase("Asia/Kolkata"))
			return TZ_INDIA;
		
		if(timezone.equalsIgnoreCase("local"))
			return TZ_LOCAL;

		// Any other ID goes to Joda's lookup, which throws for an ID it does not recognize.
		return DateTimeZone.forID(timezone);
	}

	// serialization
	public DateTime(InputStream inStream) throws IOException {
		// The implicit super() first sets the current time in the default zone, and read then
		// overwrites both the instant and the zone.
		this.read(new DataInputStream(inStream));
	}
	public void write(DataOutputStream dataStream) throws IOException {
		dataStream.writeLong(this.getMillis());
		// The zone is written with writeUTF after the long, and read relies on that order.
		dataStream.writeUTF(this.getTimeZone());
	}
	public void read(DataInputStream dataStream) throws IOException {
		long millis = dataStream.readLong();
		String timezone = dataStream.readUTF();

		this.setMillis(millis);
		this.setZone(parseZone(timezone));
	}


	// test code
	public static void main(String[] args) {
		DateTime d1 = new DateTime("GMT");

		System.out.println(d1);
	}




}
