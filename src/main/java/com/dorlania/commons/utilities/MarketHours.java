package com.dorlania.commons.utilities;

import com.dorlania.commons.dataset.CompanyInfo;
import com.dorlania.commons.dataset.TimeStamp;
import com.dorlania.commons.datastructures.DateTime;
import com.dorlania.commons.sql.SqlConnection;

import org.joda.time.DateTimeZone;

public class MarketHours 
{
	private static MarketHours instance = null;
	
	/**
	 * TEST CODE
	 */
	public static void main(String[] args) {

		SqlConnection sql = null;

		try {

			MarketHours mrkt = MarketHours.getInstance();
			// A sample time of 9:30 in the India zone tests the NSE holiday table and the
			// open-time bound.
			DateTime dateTime = new DateTime(2015, 5, 4, 9, 30, 0, 0, "Asia/Kolkata");

			sql = new SqlConnection();
			CompanyInfo companyInfo = new CompanyInfo("TATAMOTORS.IN", sql);
			
			boolean isMarketOpen = mrkt.isMarketOpen(companyInfo, dateTime, false);
			System.out.println("isMarketOpen = " + isMarketOpen);
			
			// The zone change uses the same instant and shows it in another zone, after the open
			// check has already run.
			dateTime.setZone(DateTimeZone.forID("America/Los_Angeles"));
			System.out.println(dateTime.format("YYYY-MM-dd HH:mm:ss.SSS ZZZ"));

		}
		catch (Exception ex) {
			ex.printStackTrace();
		} 
		finally {
			if (sql != null) {
				// The connection is closed in finally so it is released even when the lookup or
				// check throws.
				sql.closeConnection();
			}
		}
		
	}
	
	
	/*****************************************************************/
	/*****************************************************************/

	/**
	 * instance
	 * @return MarketHours
	 */
	public static MarketHours getInstance()
	{
		// Lazy creation is not synchronized, so two threads calling at first use can each build an
		// instance; the class holds no state, so either one returns the same answers.
		if (instance == null) instance = new MarketHours();
		return instance;
	}
	
	
	/**
	 * 
	 */
	private MarketHours()
	{
	}



	/**
	 * Is Market Open?
	 * 
	 * Checks whether the company's market is open right now, using the current
	 * date/time in the company's time zone.
	 * 
	 * @param company - company whose market is checked
	 * @param isRealTime - if false, market hours are shifted by the company's delay minutes
	 * @return boolean
	 */
	public boolean isMarketOpen(CompanyInfo company, boolean isRealTime)
	{
		if (company == null) return false;
		// The current time is taken in the company's zone so that HHMM and weekday are compared in
		// the market's local time.
		return isMarketOpen(company, new DateTime(company.getTimeZone()), isRealTime);
	}


	/**
	 * Is Market Open?
	 * 
	 * Checks whether the company's market is open at the given date/time.
	 * If the date/time is a weekday, falls within the market hours and is not
	 * a holiday, then it is considered open.
	 * 
	 * @param company - company whose market is checked
	 * @param time - date and time of the period being analyzed
	 * @param isRealTime - if false, market hours are shifted by the company's delay minutes
	 * @return boolean
	 */
	public boolean isMarketOpen(CompanyInfo company, DateTime time, boolean isRealTime)
	{
		// Null input counts as closed, so isMarketClosed reports true for null input.
		if (company == null || time == null) return false;
		
		boolean bOpen = false;		
		
		// Open and close are HHMM integers compared directly with getHHMM(); the delay minutes are
		// added with the hour carry, so open 930 plus a delay of 45 gives 1015.
		int mrktOpen = isRealTime ? company.getOpenTime() : TimeStamp.addMinutesToHHMM(company.getOpenTime(), company.getDelayMinutes());
		int mrktClose = isRealTime ? company.getCloseTime() : TimeStamp.addMinutesToHHMM(company.getCloseTime(), company.getDelayMinutes());
				
		boolean bHoliday = isHoliday(company, time);
		
		// weekdays, not holidays, and between open/close times
		bOpen = (time.isWeekday() && !bHoliday &&
				time.getHHMM() >= mrktOpen && time.getHHMM() < mrktClose);
		
		return bOpen;
	}


