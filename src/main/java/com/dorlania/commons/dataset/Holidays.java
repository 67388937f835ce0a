package com.dorlania.commons.dataset;

public class Holidays {

  /**
   * Created eagerly when the class loads. The class holds no per-instance state, so all callers
   * share this single instance.
   */
  private static Holidays instance = new Holidays();

  public static Holidays getInstance() {
    return instance;
  }

  /**
   * Stored as HHMM, so 930 means 09:30. These fields are public and not final, so any caller can
   * change them, and none of the methods shown here reads them.
   */
  public static int defaultMarketOpen = 930;

  public static int defaultMarketClose = 1600;

  /**
   * The time is set to midnight, so only the date matters here, not the time of day.
   */
  public boolean isMarketHoliday(CompanyInfo companyInfo, int yyyy, int mm, int dd) {

    TimeStamp t = new TimeStamp(yyyy, mm, dd, 0, 0, 0);

    return isHoliday(companyInfo, t);
  }

  // a null time stamp means "now"; delayed data keeps the market open for the delay after the close
  public boolean isMarketOpen(CompanyInfo companyInfo, TimeStamp timeStamp, boolean isRealTime) {
    // Returns false rather than failing when there is no company record, so unknown symbols count
    // as closed.
    if (companyInfo == null) {
      return false;
    }

    if (timeStamp == null) {
      timeStamp = new TimeStamp();
    }

    int now = timeStamp.getHHMM();

    int marketOpen = companyInfo.getOpenTime();
    // The delay is added to the HHMM close with the hour carry, so 1550 plus 15 gives 1605.
    int marketClose = isRealTime ? companyInfo.getCloseTime(timeStamp)
        : TimeStamp.addMinutesToHHMM(companyInfo.getCloseTime(timeStamp), companyInfo.getDelayMinutes());

    // Monday through Friday are weekdays and the rest the weekend.
    boolean isWeekDay = timeStamp.isWeekDay();

    boolean isHoliday = isHoliday(companyInfo, timeStamp);

    // The open time is inclusive and the close time exclusive, so at exactly the close time, e.g.
    // 1600, the market already counts as closed.
    boolean isMarketOpen = isWeekDay && !isHoliday && now >= marketOpen && now < marketClose;

    return isMarketOpen;
  }

  /**
   * Uses TimeStamp's weekday rule, as isMarketOpen does, so the two methods agree on which days are
   * the weekend.
   */
  public boolean isWeekend(TimeStamp timeStamp) {
    return timeStamp.isWeekEnd();
  }

  // real-time settings
  public boolean isMarketOpen(CompanyInfo companyInfo) {
    return isMarketOpen(companyInfo, null, true);
  }

  // real-time settings
  public boolean isMarketOpen(CompanyInfo companyInfo, TimeStamp timeStamp) {
    return isMarketOpen(companyInfo, timeStamp, true);
  }

  /**
   * Always uses real-time rules, so delayed data that isMarketOpen would still report as open
   * already shows as closed here. A null timeStamp means now.
   */
  public boolean isMarketClosed(CompanyInfo companyInfo, TimeStamp timeStamp) {
    return !isMarketOpen(companyInfo, timeStamp, true);
  }

