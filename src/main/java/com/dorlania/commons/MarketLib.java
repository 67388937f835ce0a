/*
 * Does US Eastern market calendar arithmetic: the -5 or -4 hour offset from GMT, weekdays and
 * daylight-saving dates worked out by formula, and business-day counts between TimeStamps. The
 * business-day methods share the static Holidays instance and skip weekends and any holidays it
 * reports for a CompanyInfo. They treat a time before the company's open as belonging to the
 * previous day. That open is getOpenTime, moved later by getDelayMinutes when the data is not
 * real-time.
 */
package com.dorlania.commons;

import com.dorlania.commons.dataset.CompanyInfo;
import com.dorlania.commons.dataset.Holidays;
import com.dorlania.commons.dataset.TimeStamp;

import org.apache.log4j.Logger;

public class MarketLib {

	
	private static final Logger logger = Logger.getLogger(MarketLib.class.getName());

	/**
	 * Every business-day method here reads this shared instance, so replacing it changes all of
	 * them.
	 */
	public static Holidays holidays = Holidays.getInstance();
	

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// getGmtOffset
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// returns EST or EDT GMT Offset
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static int getGmtOffset(TimeStamp t) {
		// Only the date is checked, not the hour, so the whole start day counts as daylight time
		// and the whole end day as standard time.
		int gmtOffset = -5;
		if ( isDayLightSavings(t.getYear(), t.getMonth(), t.getDay()) ) {
			gmtOffset = -4;
		} // if
		return gmtOffset;
	} // getGmtOffset
	
