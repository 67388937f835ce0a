/*
 * Holds one date-time as a Joda MutableDateTime, plus a flag that marks the value as absent or
 * invalid. Most constructors parse "yyyymmdd"/"hhmmss" style strings or copy the fields of another
 * instance, then pass plain fields to init. init builds the date-time, clamps out-of-range fields
 * when Joda rejects them, and then adds an optional minute offset. Every getter returns 0 while
 * the flag is set, and every comparison returns false if either side is flagged. The add and
 * squash methods change the held date-time in place.
 */
package com.dorlania.commons.dataset;

import com.dorlania.commons.StringLib;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.MutableDateTime;

public class TimeStamp implements Serializable {

    public String getDebugId() {
        return debugId;
    }

    /**
     * Both strings must parse or the instance is flagged null. The offset is added after the
     * fields are built, so a date can roll over, e.g. 23:50 plus 15 minutes becomes 00:05 the next
     * day.
     */
    public TimeStamp(String yyyymmdd, String hhmmss, int offsetMinutes) {
        int[] ymd = null;
        int[] hms = null;
        try {
            ymd = parseYMD(yyyymmdd);
            hms = parseHMS(hhmmss);
        }
        catch (Exception e) {
            isNull = true;
            return;
        }
        init(ymd[0], ymd[1], ymd[2], hms[0], hms[1], hms[2], offsetMinutes);
    }

    public TimeStamp(String yyyymmdd, String hhmmss) {
        this(yyyymmdd, hhmmss, 0);
    }

    /**
     * Accepts a bare date or a date and time split at the first comma or space. For example,
     * "2008-07-09 14:30" gives 14:30:00, and "20080709" alone gives midnight.
     */
    public TimeStamp(String yyyymmdd) {
        if (yyyymmdd == null || yyyymmdd.length() == 0) {
            isNull = true;
            return;
        }
        String[] token = null;
        int[] ymd = null;
        int[] hms = null;
        // The separator must be at index 1 or later, so a string that starts with a comma or space
        // is parsed whole as a date.
        if (yyyymmdd.indexOf(',') > 0) {
            token = StringLib.extractTokens(yyyymmdd, ',');
        }
        else if (yyyymmdd.indexOf(' ') > 0) {
            token = StringLib.extractTokens(yyyymmdd, ' ');
        }
        try {
            if (token != null) {
                ymd = parseYMD(token[0]);
                // A single token, such as a trailing separator with nothing after it, leaves hms
                // null, and the time becomes midnight.
                hms = token.length > 1 ? parseHMS(token[1]) : null;
            }
            else {
                ymd = parseYMD(yyyymmdd);
            }
        }
        catch (Exception e) {
            isNull = true;
            return;
        }
        if (hms == null) {
            init(ymd[0], ymd[1], ymd[2], 0, 0, 0, 0);
        }
        else {
            init(ymd[0], ymd[1], ymd[2], hms[0], hms[1], hms[2], 0);
        }
    }

    /**
     * With isOffset set, hhmm is not a time but a count of minutes added to a copy of the source.
     * Otherwise the date is kept and the time is replaced: 1430 gives hh 14, mm 30, seconds 0.
     */
    public TimeStamp(TimeStamp timeStamp, int hhmm, boolean isOffset) {
        if (isOffset == true) {
            init(timeStamp.getYear(), timeStamp.getMonth(), timeStamp.getDay(),
                 timeStamp.getHour(), timeStamp.getMinute(), timeStamp.getSecond(), hhmm);
        }
        else {
            int hh = hhmm / 100;
            int mm = hhmm - hh * 100;
            init(timeStamp.getYear(), timeStamp.getMonth(), timeStamp.getDay(),
                 hh, mm, 0, 0);
        }

    }

    public TimeStamp(TimeStamp timeStamp, int offsetMinutes) {
        init(timeStamp.getYear(), timeStamp.getMonth(), timeStamp.getDay(),
             timeStamp.getHour(), timeStamp.getMinute(), timeStamp.getSecond(), offsetMinutes);
    }

    public TimeStamp(int year, int month, int day, int hour, int minute, int second) {
        init(year, month, day, hour, minute, second, 0);
    }