	/**
	 * Is Market Closed?
	 * 
	 * Inverse of isMarketOpen for the given date/time.
	 * 
	 * @param company - company whose market is checked
	 * @param time - date and time of the period being analyzed
	 * @param isRealTime - if false, market hours are shifted by the company's delay minutes
	 * @return boolean
	 */
	public boolean isMarketClosed(CompanyInfo company, DateTime time, boolean isRealTime)
	{
		// Null input makes this return true, because isMarketOpen returns false for it.
		return !isMarketOpen(company, time, isRealTime);
	}


	/**
	 * Get the last day/time the market was open, starting from the current
	 * date/time in the company's time zone.
	 * 
	 * @param company - company whose market is checked
	 * @param isRealTime - if false, market hours are shifted by the company's delay minutes
	 * @return DateTime
	 */
	public DateTime getLastMarketOpen(CompanyInfo company, boolean isRealTime)
	{
		// A null company gives null here, and callers that use the result, such as
		// isLastMarketOpenDay, must allow for it.
		if (company == null) return null;
		return getLastMarketOpen(company, new DateTime(company.getTimeZone()), isRealTime);
	}


	/**
	 * Get the last day/time the market was open, at or before the given date/time.
	 * The result is set to the market's opening time on the last trading day.
	 * 
	 * @param company - company whose market is checked
	 * @param time - date and time of the period being analyzed
	 * @param isRealTime - if false, market hours are shifted by the company's delay minutes
	 * @return DateTime
	 */
	public DateTime getLastMarketOpen(CompanyInfo company, DateTime time, boolean isRealTime)
	{
		if (company == null || time == null) return null; 

		// The walk-back works on a copy so the caller's time is not moved.
		DateTime endTime = time.copy();
		
		int mrktOpen = isRealTime ? company.getOpenTime() : TimeStamp.addMinutesToHHMM(company.getOpenTime(), company.getDelayMinutes());
		int mrktClose = isRealTime ? company.getCloseTime() : TimeStamp.addMinutesToHHMM(company.getCloseTime(), company.getDelayMinutes());
		
		// Before the (possibly delayed) open, the last open session is the previous day's, so the
		// walk-back starts one day earlier.
		if (endTime.getHHMM() < mrktOpen) {
			endTime.addDays(-1);
		}
			
		// The result is set to the company's undelayed open hour and minute, even when isRealTime
		// is false; only the before-open test uses the delayed value.
		endTime.setTime(company.getOpenHour(), company.getOpenMinute(), 0, 0);

		// Unlike the getDateOffset loops, this walk-back has no lower year bound; it relies on a
		// weekday that is not a holiday always turning up within a few days.
		while(endTime.isWeekend() || isHoliday(company, endTime)) {
			endTime.addDays(-1);
		}

		return endTime;
	}


	/**
	 * Is this the last traded day?
	 * 
	 * @param company
	 * @param periodTime
	 * @param isRealTime
	 * @return boolean
	 */
	public boolean isLastMarketOpenDay(CompanyInfo company, DateTime periodTime, boolean isRealTime)
	{
		// The reference day is always the current time in the company's zone, not periodTime, so
		// the answer changes as the clock moves.
		DateTime lastMarketOpen = getLastMarketOpen(company, isRealTime);
		// periodTime is used without a null check, so a null periodTime throws rather than
		// returning false.
		return periodTime.isSameDay(lastMarketOpen);
	}


	/**
	 * getDateOffset
	 * 
	 * date offset in number of days
	 * 
	 * @param company
	 * @param nDays
	 * @param countWeekends
	 * @param isRealTime
	 * @return DateTime
	 */
	public DateTime getDateOffset(CompanyInfo company, int nDays, boolean countWeekends, boolean isRealTime)
	{
		// No null check on company here, unlike isMarketOpen, so a null company throws.
		return getDateOffset(company, new DateTime(company.getTimeZone()), nDays, countWeekends, isRealTime);
	}