	public static int getGmtOffset(String yyyymmdd, String hhmmss) {
		TimeStamp t = new TimeStamp(yyyymmdd, hhmmss);
		return getGmtOffset(t);
	} // getGmtOffset
	
	

	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// isDayLightSavings (Pre-2007)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isDayLightSavingsPre2007(int yyyy, int mm, int dd) {
		// Gives the first Sunday of April: for 2006, (2 + 12036 - 501) % 7 + 1 = 2, so April 2.
		int aprilDate   = ((2 + 6*yyyy - (int) Math.floor(yyyy/4)) % 7) + 1;
		// Gives the last Sunday of October: for 2006, 5*2006/4 = 2507 by integer division, and 31
		// - 2508 % 7 = 29, so October 29.
		int octoberDate = 31 - ((int)Math.floor(5*yyyy/4) + 1) % 7;
		boolean isDaylightSavings = ( (mm==4 && dd >= aprilDate)   ||
								      (mm==10 && dd < octoberDate) ||
								      ( (mm>4) && (mm<10) ) );
		return isDaylightSavings;
	} // isDayLightSavingsPre2007
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// isDayLightSavings (post-2007)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Second Sunday on Mar / Start
	// First Sunday on Nov / End
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isDayLightSavings(int yyyy, int mm, int dd) {
		// Years before 2007 use the April-to-October rule. In both branches the start day is
		// inclusive and the end day exclusive.
		if (yyyy<2007) return isDayLightSavingsPre2007(yyyy, mm, dd);
		int marchDate   = getStartDstStart(yyyy);
		int novemberDate = getStartDstEnd(yyyy);
		boolean isDaylightSavings = ( (mm==3 && dd >= marchDate)   ||
								      (mm==11 && dd < novemberDate) ||
								      ( (mm>3) && (mm<11) ) );
		return isDaylightSavings;
	} // isDayLightSavings
	

	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// getDayOfWeek
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Returns Day Of Week   (0=Sunday, ... 6=Saturday)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static int getDayOfWeek(int yyyy, int mm, int dd) {
		// The weekday is the day plus a month key plus a year key, mod 7. The year key combines
		// the century key, the two-digit year and its leap count. For 2024-03-07: C = 0, M = 2, Y
		// = (0 + 24 + 6) % 7 = 2, D = (7 + 2 + 2) % 7 = 4, a Thursday.
		int[] mSeries = { 6, 2, 2, 5, 0, 3, 5, 1, 4, 6, 2, 4 };
		int[] cSeries = { 0, 5, 3, 1 };
		// The century index repeats every 400 years from 1600. Before 1600 it turns negative and
		// indexing cSeries throws, so yyyy must be 1600 or later.
		int cIndex = ((int)Math.floor(yyyy / 100) - 16) % 4;
		int C = cSeries[cIndex];
		int M = mSeries[mm-1];
		int yy = yyyy % 100;
		int Y = (C + yy + (int)Math.floor(yy/4)) % 7;
		int D = (dd + M + Y) % 7;
		// In January and February of a leap year, dates fall one weekday earlier than the table
		// gives, so one is subtracted mod 7.
		if (mm <= 2 && TimeStamp.isLeapYear(yyyy))
			D = (D + 6) % 7;
		return D;
	} // getDayOfWeek
	
	

	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// getStartDstStart (post 2007)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Get the date of second Sunday of March
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	public static int getStartDstStart(int yyyy) {
		int marSeventh = getDayOfWeek(yyyy,3,7);
		// The second Sunday falls on the 8th to the 14th. With March 7 on weekday w, the next
		// Sunday is 14 - w, and w = 0 gives 14. For 2024, w = 4, so March 10.
		return (14-marSeventh);
	} // getStartDstStart
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// getStartDstEnd (post 2007)
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Get the date of first Sunday of Nov
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	public static int getStartDstEnd(int yyyy) {
		int novFirst = getDayOfWeek(yyyy,11,1);
		// Handle case of 11/1 = Sunday
		if (novFirst==0) return 1;
		
		// For Monday to Saturday the first Sunday is 8 - w: November 1, 2024 is a Friday (5),
		// giving November 3.
		return (8-novFirst);
	} // getStartDstEnd
	
	
	
	
	public static String convertGMTtoNY(String timeGMT) {
		String timeNY = null;
		// Null or empty input returns null. The offset is chosen from the input's GMT date, and -4
		// hours becomes -240 minutes.
		if (timeGMT!=null && timeGMT.length()>0) {
		  	TimeStamp t = new TimeStamp(timeGMT);
		  	t.addMinutes(getGmtOffset(t)*60);
		  	timeNY = t.getDate("yyyyMMdd HH:mm:ss");
		}
		return timeNY;
	} // convertGMTtoNY
	
	
	
	public static String getCurrentTime() {
		TimeStamp t = new TimeStamp();
		return t.getMMDDYYYY('/') + " " + t.getHHMMSS(':');
	} // getCurrentTime

	
	

	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: getDeltaBusinessDays
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// - Company info is used to find holidays.
	// - Day is defined as 1-increment-OpenTimeStamp
	// - Delta between two times after OpenTimeStamp is 1 day
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static float getDeltaBusinessDays(CompanyInfo companyInfo, TimeStamp inTime1, TimeStamp inTime2, boolean isRealTime) {
		if (inTime1!=null && inTime2!=null) {
			TimeStamp t1 = inTime1.duplicate();
			TimeStamp t2 = inTime2.duplicate();
			
			int openHour = ( isRealTime ? companyInfo.getOpenTime() : TimeStamp.addMinutesToHHMM(companyInfo.getOpenTime(), companyInfo.getDelayMinutes()) );
			// A time before the open is moved back one day, so it counts toward the previous
			// session; either input being null returns 0.
			if (t2.getHHMM()<openHour) t2.addDays(-1);
			if (t1.getHHMM()<openHour) t1.addDays(-1);
			t1.squashHMS();
			t2.squashHMS();
			int nDays = 0;
			if (t1.isBefore(t2)) {
				// Walks t2 back to t1, counting each business day of t2 but not t1's own day. From
				// a Friday to the next Monday only Monday counts, giving 1 when no holiday
				// intervenes; the result is positive when inTime1 is earlier.
				while (t1.isBefore(t2)) {
					if (t2.isWeekEnd() || holidays.isHoliday(companyInfo, t2)) {
						// Ignore
					} else {
						nDays += 1;
					}
					t2.addDays(-1);
				}
			} else if (t1.isAfter(t2)) {
				// Mirrors the loop above with a negative result, but t1 steps back before the
				// test, so t2's day is counted and t1's own day is not.
				while (t1.isAfter(t2)) {
					t1.addDays(-1);
					if (t1.isWeekEnd() || holidays.isHoliday(companyInfo, t1)) {
						// Ignore
					} else {
						nDays -= 1;
					}
				}
			}
			return nDays;
		}
		return 0;
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: getLastMarketOpen
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static TimeStamp getLastMarketOpen(CompanyInfo companyInfo, boolean isRealTime) {
		return getLastMarketOpen(companyInfo, new TimeStamp(),isRealTime);
	}
	
	

	public static TimeStamp getLastMarketOpen(CompanyInfo companyInfo, TimeStamp inTime, boolean isRealTime) {
		TimeStamp t;
		// A null inTime means the current time.
		if (inTime==null) {
			t = new TimeStamp();
		} else {
			t = inTime.duplicate();
		}
		
		int openHour = ( isRealTime ? companyInfo.getOpenTime() : TimeStamp.addMinutesToHHMM(companyInfo.getOpenTime(), companyInfo.getDelayMinutes()) );
		// Check for that "squishy" line
		if (t.getHHMM()<openHour) {
			t.addDays(-1);
			t = companyInfo.getOpenTimeStamp(t);
		}
		
		// Now, lets make sure this guy is within Market Open Hours for Each Company
		t = companyInfo.getOpenTimeStamp(t);
	
		// Steps back past weekends and holidays to the nearest earlier business day, so a Saturday
		// yields Friday.
		while (t.isWeekEnd() || holidays.isHoliday(companyInfo, t) ) {
			t.addDays(-1);
		}
		
		return t;
		
	} // getLastMarketOpen
	
	

	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: isLastMarketOpenDay
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// TODO: Gotta be able to deal with non-open-time and non-close-time will not give wrong results.
	// TODO: Make more efficient
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isLastMarketOpenDay(CompanyInfo companyInfo, TimeStamp inTime, boolean isRealTime) {
		if (inTime==null) return false;
		// True when no business day is counted from inTime to now, meaning inTime lies in the
		// current market session or later.
		float delta = getDeltaBusinessDays(companyInfo, inTime, new TimeStamp(), isRealTime);
		return (delta<=0.0f);
	} // isLastMarketOpenDay
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: getStartTime
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// NOTE: for nDays=1 start will be current day
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static TimeStamp getStartTime(CompanyInfo companyInfo, TimeStamp inTime, int nDays, boolean countWeekends, boolean isRealTime) {
		// inTime must not be null. The start is the stamp that getOpenTimeStamp gives for inTime,
		// moved back a day when inTime is before the open.
		TimeStamp outTime = companyInfo.getOpenTimeStamp(inTime);
		int openHour = ( isRealTime ? companyInfo.getOpenTime() : TimeStamp.addMinutesToHHMM(companyInfo.getOpenTime(), companyInfo.getDelayMinutes()) );
		if (inTime.getHHMM()<openHour) outTime.addDays(-1);

		if (!countWeekends) {
			// Counts business days backwards until nDays reaches 1. From a Wednesday with nDays =
			// 3, Wednesday and Tuesday are counted and the loop stops on Monday, spanning Monday
			// to Wednesday.
			while (nDays>1) {
				// Check for weekends/holidays
				if ( outTime.isWeekEnd() || holidays.isHoliday(companyInfo, outTime) ) {
					// Ignore
				} else {
					nDays--;
				}
				outTime.addDays(-1);
				// If no business day turns up before 1900, the walk ends here, logging the
				// arguments instead of looping for ever.
				if ( outTime.getYear()<1900 ) {
					logger.error("*** ERROR INFINITE LOOP IN MarketLib.getStartTime(" + companyInfo.getSymbol() + "," + inTime + "," + nDays + "," + countWeekends + "," + isRealTime + ")");
					break;
				}
			}

			// The day reached may still be a weekend or holiday, so step back to a business day; a
			// Saturday start with nDays = 1 ends on Friday.
			while ( outTime.isWeekEnd() || holidays.isHoliday(companyInfo, outTime) ) {
				outTime.addDays(-1);
				if ( outTime.getYear()<1900 ) {
					logger.error("*** ERROR INFINITE LOOP IN MarketLib.getStartTime(" + companyInfo.getSymbol() + "," + inTime + "," + nDays + "," + countWeekends + "," + isRealTime + ")");
					break;
				}
			}
		} else {
			// When weekends count, this is plain calendar arithmetic: nDays = 3 goes back two
			// days.
			outTime.addDays(-(nDays-1));
		}
		
		return outTime;
		
	} // getStartTime
	
	
	public static TimeStamp getStartTime(CompanyInfo companyInfo, int nDays, boolean countWeekends, boolean isRealTime) {
		return getStartTime(companyInfo, new TimeStamp(), nDays, countWeekends, isRealTime);
	}
	

	
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Determine if data is real-time
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Could also use TimeStamps but for accuracy we will use millis here
	//
	// Diff will be in milliseconds, we need to know if the diff between the data and now
	// is less then the expected delay.  Delay is in minutes
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isRealTimeData(CompanyInfo companyInfo, TimeStamp inTime) {
		TimeStamp now = new TimeStamp();
		// The age in minutes must be strictly below the delay. With a 15-minute delay, data 14.5
		// minutes old is real-time and data 15 minutes old is not. A future stamp gives a negative
		// age, which counts as real-time.
		long delta = now.getMillis() - inTime.getMillis();
		float deltaMinutes = (float)delta / 60000.0f;
		return (deltaMinutes<companyInfo.getDelayMinutes());
	} // isRealTimeData
	

}