  // returns 1300 on early-close days, -1 otherwise
  public int getEarlyCloseTime(CompanyInfo companyInfo, TimeStamp t) {
    // Packs the date as yyyymmdd, the same form the holiday lists use, e.g. 2008-12-24 gives
    // 20081224.
    int tDay = t.getYear() * 10000 + t.getMonth() * 100 + t.getDay();

    boolean is1pmClose = false;

    // The CBOT flag is tested first, so a CBOT instrument uses only the first list even if it is
    // also non-US. The US list is used only when neither flag applies.
    if (companyInfo.isCbotStock()) {
      switch (tDay) {
        case 20041124:
          is1pmClose = true;
          break;
        case 20041126:
          is1pmClose = true;
          break;
        case 20041223:
          is1pmClose = true;
          break;

        case 20050710:
          is1pmClose = true;
          break;

        case 20051123:
          is1pmClose = true;
          break;
        case 20051125:
          is1pmClose = true;
          break;
        case 20051223:
          is1pmClose = true;
          break;

        case 20071005:
          is1pmClose = true;
          break;

        case 20071121:
          is1pmClose = true;
          break;

        case 20071123:
          is1pmClose = true;
          break;

        case 20071224:
          is1pmClose = true;
          break;

        case 20080703:
          is1pmClose = true;
          break;

        case 20081128:
          is1pmClose = true;
          break;

        case 20081224:
          is1pmClose = true;
          break;

        default:
          is1pmClose = false;
          break;
      }
    } else if (!companyInfo.isUS()) {
      switch (tDay) {
        case 20041224:
          is1pmClose = true;
          break;
        case 20051224:
          is1pmClose = true;
          break;
        case 20071224:
          is1pmClose = true;
          break;
        case 20081224:
          is1pmClose = true;
          break;
        case 20091224:
          is1pmClose = true;
          break;
        case 20101224:
          is1pmClose = true;
          break;
        case 20131224:
          is1pmClose = true;
          break;

        case 20151224:
          is1pmClose = true;
          break;

        default:
          is1pmClose = false;
          break;
      }
    } else {
      switch (tDay) {
        case 20041126: // Day after thanksgiving!
        case 20051125: // Day after thanksgiving!
        case 20060703:
        case 20061124:
        case 20070703:
          is1pmClose = true;
          break;
        case 20071123: // Day after thanksgiving!
          is1pmClose = true;
          break;
        case 20071224: // Christmas eve
          is1pmClose = true;
          break;

        case 20080703: // July 4 Friday
        	is1pmClose = true;
        	break;
        case 20081128: // Day after thanksgiving!
          is1pmClose = true;
          break;
        case 20081224: // Christmas eve
          is1pmClose = true;
          break;  
        case 20091127: // Day after thanksgiving!
          is1pmClose = true;
          break;
        case 20091224: // Christmas eve
          is1pmClose = true;
          break;
        case 20101126: // Day after thanksgiving!
          is1pmClose = true;
          break;
        case 20111125: // Day after thanksgiving!
          is1pmClose = true;
          break;
        case 20120703:
          is1pmClose = true;
          break;           
        case 20121123: // Day after thanksgiving!
          is1pmClose = true;
          break;
        case 20121224: // Christmas eve
          is1pmClose = true;
          break;
        case 20130703:
          is1pmClose = true;
          break;           
        case 20131129: // Day after thanksgiving!
          is1pmClose = true;
          break;
        case 20131224: // Christmas eve
          is1pmClose = true;
          break;
        case 20140703: 
          is1pmClose = true;
          break;           
        case 20141128: // Day after thanksgiving!
          is1pmClose = true;
          break;
        case 20141224: // Christmas eve
          is1pmClose = true;
          break;
        case 20151127: // Day after thanksgiving!
          is1pmClose = true;
          break;
		case 20151224: // Christmas eve
          is1pmClose = true;
          break;

	    case 20161125: // Day after thanksgiving!
	      is1pmClose = true;
	      break;

	    case 20170703: 
	      is1pmClose = true;
	      break;
	    case 20171124: // Day after thanksgiving!
	      is1pmClose = true;
	      break;
	    default:
	      is1pmClose = false;

      }
    }

    // Callers must treat -1 as no early close, and 1300 as 13:00 in the HHMM form used by
    // isMarketOpen.
    if (is1pmClose) {
      return 1300;
    }
    // Returned for any date not listed, including every date after the last entry.
    return -1;
  }

  /**
   * Reads the symbol, currency and exchange from the company record. A null in any of the three
   * fails in the equals and startsWith calls below.
   */
  public boolean isHoliday(CompanyInfo companyInfo, TimeStamp t) {
    return isHoliday(companyInfo.getSymbol(), companyInfo.getCurrency(), companyInfo.getExchange(),
        t.getYear(), t.getMonth(), t.getDay());
  }