	/**
	 * getDateOffset
	 * 
	 * date offset in number of days
	 * 
	 * @param company
	 * @param inTime
	 * @param nDays
	 * @param countWeekends
	 * @param isRealTime
	 * @return DateTime
	 */
	public DateTime getDateOffset(CompanyInfo company, DateTime inTime, int nDays, boolean countWeekends, boolean isRealTime)
	{
		// The output keeps only the date of inTime, set to the open hour and minute, and is built
		// with no zone argument, unlike the DateTime values built from company.getTimeZone().
		DateTime outTime = new DateTime(inTime.getYear(), inTime.getMonth(), inTime.getDay(), 
				company.getOpenHour(), company.getOpenMinute(), 0, 0);
		
		int mrktOpen = isRealTime ? company.getOpenTime() : TimeStamp.addMinutesToHHMM(company.getOpenTime(), company.getDelayMinutes());
		
		if (inTime.getHHMM() < mrktOpen) {
			outTime.addDays(-1);
		}

		if (!countWeekends) {
			
			// count backwards nDays trading days, skipping weekends and holidays
			while (nDays > 1) {
				if (!(outTime.isWeekend() || isHoliday(company, outTime))) {
					nDays--;
				}
				outTime.addDays(-1);
				// The year-1900 floor ends the walk even if nDays has not been used up, so very
				// large offsets stop near 1900 instead of running without end.
				if (outTime.getYear() < 1900) {
					break;
				}
			}
			
			// make sure we land on a good day
			do {
				if (!(outTime.isWeekend() || isHoliday(company, outTime))) {
					break;
				}
				outTime.addDays(-1);
			} while(outTime.getYear() >= 1900);

		}
		else {
			// In calendar mode the starting day is also counted as day one: nDays 5 moves back 4
			// calendar days and may land on a weekend or holiday.
			outTime.addDays(-(nDays-1));
		}
		return outTime;
	}


	/**
	 * getDateOffset
	 * 
	 * date offset in number of months
	 * 
	 * @param company
	 * @param nMonths
	 * @param isRealTime
	 * @return DateTime
	 */
	public DateTime getDateOffset(CompanyInfo company, int nMonths, boolean isRealTime)
	{
		return getDateOffset(company, new DateTime(company.getTimeZone()), nMonths, isRealTime);
	}


	/**
	 * getDateOffset
	 * 
	 * date offset in number of months
	 * 
	 * @param company
	 * @param inTime
	 * @param nMonths
	 * @param isRealTime
	 * @return DateTime
	 */
	public DateTime getDateOffset(CompanyInfo company, DateTime inTime, int nMonths, boolean isRealTime)
	{
		DateTime outTime = new DateTime(inTime.getYear(), inTime.getMonth(), inTime.getDay(), 
				company.getOpenHour(), company.getOpenMinute(), 0, 0);
		
		int mrktOpen = isRealTime ? company.getOpenTime() : TimeStamp.addMinutesToHHMM(company.getOpenTime(), company.getDelayMinutes());
		
		if (inTime.getHHMM() < mrktOpen) {
			outTime.addDays(-1);
		}

		// make sure we start on a good day
		while(outTime.isWeekend() || isHoliday(company, outTime)) {
			outTime.addDays(-1);
			if (outTime.getYear() < 1900) {
				break;
			}
		}

		while (nMonths > 0) {
			// Month steps are left to DateTime.addMonths; how a day such as the 31st maps into a
			// shorter month is decided there.
			outTime.addMonths(-1);
			nMonths--;
			if (outTime.getYear() < 1900) {
				break;
			}
		}

		// allow one extra day
		outTime.addDays(1);							

		// After the extra day the result may be a weekend or holiday, so it is moved back to a
		// trading day, which can land on or before the month-back date.
		while(outTime.isWeekend() || isHoliday(company, outTime)) {
			outTime.addDays(-1);
			if (outTime.getYear() < 1900) {
				break;
			}
		}

		return outTime;
	}