    /**
     * The current instant is shifted by the offset now in force between New York and the default
     * zone. The result holds New York wall-clock time in the default zone.
     */
    public TimeStamp() {
        dt = new MutableDateTime();
        int offsetMinutes = getTimeZoneOffset();
        dt.addMinutes(offsetMinutes);
        isNull = false;
    }

    /**
     * Uses the offsets in force now, so daylight saving counts. For example, a default zone of UTC
     * gives -300 minutes in winter and -240 in summer.
     */
    private int getTimeZoneOffset() {
        // Get the Java Default Time Zone
        TimeZone tz = TimeZone.getDefault();

        // Get a New York Time Zone
        TimeZone est = TimeZone.getTimeZone("America/New_York");

        // Find the current difference between them and convert from
        // Milliseconds to Minutes
        long now = System.currentTimeMillis();
        int offsetMillis = est.getOffset(now) - tz.getOffset(now);
        int offsetMinutes = offsetMillis / (1000 * 60);
        return offsetMinutes;
    }


    public static void main(String [] args) {
        TimeStamp t = new TimeStamp();
        System.out.println(t.getDate("yyyy-MM-dd hh:mm:ss"));
    }

    /**
     * Joda throws IllegalArgumentException for any field out of range. Each field is then clamped
     * and construction is tried once more. For example, 2008-02-31 fails, then checkDay clamps it
     * to 29 because 2008 is a leap year. A second failure leaves the instance flagged null.
     */
    private void init(int year, int month, int day, int hour, int minute, int second, int offsetMinutes) {
        try {
            dt = new MutableDateTime(year, month, day, hour, minute, second, 0);
        }
        catch (IllegalArgumentException e) {
            year = checkYear(year);
            month = checkMonth(month);
            // Month and year are clamped first because checkDay indexes the month tables with
            // them, and an unclamped month such as 13 would overflow the array.
            day = checkDay(day, month, year);
            hour = checkHour(hour);
            minute = checkMinute(minute);
            second = checkSecond(second);
            try {
                dt = new MutableDateTime(year, month, day, hour, minute, second, 0);
            }
            catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                isNull = true;
                return;
            }
        }
        if (offsetMinutes != 0) {
            dt.addMinutes(offsetMinutes);
        }
        isNull = false;
    }

    private int checkYear(int year) {
        if (year < 1) {
            // Any year below 1 is replaced by 1990, not by the nearest valid year.
            year = 1990;
        }
        return year;
    }

    private int checkMonth(int month) {
        if (month < 1) {
            month = 1;
        }
        else if (month > 12) {
            month = 12;
        }
        return month;
    }

    private int checkDay(int day, int month, int year) {
        if (day < 1) {
            day = 1;
        }
        int daysInMonth = getDaysInMonth(year, month);
        if (day > daysInMonth) {
            day = daysInMonth;
        }
        return day;
    }

    private int checkHour(int hour) {
        if (hour < 0) {
            hour = 0;
        }
        if (hour > 23) {
            hour = 23;
        }
        return hour;
    }

    private int checkMinute(int minute) {
        if (minute < 0) {
            minute = 0;
        }
        if (minute > 59) {
            minute = 59;
        }
        return minute;
    }

    private int checkSecond(int second) {
        if (second < 0) {
            second = 0;
        }
        if (second > 59) {
            second = 59;
        }
        return second;
    }

    public boolean isNull() {
        return isNull;
    }

    public int getYear() {
        return isNull() ? 0 : dt.getYear();
    }

    public int getMonth() {
        return isNull() ? 0 : dt.getMonthOfYear();
    }

    public int getDay() {
        return isNull() ? 0 : dt.getDayOfMonth();
    }

    public int getHour() {
        return isNull() ? 0 : dt.getHourOfDay();
    }

    public int getMinute() {
        return isNull() ? 0 : dt.getMinuteOfHour();
    }

    public int getSecond() {
        return isNull() ? 0 : dt.getSecondOfMinute();
    }

    /**
     * Returns 0 when null, so a null instance matches neither SUN..SAT nor the MON..FRI range.
     */
    public int getWeekDay() {
        if (isNull()) {
            return 0;
        } else {
            // Shift Joda's Monday-first numbering to Sunday = 1 ... Saturday = 7
            int dayOfWeek = dt.getDayOfWeek();
            // Sunday is 7 in Joda's numbering, so it becomes 8 here and wraps to 1 (SUN). Monday's
            // 1 becomes 2 (MON).
            if (++dayOfWeek == 8) {
                dayOfWeek = 1;
            }
            return dayOfWeek;
        }
    }

    public long getMillis() {
        return isNull() ? 0 : dt.getMillis();
    }

    /**
     * Packs the time as an integer, e.g. 14:05 gives 1405.
     */
    public int getHHMM() {
        return getHour() * 100 + getMinute();
    }

    /**
     * Adds minutes to an HHMM time with the carry into the hour, e.g. 1550 plus 15 gives 1605.
     */
    public static int addMinutesToHHMM(int hhmm, int minutes) {
        // The hour does not wrap at midnight: 2350 plus 15 gives a total of 1445 minutes, which
        // returns 2405.
        int total = hhmm / 100 * 60 + hhmm % 100 + minutes;
        return total / 60 * 100 + total % 60;
    }

    public GregorianCalendar getCalendar() {
        // Calendar months are zero-based, hence the minus one.
        return new GregorianCalendar(getYear(), getMonth()-1, getDay(), getHour(), getMinute(), getSecond());
    }

    public String toString() {
        // The year is padded to four digits, so a null instance prints as 0000-00-00 00:00:00.
        return
                df0000.format(getYear()) + "-" + df00.format(getMonth()) + "-" + df00.format(getDay()) + " " +
                df00.format(getHour()) + ":" + df00.format(getMinute()) + ":" + df00.format(getSecond());
    }

    /**
     * July 9 2008 with '/' gives "07/09/2008". The year is not padded.
     */
    public String getMMDDYYYY(char delim) {
        String sMonth = getMonth() < 10 ? "0" + getMonth() : String.valueOf(getMonth());
        String sDay = getDay() < 10 ? "0" + getDay() : String.valueOf(getDay());
        return sMonth + delim + sDay + delim + getYear();
    }

    public String getYYYYMMDD() {
        String sMonth = getMonth() < 10 ? "0" + getMonth() : String.valueOf(getMonth());
        String sDay = getDay() < 10 ? "0" + getDay() : String.valueOf(getDay());
        return getYear() + sMonth + sDay;
    }

    public String getHHMMSS(char delim) {
        String sHour = getHour() < 10 ? "0" + getHour() : String.valueOf(getHour());
        String sMinute = getMinute() < 10 ? "0" + getMinute() : String.valueOf(getMinute());
        String sSecond = getSecond() < 10 ? "0" + getSecond() : String.valueOf(getSecond());
        return sHour + delim + sMinute + delim + sSecond;
    }

    public String getHHMM(String delim) {
        String sHour = getHour() < 10 ? "0" + getHour() : String.valueOf(getHour());
        String sMinute = getMinute() < 10 ? "0" + getMinute() : String.valueOf(getMinute());
        return sHour + delim + sMinute;
    }

    /**
     * The pattern is applied to a calendar built from the fields in the default zone, so seconds
     * are the finest unit it can show.
     */
    public String getDate(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(getCalendar().getTime());

    }

    public TimeStamp duplicate() {
        // The copy is rebuilt from its fields, so any milliseconds in the source are dropped.
        return new TimeStamp(getYear(), getMonth(), getDay(), getHour(), getMinute(), getSecond());
    }


    public boolean isToday() {
        // "Today" is the current date in the default zone, compared field by field with the stored
        // date.
        DateTime dtNew = new DateTime();
        int year = dtNew.getYear();
        int month = dtNew.getMonthOfYear();
        int day = dtNew.getDayOfMonth();
        return year == getYear() && month == getMonth() && day == getDay();
    }


    /**
     * These comparisons use epoch milliseconds of the stored fields read in the default zone,
     * including any sub-second part left by the no-arg constructor.
     */
    public boolean isEqual(final TimeStamp t) {
        return (t != null && !t.isNull() && !isNull() && (getMillis() == t.getMillis()));
    }

    public boolean isBefore(final TimeStamp t) {
        return (t != null && !t.isNull() && !isNull() && (getMillis() < t.getMillis()));
    }

    public boolean isAfter(final TimeStamp t) {
        return (t != null && !t.isNull() && !isNull() && (getMillis() > t.getMillis()));
    }

    public boolean isGE(final TimeStamp t) {
        return (t != null && !t.isNull() && !isNull() && (getMillis() >= t.getMillis()));
    }

    public boolean isLE(final TimeStamp t) {
        return (t != null && !t.isNull() && !isNull() && (getMillis() <= t.getMillis()));
    }

    public boolean isSameDay(final TimeStamp t) {
        return (t != null && !t.isNull() && !isNull() && getYear() == t.getYear() && getMonth() == t.getMonth() && getDay() == t.getDay());
    }

    public boolean isSameWeek(final TimeStamp t) {
        // Both conditions are needed: week numbers repeat every year, so requiring the two
        // instants to be at most seven days apart rules out matching weeks from different years.
        return (t != null && !t.isNull() && !isNull() && (Math.abs(getMillis()-t.getMillis())<=7*DateTimeConstants.MILLIS_PER_DAY && getWeekOfYear() == t.getWeekOfYear()));
    }      

    public boolean isSameMonth(final TimeStamp t) {
        return (t != null && !t.isNull() && !isNull() && getYear() == t.getYear() && getMonth() == t.getMonth());
    }

    public boolean isSameYear(final TimeStamp t) {
        return (t != null && !t.isNull() && !isNull() && getYear() == t.getYear());
    }

    public boolean isSameQuarter(final TimeStamp t) {
        boolean isSameQuarter = false;
        if (isSameYear(t)) {
            int m1 = getMonth();
            int m2 = t.getMonth();
            // Months 4 and 6 share a quarter, while months 3 and 4 do not. A year mismatch gives
            // false before this point is reached.
            isSameQuarter = (m1 >= 1 && m1 <= 3 && m2 >= 1 && m2 <= 3) ||
                            (m1 >= 4 && m1 <= 6 && m2 >= 4 && m2 <= 6) ||
                            (m1 >= 7 && m1 <= 9 && m2 >= 7 && m2 <= 9) ||
                            (m1 >= 10 && m1 <= 12 && m2 >= 10 && m2 <= 12);
        }
        return isSameQuarter;
    }

    /**
     * Uses the ISO week of the week-based year, in which weeks start on Monday.
     */
    public int getWeekOfYear() { return isNull() ? 0 : dt.getWeekOfWeekyear(); }

    public void addMinutes(int minutes) {
        if (!isNull()) dt.addMinutes(minutes);
    }

    public void addSeconds(int seconds) {
        if (!isNull()) dt.addSeconds(seconds);
    }

    public void squashSeconds() {
        if (!isNull()) {
            // Seconds are removed first and milliseconds second, so the instant lands exactly on
            // the start of its minute.
            dt.addSeconds(-dt.getSecondOfMinute());
            dt.addMillis(-dt.getMillisOfSecond());
        }
    }

    public void addDays(int days) {
        if (!isNull()) dt.addDays(days);
    }

    public void squashHMS() {
        // Rebuilding from the date fields resets the time, including milliseconds, to midnight.
        if (!isNull()) init(getYear(), getMonth(), getDay(), 0, 0, 0, 0);
    }

    public boolean isWeekDay() {
        return getWeekDay()>=MON && getWeekDay()<=FRI;
    }

    public boolean isWeekEnd() {
        return !isWeekDay();
    }

    /**
     * The position of the first delimiter decides the field order. "2008-07-09" has it at index 4,
     * so the order is year, month, day. "07/09/2008" has it at index 2, so the order is month,
     * day, year. With no delimiter, 20080709 splits by arithmetic into 2008, 7 and 9. Bad numbers
     * throw, and the callers turn that into a null instance. Fields are not range-checked here;
     * init clamps them later.
     */
    private static int[] parseYMD(String str) throws Exception {
        if (str==null || str.length()==0) throw new Exception();
        int[] values = null;
        values = null;
        str = str.trim();
        char delim = '-';
        boolean hasDelim = false;
        // A dash is looked for before a slash, so a string that contains both is split on dashes.
        if (str.indexOf("-")!=-1) {
            delim = '-';
            hasDelim = true;
        }
        else if (str.indexOf("/")!=-1) {
            delim = '/';
            hasDelim = true;
        }
        int year=0, month=0, day=0;
        if (hasDelim) {
            int iDelim = str.indexOf(delim);
            String[] token = StringLib.extractTokens(str, delim);
            String yr, mo, dy;
            if (iDelim==4) { // YYYY??
                yr = token[0];
                mo = token[1];
                dy = token[2];
            } else { // ??YYYY
                mo = token[0];  // 07/09/2008
                dy = token[1];
                yr = token[2];
            }
            year = Integer.parseInt(yr);
            month = Integer.parseInt(mo);
            day = Integer.parseInt(dy);
        } else {
            int d = Integer.parseInt(str);
            year = d / 10000;
            month = (d - year*10000) / 100;
            day = d - year*10000 - month*100;
        }
        values = new int[3];
        values[0] = year;
        values[1] = month;
        values[2] = day;
        return values;
    }

    /**
     * The string's length picks the layout when there are no colons. "093015" (more than 4
     * characters) gives 9, 30, 15. "930" gives 9, 30, 0. One or two characters give just the hour.
     * With colons, missing minutes or seconds default to 00.
     */
    private static int[] parseHMS(String str) throws Exception {
        if (str==null || str.length()==0) throw new Exception();
        int[] values = null;
        str = str.trim();
        char delim = ':';
        boolean hasDelim = str.indexOf(delim)!=-1;
        int hour=0, minute=0, second=0;
        if (hasDelim) {
            String[] token = StringLib.extractTokens(str, delim);
            String hr = token[0];
            String mn = token.length > 1 ? token[1] : "00";
            String ss = token.length > 2 ? token[2] : "00";
            hour = Integer.parseInt(hr);
            minute = Integer.parseInt(mn);
            second = Integer.parseInt(ss);
        } else {
            int t =  Integer.parseInt(str);
            if (str.length()>4) {
                hour = t / 10000;
                minute = (t-hour*10000) / 100;
                second = t - hour*10000 - minute*100;
            }
            else if (str.length()>2) {
                hour = t / 100;
                minute = t - hour*100;
                second = 0;
            } else {
                String hr = str;
                String mn = str.length() > 2 ? str.substring(2,4) : "00";
                String ss = str.length() > 4 ? str.substring(4,6) : "00";
                hour = Integer.parseInt(hr);
                minute = Integer.parseInt(mn);
                second = Integer.parseInt(ss);
            }
        }
        values = new int[3];
        values[0] = hour;
        values[1] = minute;
        values[2] = second;
        return values;
    }


    /**
     * mm is 1-based. A value outside 1..12 throws ArrayIndexOutOfBoundsException.
     */
    public static int getDaysInMonth(int yyyy, int mm) {
        if (isLeapYear(yyyy)) return monthDaysLeapYear[mm-1];
        else return monthDays[mm-1];
    }

    /**
     * This is the Gregorian rule: 1900 is divisible by 100 but not by 400, so it is not a leap
     * year, while 2000 is.
     */
    public static boolean isLeapYear(int yyyy) {
        boolean isLeapYear;
        if (yyyy % 4 != 0) isLeapYear = false;
        else if (yyyy % 400 == 0) isLeapYear = true;
        else if (yyyy % 100 == 0) isLeapYear = false;
        else isLeapYear = true;
        return isLeapYear;
    }


    /**
     * The numbering matches the output of getWeekDay, from Sunday = 1 to Saturday = 7.
     */
    public static int SUN = 1, MON = 2, TUE = 3, WED = 4, THU = 5, FRI = 6, SAT = 7;

    private static DecimalFormat df00 = new DecimalFormat("00");
    private static DecimalFormat df0000 = new DecimalFormat("0000");
    /**
     * Index 0 is empty so that indexes line up with the 1-based weekday numbers.
     */
    private static String[] weekDays = {"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private static int[] monthDaysLeapYear = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Stays null when parsing fails before init runs. Every getter checks isNull first, so it is
     * never read in that state.
     */
    private MutableDateTime dt = null;
    /**
     * Set when parsing or construction fails. While set, getters return 0 and every comparison and
     * mutator is skipped.
     */
    private boolean isNull;
    private String debugId;
}