  /**
   * Each market keeps an explicit list of dates. A date past the last entry of its list returns
   * false, so that market then looks open on every weekday. Weekends are not checked here.
   */
  public static boolean isHoliday(String symbol, String currency, String exch, int year, int month,
      int day) {
    boolean isHoliday = false;
    // Operator precedence binds && tighter than ||, so the CAD check applies only to the INDX
    // exchange; TSE, TSXV, CSE and NEO count as Canadian whatever the currency.
    boolean isCA = (exch.equals("TSE") || exch.equals("TSXV") || exch.equals("CSE")
        || exch.equals("NEO") || exch.equals("INDX") && currency.equals("CAD"));
    // Here && also binds first: LSE counts as London with any currency, while INDX needs GBX or
    // GBP.
    boolean isLondon = exch.equals("LSE") || exch.equals("INDX") && currency.equals("GBX")
        || exch.equals("INDX") && currency.equals("GBP");
    boolean isEuronext = exch.equals("ENXT");
    boolean isGermany = exch.equals("DEUT");
    boolean isIndia = exch.equals("NSE");

    // Not read anywhere below; the calendar is chosen by exchange, and US is the fallback.
    boolean isForeign = !currency.equals("USD");

    boolean isBond = symbol.equalsIgnoreCase("$IRX") || symbol.equalsIgnoreCase("$FVX")
        || symbol.equalsIgnoreCase("$TNX") || symbol.equalsIgnoreCase("$TYX");

    boolean isDP = symbol.startsWith("!");

    boolean isUserDefined = symbol.indexOf("@") != -1;

    // US is whatever is not one of the other five markets, so any unrecognised exchange falls back
    // to the US calendar.
    boolean isUS = !isCA && !isLondon && !isEuronext && !isGermany && !isIndia;

    // date encoded as yyyymmdd
    int tDay = year * 10000 + month * 100 + day;

    // A symbol containing "@" is never treated as a holiday, whatever its exchange or date.
    if (isUserDefined) {
      return false;
    }

    // A symbol starting with "!" uses the US calendar even when its exchange matched another
    // market, because this test runs before the other branches.
    if (isUS || isDP) {
      switch (tDay) {
        case 19900101:  // NYD
        case 19900219:  // PD
        case 19900413:  // Good Friday
        case 19900528:  // Memorial
        case 19900704:  // Independence
        case 19900903:  // Labor
        case 19901122:  // Thanksgiving
        case 19901225:  // CD
        case 19910101:  // NYD
        case 19910218:  // PD
        case 19910329:  // Good Friday
        case 19910527:  // Memorial Day
        case 19910704:  // Independence
        case 19910902:  // Labor
        case 19911128:  // Thanksgiving
        case 19911225:  // CD
        case 19920101:  // NYD
        case 19920217:  // PD
        case 19920417:  // Good Friday
        case 19920525:  // Memorial Day
        case 19920703:  // Independence Day
        case 19920907:  // Labor Day
        case 19921126:  // Thanksgiving
        case 19921225:  // CD
        case 19930101:  // NYD
        case 19930215:  // PD
        case 19930409:  // Good Friday
        case 19930531:  // Memorial Day
        case 19930705:  // Independence Day
        case 19930906:  // Labor Day
        case 19931125:  // Thanksgiving Day
        case 19931224:  // CD
        case 19940221:  // PD
        case 19940401:  // Good Friday
        case 19940427:
        case 19940530:  // Memorial Day
        case 19940704:  // Independence Day
        case 19940905:  // Labor Day
        case 19941124:  // Thanksgiving Day
        case 19941226:  // CD (observed)
        case 19950102:  // NYD observed
        case 19950220:  // PD
        case 19950414:  // Good Friday
        case 19950529:  // Memorial Day
        case 19950704:  // Independence Day
        case 19950904:  // Labor Day
        case 19951123:  // Thanksgiving Day
        case 19951225:  // CD
        case 19960101:  // NYD
        case 19960219:  // Presidents' Day / PD
        case 19960405:  // Good Friday
        case 19960527:  // Memorial Day
        case 19960704:  // Independence Day
        case 19960902:  // Labor Day
        case 19961128:  // Thanksgiving Day
        case 19961225:  // CD
        case 19970101:  // NYD
        case 19970217:  // PD
        case 19970328:  // Good Friday
        case 19970526:  // Memorial Day
        case 19970704:  // Independence Day
        case 19970901:  // Labor Day
        case 19971127:  // Thanksgiving Day
        case 19971225:  // CD
        case 19980101:  // NYD
        case 19980216:  // PD
        case 19980410:  // Good Friday
        case 19980525:  // Memorial Day
        case 19980703:  // Independence Day observed
        case 19980907:  // Labor Day
        case 19981126:  // Thanksgiving Day
        case 19981225:  // CD
        case 19990101:  // NYD
        case 19990215:  // PD
        case 19990402:  // Good Friday
        case 19990531:  // Memorial Day
        case 19990705:  // Independence Day
        case 19990906:  // Labor Day
        case 19991125:  // Thanksgiving
        case 19991224:  // CD (observed)
        case 20000101:  // NYD
        case 20000117:  // Martin Luther King Day
        case 20000221:  // Presidents' Day
        case 20000421:  // Good Friday
        case 20000529:  // Memorial Day
        case 20000704:  // Independence Day
        case 20000904:  // Labor Day
        case 20001123:  // Thanksgiving
        case 20001225:  // CD
        case 20010101:  // NYD
        case 20010115:  // Martin Luther King Day
        case 20010219:  // Presidents' Day
        case 20010413:  // Good Friday
        case 20010528:  // Memorial Day
        case 20010704:  // Independence Day
        case 20010903:  // Labor Day
        case 20010911:  // Terrorist attack - Markets closed (9/11/2001 until 9/14/2001)
        case 20010912:  // Terrorist attack - Markets closed
        case 20010913:  // Terrorist attack - Markets closed
        case 20010914:  // Terrorist attack - Markets closed
        case 20011122:  // Thanksgiving
        case 20011225:  // Christmas Day
        case 20020101:  // New Year's Day
        case 20020121:  // Martin Luther King, Jr. day
        case 20020218:  // George Washington's birthday
        case 20020329:  // Good Friday
        case 20020527:  // Memorial Day
        case 20020704:  // Independence Day
        case 20020902:  // Labor Day
        case 20021128:  // Thanksgiving Day
        case 20021225:  // Christmas Day
        case 20030101:  // New Year's Day
        case 20030120:  // Martin Luther King, Jr. day
        case 20030217:  // George Washington's birthday
        case 20030418:  // Good Friday
        case 20030526:  // Memorial Day
        case 20030704:  // Independence Day
        case 20030901:  // Labor Day
        case 20031127:  // Thanksgiving Day
        case 20031225:  // Christmas Day
        case 20040101:  // New Year's Day - Thursday
        case 20040119:  // Martin Luther King, Jr. day
        case 20040216:  // George Washington's birthday
        case 20040409:  // Good Friday
        case 20040531:  // Memorial Day
        case 20040611:
        case 20040705:  // Independence Day
        case 20040906:  // Labor Day
        case 20041125:  // Thanksgiving Day
        case 20041224:  // Christmas Day (observed)
        case 20050117:  // Martin Luther King, Jr. day
        case 20050221:  // George Washington's birthday
        case 20050325:  // Good Friday
        case 20050530:  // Memorial Day
        case 20050704:  // Independence Day
        case 20050905:  // Labor Day
        case 20051124:  // Thanksgiving Day
        case 20051226:  // Christmas Day (observed)
        case 20060102:  // New Year's Day (observed)
        case 20060116:  // Martin Luther King, Jr. day
        case 20060220:  // George Washington's birthday
        case 20060414:  // Good Friday
        case 20060529:  // Memorial Day
        case 20060704:  // Independence Day
        case 20060904:  // Labor Day
        case 20061123:  // Thanksgiving Day
        case 20061225:  // Christmas Day
        case 20070101:  // New Year's Day
        case 20070102:
        case 20070115:  // Martin Luther King, Jr. day
        case 20070219:  // George Washington's birthday
        case 20070406:  // Good Friday
        case 20070528:  // Memorial Day
        case 20070704:  // Independence Day
        case 20070903:  // Labor Day
        case 20071122:  // Thanksgiving Day
        case 20071225:  // Christmas Day
        case 20080101:  // New Year's Day
        case 20080121:  // Martin Luther King, Jr. day
        case 20080218:  // George Washington's birthday
        case 20080321:  // Good Friday
        case 20080526:  // Memorial Day
        case 20080704:  // Independence Day
        case 20080901:  // Labor Day
        case 20081127:  // Thanksgiving Day
        case 20081225:  // Christmas Day
        case 20090101:  // New Year's Day
        case 20090119:  // Martin Luther King, Jr. day
        case 20090216:  // George Washington`s birthday
        case 20090410:  // Good Friday
        case 20090525:  // Memorial Day
        case 20090703:  // Independence Day observed
        case 20090907:  // Labor Day
        case 20091126:  // Thanksgiving Day
        case 20091225:  // Christmas Day
        case 20100101:  // New Year's Day
        case 20100118:  // Martin Luther King, Jr. day
        case 20100215:  // George Washington's birthday
        case 20100402:  // Good Friday
        case 20100531:  // Memorial day
        case 20100705:  // Independence Day (observed)
        case 20100906:  // Labor Day
        case 20101125:  // Thanksgiving Day
        case 20101224:  // Christmas day (observed)
        case 20110117:  // Martin Luther King, Jr. day
        case 20110221:  // George Washington's birthday
        case 20110422:  // Good Friday
        case 20110530:  // Memorial day
        case 20110704:  // Independence Day
        case 20110905:  // Labor Day
        case 20111124:  // Thanksgiving
        case 20111226:  // Monday - Christmas (observed)
        case 20120102:  // Monday - New Year's Day (observed) 
        case 20120116:  // January 16, Martin Luther King Jr. Day
        case 20120220:  // February 20, Presidents' Day/George Washington's Birthday
        case 20120406:  // April 6, Good Friday
        case 20120528:  // May 28, Memorial Day
        case 20120704:  // July 4, Independence Day
        case 20120903:  // September 3, Labor Day
        case 20121029:  // Oct 29 Hurricane Sandy
        case 20121030:  // Oct 30 Hurricane Sandy
        case 20121122:  // Thanksgiving
        case 20121225:  // Christmas
        case 20130101: // New Year's Day
        case 20130121: // Martin Luther King Day
        case 20130218: // Presidents Day
        case 20130329: // Good Friday
        case 20130527: // Memorial Day
        case 20130704: // Independence Day
        case 20130902: //Labor Day
        case 20131128: //Thanksgiving
        case 20131225: // Christmas
        case 20140101: // New Year's Day
        case 20140120: // Martin Luther King, Jr. Day
        case 20140217: // Washington's Birthday
        case 20140418: // Good Friday
        case 20140526: // Memorial Day
        case 20140704: // Independence Day
        case 20140901: // Labor Day
        case 20141127: // Thanksgiving 
        case 20141225: // Christmas  
        case 20150101: // New Year's Day
        case 20150119: // Martin Luther King, Jr. Day
        case 20150216: // Washington's Birthday
        case 20150403: // Good Friday
        case 20150525: // Memorial Day
        case 20150703: // Independence Day
        case 20150907: // Labor Day
        case 20151126: // Thanksgiving Day
        case 20151225: // Christmas Day
        case 20160101: // New Year's Day
        case 20160118: // MLK Day
        case 20160215: // Presidents Day
        case 20160325: // Good Friday
        case 20160530: // Memorial Day
        case 20160704: // July 4
        case 20160905: // Labor Day
        case 20161124:
        case 20161226:
		case 20170102: // New Year's Day (observed)
		case 20170116: // Jan 16, MLK Jr Day
		case 20170220: // Feb 20, Presidents Day
		case 20170414: // Apr 14, Good Friday
		case 20170529: // May 29, Memorial Day
		case 20170704: // July 4
		case 20170904: // Labor Day
		case 20171123: // Thanksgiving

		case 20171225: // Xmas
		case 20180101:  // 1/1/2018
		case 20180115:  // 1/15/2018
		case 20180219:  // 2/19/2018
		case 20180330:  // 3/30/2018
		case 20180528:  // 5/28/2018
		case 20180704:  // 7/4/2018
		case 20180903:  // 9/3/2018
		case 20181122:  // 11/22/2018
		case 20181225:  // 12/25/2018


          // Every case above falls through to this one assignment. A new date needs only another
          // case label in this group.
          isHoliday = true;
          break;
        default:
          isHoliday = false;
      }

    } else if (isCA) {
      switch (tDay) {
        case 19970101: // NYD
        case 19970328: // Good Friday
        case 19970519: // Victoria Day
        case 19970701: // Canada Day
        case 19970804: // Civic Day
        case 19970901: // Labour Day
        case 19971013: // Thanksgiving
        case 19971225: // CD
        case 19971226: // Boxing Day
        case 19980101: // NYD
        case 19980410: // Good Friday
        case 19980518: // Victoria Day
        case 19980701: // Canada Day
        case 19980803: // Civic Day
        case 19980907: // Labour Day
        case 19981012: // Thanksgiving
        case 19981225: // CD
        case 19981226: // Boxing Day
        case 19990101: // NYD
        case 19990402: // Good Friday
        case 19990517: // Victoria Day
        case 19990701: // Canada Day
        case 19990802: // Civic Day
        case 19990906: // Labour Day
        case 19991011: // Thanksgiving Day
        case 19991224: // CD (observed)
        case 19991226: // Boxing Day
        case 20000103: // New Year's Day (observed)
        case 20000421: // Good Friday
        case 20000522: // Victoria Day
        case 20000701: // Canada Day
        case 20000807: // Civic Day
        case 20000904: // Labour Day
        case 20001009: // Thanksgiving
        case 20001225: // CD
        case 20001226: // Boxing Day
        case 20010101: // NYD
        case 20010413: // Good Friday
        case 20010521: // Victoria Day
        case 20010701: // Canada Day
        case 20010806: // Civic Holiday
        case 20010903: // Labour Day
        case 20011008: // Thanksgiving Day
        case 20011225: // Christmas Day
        case 20011226: // Boxing Day
        case 20020101: // New Year's Day
        case 20020329: // Good Friday
        case 20020520: // Victoria Day
        case 20020701: // Canada Day
        case 20020805: // Civic Day
        case 20020902: // Labour Day
        case 20021014: // Thanksgiving Day
        case 20021225: // CD
        case 20021226: // Boxing Day
        case 20030101: //New Year's Day
        case 20030418: // Good Friday
        case 20030519: // Victoria Day
        case 20030701: // Canada Day
        case 20030804: // Civic Holiday
        case 20030901: // Labour Day
        case 20031013: // Thanksgiving Day
        case 20031225:// Christmas Day
        case 20031226: // Boxing Day
        case 20040101:
        case 20040409:
        case 20040524:
        case 20040701:
        case 20040802:
        case 20040906:
        case 20041011:
        case 20041227:
        case 20041228:
        case 20050103:
        case 20050325:
        case 20050523:
        case 20050701:
        case 20050801:
        case 20050905:
        case 20051010:
        case 20051226:
        case 20051227:
        case 20060102:
        case 20060414:
        case 20060522:
        case 20060703:
        case 20060807:
        case 20060904:
        case 20061009:
        case 20061225:
        case 20061226:
        case 20070101:
        case 20070406:
        case 20070521:
        case 20070702:
        case 20070806:
        case 20070903:
        case 20071008:
        case 20071225:
        case 20071226:
        case 20080101: // New Year's Day
        case 20080218: // Family Day
        case 20080321: // Good Friday
        case 20080519: // Victoria Day
        case 20080701: // Canada Day
        case 20080804: // Civic Holiday
        case 20080901: // Labour Day
        case 20081013: // Thanksgiving day
        case 20081225: // Christmas Day (Thursday 25)
        case 20081226: // Boxing Day
        case 20090101: // New Year's Day
        case 20090216: // Family Day
        case 20090410: // Good Friday
        case 20090518: // Victoria Day - May 18, Monday
        case 20090701: // Canada Day - July 1, Wednesday
        case 20090803: // Civic Holiday - August 3, Monday
        case 20090907: // Labour Day - September 7, Monday
        case 20091012: // Thanksgiving Day - October 12, Monday
        case 20091225: // Christmas Day - December 25, Friday
        case 20091228: // Boxing Day (observed) - December 28, Monday
        case 20100101: // New Year's Day
        case 20100215: // Family Day - February 15, Monday
        case 20100402: // Good Friday - April 2, Friday
        case 20100524: // Victoria Day - May 24, Monday
        case 20100701: // Canada Day - July 1, Thursday
        case 20100802: // Civic Holiday - August 2, Monday
        case 20100906: // Labour Day - September 6, Monday
        case 20101011: // Thanksgiving Day - October 11, Monday
        case 20101227: // Christmas Day (observed) - December 27, Monday
        case 20101228: // Boxing Day (observed) - December 28, Tuesday
        case 20110103: // New Year's Day (observed) - January 3, Monday
        case 20110221: // Family Day - February 21, Monday
        case 20110422: // Good Friday
        case 20110523: // Victoria Day (observed)
        case 20110701: // Canada Day
        case 20110801: // Civic Holiday
        case 20110905: // Labour Day
        case 20111010: // Thanksgiving Day
        case 20111226: // Christmas Day
        case 20111227: // Boxing Day
        case 20120102: // New Year's Day
        case 20120220: // February 20, Family Day
        case 20120406: // April 6, Good Friday
        case 20120521: // May 21, Victoria Day
        case 20120702: // July 2, Canada Day
        case 20120806: // August 6, Civic Holiday
        case 20120903: // September 3, Labour Day
        case 20121008: // October 8, Thanksgiving Day
        case 20121225: // Christmas Day
        case 20121226: // Boxing Day
        case 20130101: // New Year's Day
        case 20130218: // Family Day
        case 20130329: // Good Friday
        case 20130520: // Victoria Day
        case 20130701: // Canada Day
        case 20130805: // Civic Holiday
        case 20130902: // Labour Day
        case 20131014: // Thanksgiving Day
        case 20131225: // Christmas Day
        case 20131226: // Boxing Day
        case 20140101: // New Year's Day
        case 20140217: // Family Day
        case 20140418: // Good Friday
        case 20140519: // Victoria Day
        case 20140701: // Canada Day
        case 20140804: // Civic Holiday
        case 20140901: // Labour Day
        case 20141013: // Thanksgiving Day
        case 20141225: // Christmas Day
        case 20141226: // Boxing Day
        case 20150101: // New Year's Day
        case 20150216: // Family Day
        case 20150403: // Good Friday
        case 20150518: // Victoria Day
        case 20150701: // Canada Day
        case 20150803: // Civic Holiday
        case 20150907: // Labour Day
        case 20151012: // Thanksgiving Day
        case 20151225: // Christmas Day
        case 20151228: // Boxing Day
        case 20160101: // New Year's Day
        case 20160215: // Family Day
        case 20160325: // Good Friday
        case 20160523: // Victoria Day
        case 20160701: // Canada Day
        case 20160801: // Civic Holiday
        case 20160905: // Labour Day
        case 20161010: // Thanksgiving Day
        case 20161226: // Christmas Day
        case 20161227: // Boxing Day
	    	case 20170102: // New Year's Day
		    case 20170220: // Family Day
		    case 20170414: // Good Friday
		    case 20170522: // Victoria Day
		    case 20170703: // Canada Day
		    case 20170807: // Civic Holiday
		    case 20170904: // Labour Day
		    case 20171009: // Thanksgiving
		    case 20171225: // Christmas
		  	case 20171226: // Boxing Day
        case 20180101: // New Year's Day
        case 20180219: // Family Day
        case 20180330: // Good Friday
        case 20180521: // Victoria Day
        case 20180702: // Canada Day - July 2, Monday
        case 20180806: // Civic Holiday
        case 20180903: // Labour Day
        case 20181008: // Thanksgiving
        case 20181225: // Christmas
        case 20181226: // Boxing Day


          isHoliday = true;
          break;
        default:
          isHoliday = false;
      }
    } else if (isLondon) {
      switch (tDay) {
        case 20080101: // NYD
        case 20080321: // Good Friday
        case 20080324: // Easter Monday
        case 20080505: // May Bank Holiday
        case 20080526: // Spring Bank Holiday
        case 20080825: // Summer Bank Holiday
        case 20081225: // CD
        case 20081226: // Boxing Day
        case 20090101: // NYD
        case 20090410: // Good Friday
        case 20090413: // Easter Monday
        case 20090504: // May Day
        case 20090525: // Spring Bank Holiday
        case 20090831: // Summer Bank Holiday
        case 20091225: // CD
        case 20091228: // Boxing Day (observed)
        case 20100101: // NYD
        case 20100402: // Good Friday
        case 20100405: // Easter Monday
        case 20100503: // May Day
        case 20100531: // Spring Bank Holiday
        case 20100830: // Summer Bank Holiday
        case 20101227: // CD (observed)
        case 20101228: // Boxing Day (observed)
        case 20110103: // New Year's Day (observed)
        case 20110422: // Good Friday
        case 20110425: // Easter Monday
        case 20110429: // Royal Wedding
        case 20110502: // May Bank Holiday
        case 20110530: // Spring Bank Holiday
        case 20110829: // Summer Bank Holiday
        case 20111226: // CD (observed)
        case 20111227: // Boxing Day (observed)
        case 20120102: // New Year's Day (observed)
        case 20120406: // Good Friday
        case 20120409: // Easter Monday
        case 20120507: // May Bank Holiday
        case 20120604: // Diamond Jubilee
        case 20120605: // Spring Bank Holiday
        case 20120827: // Summer Bank Holiday
        case 20121225: // CD
        case 20121226: // Boxing Day
        case 20130101: // NYD
        case 20130329: // Good Friday
        case 20130401: // Easter Monday
        case 20130506: // May Bank Holiday
        case 20130527: // Spring Bank Holiday
        case 20130826: // Summer Bank Holiday
        case 20131225: // CD
        case 20131226: // Boxing Day
        case 20140101: // NYD
        case 20140418: // Good Friday
        case 20140421: // Easter Monday
        case 20140505: // May Bank Holiday
        case 20140526: // Spring Bank Holiday
        case 20140825: // Summer Bank Holiday
        case 20141225: // CD
        case 20141226: // Boxing Day
        case 20150101: // NYD
        case 20150403: // Good Friday
        case 20150406: // Easter Monday
        case 20150504: // May Bank Holiday
        case 20150525: // Spring Bank Holiday
        case 20150831: // Summer Bank Holiday
        case 20151225: // CD
        case 20151228: // Boxing Day (observed)
        case 20160101: // NYD
        case 20160325: // Good Friday
        case 20160328: // Easter Monday
        case 20160502: // May Bank Holiday
        case 20160530: // Spring Bank Holiday
        case 20160829: // Summer Bank Holiday
        case 20161226: // CD (observed)
        case 20161227: // Boxing Day (observed)
	    case 20170102: // New Year's Day
		case 20170414: // Good Friday
		case 20170417: // Easter Monday
		case 20170501: // May Bank Holiday
		case 20170529: // Spring Bank Holiday
		case 20170828: // Summer Bank Holiday
		case 20171225: // CD
		case 20171226: // Boxing Day
        case 20180101: // NYD
        case 20180330: // Good Friday
        case 20180402: // Easter Monday
        case 20180507: // May Bank Holiday
        case 20180528: // Spring Bank Holiday
        case 20180827: // Summer Bank Holiday
        case 20181225: // CD
        case 20181226: // Boxing Day

          isHoliday = true;
          break;
        default:
          isHoliday = false;
      }
    } else if (isEuronext) {
      switch (tDay) {
        case 20080101: // NYD
        case 20080321: // Good Friday
        case 20080324: // Easter Monday
        case 20080501: // Labour Day
        case 20081225: // CD
        case 20081226: // Boxing Day
        case 20090101: // NYD
        case 20090410: // Good Friday
        case 20090413: // Easter Monday
        case 20090501: // Labour Day
        case 20091225: // Christmas Day
        case 20100101: // NYD
        case 20100402: // Good Friday
        case 20100405: // Easter Monday
        case 20110422: // Good Friday
        case 20110425: // Easter Monday
        case 20111226: // Boxing Day

          isHoliday = true;
          break;
        default:
          isHoliday = false;
      }
    } else if (isGermany) {
      switch (tDay) {
        case 20110422: // Good Friday
        case 20110425: // Easter Monday
        case 20111226: // Boxing Day

          isHoliday = true;
          break;
        default:
          isHoliday = false;
      }
    } else if (isIndia) {
      switch (tDay) {
        case 20120126: // January 26: Republic Day
        case 20120220: // February 20: Maha Shivratri
        case 20120308: // March 8
        case 20120405: // April 5
        case 20120406: // April 6: Good Friday
        case 20120501: // May 1: Maharashtra Day
        case 20120506: // May 6
        case 20120815: // August 15: Independence Day
        case 20120820: // August 20
        case 20120919: // September 19: Ganesh Chaturthi
        case 20121002: // October 2: Mahatma Gandhi's Birthday
        case 20121024: // October 24: Dussehra (Vijaya Dashami)
        case 20121113: // November 13: Diwali/Deepavali
        case 20121114: // November 14: Diwali/Deepavali
        case 20121128: // November 28
        case 20121225: // December 25: Christmas

        case 20130327: // March 27
        case 20130329: // March 29: Good Friday
        case 20130419: // April 19
        case 20130424: // April 24
        case 20130501: // May 1: Maharashtra Day
        case 20130809: // August 9
        case 20130815: // August 15: Independence Day
        case 20130909: // September 9
        case 20131002: // October 2: Gandhi Jayanti
        case 20131016: // October 16
        case 20131104: // November 4
        case 20131115: // November 15
        case 20131225: // December 25: Christmas

        case 20140227: // February 27: Mahashivratri
        case 20140317: // March 17: Holi (Dhuli)
        case 20140408: // April 8
        case 20140414: // April 14: Dr. Ambedkars Jayanti
        case 20140418: // April 18: Good Friday
        case 20140424: // April 24
        case 20140501: // May 1: Maharashtra Day
        case 20140729: // July 29: Ramadan Id
        case 20140815: // August 15: Independence Day
        case 20140829: // August 29: Ganesh Chaturthi
        case 20141002: // October 2: Mahatma Gandhi Jayanti
        case 20141003: // October 3
        case 20141006: // October 6
        case 20141015: // October 15
        case 20141023: // October 23
        case 20141024: // October 24
        case 20141104: // November 4
        case 20141106: // November 6
        case 20141225: // December 25: Christmas

        case 20150126: // January 26: Republic Day
        case 20150217: // February 17: Maha Shivaratri
        case 20150306: // March 6: Holi
        case 20150402: // April 2: Mahavir Jayanti
        case 20150403: // April 3: Good Friday
        case 20150414: // April 14: Dr.Baba Saheb Ambedkar Jayanti
        case 20150501: // May 1: Maharashtra Day
        case 20150917: // September 17: Ganesh Chaturthi
        case 20150925: // September 25: Bakri Id
        case 20151002: // October 2: Mahatma Gandhi Jayanti
        case 20151022: // October 22: Dussehra
        case 20151111: // November 11: Diwali/Diwali-Balipratipada
        case 20151112: // November 12
        case 20151125: // November 25
        case 20151225: // December 25: Christmas

        case 20160126: // January 26: Republic Day
        case 20160307: // March 7: Maha Shivratri
        case 20160324: // March 24: Holi
        case 20160325: // March 25: Good Friday
        case 20160414: // April 14: Dr. Baba Saheb Ambedkar Jayanti
        case 20160415: // April 15: Ram Navami
        case 20160419: // April 19: Mahavir Jayanti
        case 20160706: // July 06: Ramzan Id/Eid-ul-Fitar
        case 20160815: // August 15: Independence Day
        case 20160905: // September 05: Ganesh Chaturthi
        case 20160913: // September 13
        case 20161011: // October 11: Dussehra
        case 20161012: // October 12
        case 20161031: // October 31: Diwali-Balipratipada
        case 20161114: // November 14

	    case 20170126: // Republic Day
		case 20170224: // Maha Shivratri
		case 20170313: // Holi
		case 20170404: // Ram Navami
		case 20170414: // Dr. Baba Saheb Ambedkar Jayanti
		case 20170501: // Maharashtra Day
		case 20170626: // Id-Ul-Fitr (Ramzan Id)
		case 20170815: // Independence Day
		case 20170825: // Ganesh Chaturthi
		case 20171002: // Mahatma Gandhi Jayanti
		case 20171020: // October 20
		case 20171225: // Christmas
        case 20180126: // January 26
        case 20180213: // February 13
        case 20180302: // March 02
        case 20180329: // March 29
        case 20180330: // March 30
        case 20180501: // May 01
        case 20180815: // August 15
        case 20180817: // August 17
        case 20180822: // August 22
        case 20180913: // September 13
        case 20180920: // September 20
        case 20181002: // October 02
        case 20181018: // October 18
        case 20181107: // November 07
        case 20181108: // November 08
        case 20181123: // November 23
        case 20181225: // December 25

          isHoliday = true;
          break;
        default:
          isHoliday = false;
      }
    }


    // For the four listed bond symbols this adds extra closed days on top of the market calendar.
    // It runs only when no market holiday matched, so it never clears a holiday.
    if (isBond && !isHoliday) {
      switch (tDay) {
        case 20091012: //Columbus Day
        case 20091111: //Veterans Day
        case 20101011: //Columbus Day
        case 20101111: //Veterans Day
        case 20111010: // October 10 Columbus day
        case 20111111: // November 11 Veterans day
          isHoliday = true;
          break;
        default:
          // Only reachable when isHoliday was already false, so this leaves the result unchanged.
          isHoliday = false;
      }
    }

    return isHoliday;
  }
}