	/**
	 * Is Holiday?
	 * 
	 * Check to see if this is a holiday for the company's exchange.
	 * 
	 * @param company
	 * @param time
	 * @return boolean
	 */
	public boolean isHoliday(CompanyInfo company, DateTime time)
	{
		// Null input is not a holiday, so callers walking back over days treat it as a trading
		// day.
		if (company == null || time == null) return false;
		
		boolean bIsHoliday = false;
				
		String symbol = company.getSymbol();
		String currency = company.getCurrency();
		String exchange = company.getExchange();
		
		// The exchange and symbol are read without null checks, so a company whose exchange or
		// symbol is null throws here rather than returning false.
		boolean bCA = exchange.equals("TSE") || exchange.equals("TSXV") || exchange.equals("CSE") || exchange.equals("NEO");
		boolean bLondon = exchange.equals("LSE");
		boolean bEuronext = exchange.equals("ENXT");
		boolean bGermany = exchange.equals("DEUT");
		boolean bIndia = exchange.equals("NSE");
		boolean bBond = symbol.equalsIgnoreCase("$IRX") || symbol.equalsIgnoreCase("$FVX") || symbol.equalsIgnoreCase("$TNX") || symbol.equalsIgnoreCase("$TYX");
		// Every exchange code that is not listed above falls into the US table, including an
		// unknown or empty code.
		boolean bUsa = !bCA && !bLondon && !bEuronext && !bGermany && !bIndia;

		// The date packs into a yyyymmdd integer so it can be matched against the holiday tables;
		// 4 May 2015 becomes 2015*10000 + 5*100 + 4 = 20150504.
		int dateId = time.getYear() * 10000 + time.getMonth() * 100 + time.getDay();
		
		// holiday?
		if (bUsa) {
			// A date outside the years listed in the active table is never a holiday, so weekday
			// checks alone decide trading days for those years.
			switch (dateId) {
			
				// The following stock exchanges have been closed on these days due to holidays
				case 19900101: case 19900219: case 19900413: case 19900528: case 19900704: case 19900903: case 19901122: case 19901225:
				case 19910101: case 19910218: case 19910329: case 19910527: case 19910704: case 19910902: case 19911128: case 19911225:
				case 19920101: case 19920217: case 19920417: case 19920525: case 19920703: case 19920907: case 19921126: case 19921225:
				case 19930101: case 19930215: case 19930409: case 19930531: case 19930705: case 19930906: case 19931125: case 19931224:
				case 19940221: case 19940401: case 19940427: case 19940530: case 19940704: case 19940905: case 19941124: case 19941226:
				case 19950102: case 19950220: case 19950414: case 19950529: case 19950704: case 19950904: case 19951123: case 19951225:
				case 19960101: case 19960219: case 19960405: case 19960527: case 19960704: case 19960902: case 19961128: case 19961225:
				case 19970101: case 19970217: case 19970328: case 19970526: case 19970704: case 19970901: case 19971127: case 19971225:
				case 19980101: case 19980216: case 19980410: case 19980525: case 19980703: case 19980907: case 19981126: case 19981225:
				case 19990101: case 19990215: case 19990402: case 19990531: case 19990705: case 19990906: case 19991125: case 19991224:
				case 20000101: case 20000117: case 20000221: case 20000421: case 20000529: case 20000704: case 20000904: case 20001123: case 20001225:
				case 20010101: case 20010115: case 20010219: case 20010413: case 20010528: case 20010704: case 20010903: case 20010911: case 20010912: case 20010913: case 20010914: case 20011122: case 20011225: // includes closure after 9/11
				case 20020101: case 20020121: case 20020218: case 20020329: case 20020527: case 20020704: case 20020902: case 20021128: case 20021225:
				case 20030101: case 20030120: case 20030217: case 20030418: case 20030526: case 20030704: case 20030901: case 20031127: case 20031225:
				case 20040101: case 20040119: case 20040216: case 20040409: case 20040531: case 20040611: case 20040705: case 20040906: case 20041125: case 20041224: // includes day of mourning for Pres. Reagan
				case 20050117: case 20050221: case 20050325:             case 20050530: case 20050704: case 20050905: case 20051124: case 20051226:
				case 20060102: case 20060116: case 20060220: case 20060414: case 20060529: case 20060704: case 20060904: case 20061123: case 20061225:
				case 20070101: case 20070102: case 20070115: case 20070219: case 20070406: case 20070528: case 20070704: case 20070903: case 20071122: case 20071225:
				case 20080101: case 20080121: case 20080218: case 20080321:             case 20080526: case 20080704: case 20080901: case 20081127: case 20081225:
				case 20090101: case 20090119: case 20090216:             case 20090410: case 20090525: case 20090703: case 20090907: case 20091126: case 20091225:
				case 20100101: case 20100118: case 20100215:             case 20100402: case 20100531: case 20100705: case 20100906: case 20101125: case 20101224:
				case 20110117: case 20110221: case 20110422: case 20110530: case 20110704: case 20110905: case 20111124: case 20111226: 
				case 20120102: case 20120116: case 20120220: case 20120406: case 20120528: case 20120704: case 20120903: case 20121029: case 20121030: case 20121122: case 20121225: // includes closures due to Hurricane Sandy
				case 20130101: case 20130121: case 20130218: case 20130329: case 20130527: case 20130704: case 20130902: case 20131128: case 20131225:
				case 20140101: case 20140120: case 20140217: case 20140418: case 20140526: case 20140704: case 20140901: case 20141127: case 20141225:
				case 20150101: case 20150119: case 20150216: case 20150403: case 20150525: case 20150703: case 20150907: case 20151126: case 20151225:
				case 20160101: case 20160118: case 20160215: case 20160325: case 20160530: case 20160704: case 20160905: case 20161124: case 20161226:
				case 20170102: case 20170116: case 20170220: case 20170414: case 20170529: case 20170704: case 20170904: case 20171123: case 20171225:
				case 20180101: case 20180115: case 20180219: case 20180330: case 20180528: case 20180704: case 20180903: case 20181122: case 20181225:
				
					bIsHoliday = true;
					break;
					
				default: 
					bIsHoliday = false;
			}
		}
		else if (bCA) {
			switch (dateId) {
			
			  // The following stock exchanges have been closed on these days due to holidays
			  case 19970101: case 19970328: case 19970519: case 19970701: case 19970804: case 19970901: case 19971013: case 19971225: case 19971226: // New Year's Day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (1997)
			  case 19980101: case 19980410: case 19980518: case 19980701: case 19980803: case 19980907: case 19981012: case 19981225: case 19981226: // New Year's Day - Good Friday - Victoria Day - Canada Day - British Colombia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (1998)
			  case 19990101: case 19990402: case 19990517: case 19990701: case 19990802: case 19990906: case 19991011: case 19991224: case 19991226: // New Year's Day - Good Friday - Victoria Day - Canada Day - British Colombia Day - Labour Day - Thanksgiving Day - Christmas Eve - Boxing Day (1999)
			  case 20000103: case 20000421: case 20000522: case 20000701: case 20000807: case 20000904: case 20001009: case 20001225: case 20001226: // day off - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2000)
			  case 20010101: case 20010413: case 20010521: case 20010701: case 20010806: case 20010903: case 20011008: case 20011225: case 20011226: // New Year's Day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas - Boxing Day (2001)
			  case 20020101: case 20020329: case 20020520: case 20020701: case 20020805: case 20020902: case 20021014: case 20021225: case 20021226: // New Year's Day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas - Boxing Day (2002)
			  case 20030101: case 20030418: case 20030519: case 20030701: case 20030804: case 20030901: case 20031013: case 20031225: case 20031226: // New Year's Day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas - Boxing Day (2003)
			  case 20040101: case 20040409: case 20040524: case 20040701: case 20040802: case 20040906: case 20041011: case 20041227: case 20041228: // New Year's Day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - day off - Boxing Day (2004)
			  case 20050103: case 20050325: case 20050523: case 20050701: case 20050801: case 20050905: case 20051010: case 20051226: case 20051227: // New Year's Day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2005)
			  case 20060102: case 20060414: case 20060522: case 20060703: case 20060807: case 20060904: case 20061009: case 20061225: case 20061226: // day off - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2006)
			  case 20070101: case 20070406: case 20070521: case 20070702: case 20070806: case 20070903: case 20071008: case 20071225: case 20071226: // New Year's Day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2007)
			  case 20080101: case 20080218: case 20080321: case 20080519: case 20080701: case 20080804: case 20080901: case 20081013: case 20081225: case 20081226: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2008)
			  case 20090101: case 20090216: case 20090410: case 20090518: case 20090701: case 20090803: case 20090907: case 20091012: case 20091225: case 20091228: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2009)
			  case 20100101: case 20100215: case 20100402: case 20100524: case 20100701: case 20100802: case 20100906: case 20101011: case 20101227: case 20101228: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2010)
			  case 20110103: case 20110221: case 20110422: case 20110523: case 20110701: case 20110801: case 20110905: case 20111010: case 20111226: case 20111227: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2011)
			  case 20120102: case 20120220: case 20120406: case 20120521: case 20120702: case 20120806: case 20120903: case 20121008: case 20121225: case 20121226: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2012)
			  case 20130101: case 20130218: case 20130329: case 20130520: case 20130701: case 20130805: case 20130902: case 20131014: case 20131225: case 20131226: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2013)
			  case 20140101: case 20140217: case 20140418: case 20140519: case 20140701: case 20140804: case 20140901: case 20141013: case 20141225: case 20141226: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2014)
			  case 20150101: case 20150216: case 20150403: case 20150518: case 20150701: case 20150803: case 20150907: case 20151012: case 20151225: case 20151228: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2015)
			  case 20160101: case 20160215: case 20160325: case 20160523: case 20160701: case 20160801: case 20160905: case 20161010: case 20161226: case 20161227: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2016)
			  case 20170102: case 20170220: case 20170414: case 20170522: case 20170703: case 20170807: case 20170904: case 20171009: case 20171225: case 20171226: // New Year's Day - family day - Good Friday - Victoria Day - Canada Day - British Columbia Day - Labour Day - Thanksgiving Day - Christmas Day - Boxing Day (2017)
			  case 20180101: case 20180219: case 20180330: case 20180521: case 20180702: case 20180806: case 20180903: case 20181008: case 20181225: case 20181226: // New Year's Day - family day - Good Friday - Victoria Day - Canada day - British Columbia day - Labour day - Thanksgiving day - christmas day - Boxing Day (2018)
			  	
			        bIsHoliday = true;
			        break;
			        
			    default: 
			    	bIsHoliday = false;
			}
		}
		else if (bLondon) {
			switch (dateId) {

		      // The following stock exchanges have been closed on these days due to holidays
			  case 20080101: case 20080321: case 20080324: case 20080505: case 20080526: case 20080825: case 20081225: case 20081226:
			  case 20090101: case 20090410: case 20090413: case 20090504: case 20090525: case 20090831: case 20091225: case 20091228:
			  case 20100101: case 20100402: case 20100405: case 20100503: case 20100531: case 20100830: case 20101227: case 20101228:
			  case 20110103: case 20110422: case 20110425: case 20110429: case 20110502: case 20110530: case 20110829: case 20111226: case 20111227: // Royal Wedding
			  case 20120102: case 20120406: case 20120409: case 20120507: case 20120604: case 20120605: case 20120827: case 20121225: case 20121226: // extra bank holiday
			  case 20130101: case 20130329: case 20130401: case 20130506: case 20130527: case 20130826: case 20131225: case 20131226:
			  case 20140101: case 20140418: case 20140421: case 20140505: case 20140526: case 20140825: case 20141225: case 20141226:
			  case 20150101: case 20150403: case 20150406: case 20150504: case 20150525: case 20150831: case 20151225: case 20151228:
			  case 20160101: case 20160325: case 20160328: case 20160502: case 20160530: case 20160829: case 20161226: case 20161227:
			  case 20170102: case 20170414: case 20170417: case 20170501: case 20170529: case 20170828: case 20171225: case 20171226:
			  case 20180101: case 20180330: case 20180402: case 20180507: case 20180528: case 20180827: case 20181225: case 20181226:
			  	
			        bIsHoliday = true;
			        break;
			        
			    default: 
			    	bIsHoliday = false;
			}
		}
		else if (bEuronext) {
			switch (dateId) {
			
			      // The following stock exchanges have been closed on these days due to holidays
				  case 20080101: case 20080321: case 20080324: case 20080501: case 20081225: case 20081226:
				  case 20090101: case 20090410: case 20090413: case 20090501: case 20091225:
				  case 20100101: case 20100402: case 20100405:
				  case 20110422: case 20110425:
				  case 20111226: 
				  	
				        bIsHoliday = true;
				        break;
				        
				    default: 
				    	bIsHoliday = false;
			}
		}
		else if (bGermany) {
			switch (dateId) {
			
			      // The following stock exchanges have been closed on these days due to holidays
				  case 20110422: case 20110425:
				  case 20111226: 
				  	
				        bIsHoliday = true;
				        break;
				        
				    default: 
				    	bIsHoliday = false;
			}
		}
		else if (bIndia) {
			switch (dateId) {
			
			  // The following stock exchanges have been closed on these days due to holidays
			  case 20120126: case 20120220: case 20120308: case 20120405: case 20120406: case 20120501: case 20120506: case 20120815: case 20120820: case 20120919: case 20121002: case 20121024: case 20121113: case 20121114: case 20121128: case 20121225:
			  case 20130327: case 20130329: case 20130419: case 20130424: case 20130501: case 20130809: case 20130815: case 20130909: case 20131002: case 20131016: case 20131104: case 20131115: case 20131225:
			  case 20140227: case 20140317: case 20140408: case 20140414: case 20140418: case 20140424: case 20140501: case 20140729: case 20140815: case 20140829: case 20141002: case 20141003: case 20141006: case 20141015: case 20141023: case 20141024: case 20141104: case 20141106: case 20141225: 
			  case 20150126: case 20150217: case 20150306: case 20150402: case 20150403: case 20150414: case 20150501: case 20150917: case 20150925: case 20151002: case 20151022: case 20151111: case 20151112: case 20151125: case 20151225:
			  case 20160126: case 20160307: case 20160324: case 20160325: case 20160414: case 20160415: case 20160419: case 20160706: case 20160815: case 20160905: case 20160913: case 20161011: case 20161012: case 20161031: case 20161114:
			  case 20170126: case 20170224: case 20170313: case 20170404: case 20170414: case 20170501: case 20170626: case 20170815: case 20170825: case 20171002: case 20171020: case 20171225:
			  case 20180126: case 20180213: case 20180302: case 20180329: case 20180330: case 20180501: case 20180815: case 20180817: case 20180822: case 20180913: case 20180920: case 20181002: case 20181018: case 20181107: case 20181108: case 20181123: case 20181225:
			  	
			        bIsHoliday = true;
			        break;
			        
			    default: 
			    	bIsHoliday = false;
			}
		}
		
		// Treasury yield symbols are also closed on these bond market holidays
		if (bBond && !bIsHoliday) {
			switch (dateId) {
				// Columbus Day and Veterans Day
				case 20091012: case 20091111: case 20101011: case 20101111: case 20111010: case 20111111:
					bIsHoliday = true;
					break;
				default:
					bIsHoliday = false;
			}
		}

		return bIsHoliday;
	}
	
	
}
