/*
 * Integration tests against a live database named by the test.jdbc.url system property.
 * insertCompanies writes five CompanyInfo rows and loads a CompanyInfo for each into static fields
 * every test shares; deleteCompanies removes the rows and then closes the connection. The tests
 * check MarketLib, Holidays and MarketHours on business-day walks, opening hours, delays and
 * holidays for US, Toronto, London, Indian and CBOT symbols. They also send a DataSet through
 * SerializeUtil's two Vector encodings and Java serialization.
 */
package com.dorlania.commons.dataset;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlania.commons.MarketLib;
import com.dorlania.commons.datastructures.DateTime;
import com.dorlania.commons.sql.SqlConnection;
import com.dorlania.commons.utilities.MarketHours;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CompanyInfo read from MariaDB, and the market calendars that run on it. */
class MarketCalendarTest {

	static SqlConnection sql;
	static CompanyInfo ibm, royal, vod, tata, corn;

	/**
	 * Columns in table order: symbol, exchange, currency, open and close as HHMM, data delay in
	 * minutes, and time zone, which ZC leaves empty.
	 */
	static final Object[][] ROWS = {
		{ "IBM", "NYSE", "USD", 930, 1600, 15, "America/New_York" },
		{ "RY.TO", "TSE", "CAD", 930, 1600, 15, "America/Toronto" },
		{ "VOD.L", "LSE", "GBX", 800, 1630, 45, "Europe/London" },
		{ "TATAMOTORS.IN", "NSE", "INR", 915, 1530, 0, "Asia/Kolkata" },
		{ "ZC", "CBOT", "USD", 930, 1415, 10, "" },
	};

	@BeforeAll
	static void insertCompanies() throws Exception {
		sql = new SqlConnection(System.getProperty("test.jdbc.url"), 5);
		// REPLACE overwrites any row with the same key, so rows left by an earlier run cannot make
		// the insert fail; the positional VALUES list needs ROWS in the table's column order.
		try (PreparedStatement st = sql.getConn().prepareStatement("REPLACE INTO CompanyInfo VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			for (Object[] row : ROWS) {
				// JDBC parameter indexes start at 1, hence i + 1.
				for (int i = 0; i < row.length; i++)
					st.setObject(i + 1, row[i]);
				st.executeUpdate();
			}
		}
		ibm = new CompanyInfo("IBM", sql);
		royal = new CompanyInfo("RY.TO", sql);
		vod = new CompanyInfo("VOD.L", sql);
		tata = new CompanyInfo("TATAMOTORS.IN", sql);
		corn = new CompanyInfo("ZC", sql);
	}

	@AfterAll
	static void deleteCompanies() throws Exception {
		for (Object[] row : ROWS) {
			try (PreparedStatement st = sql.getConn().prepareStatement("DELETE FROM CompanyInfo WHERE Symbol = ?")) {
				st.setString(1, (String) row[0]);
				st.executeUpdate();
			}
		}
		sql.closeConnection();
	}

	static String day(TimeStamp t) {
		return t.getDate("yyyy-MM-dd HH:mm");
	}

	@Test
	void readsTheCompanyRow() {
		assertEquals("TATAMOTORS.IN", tata.getSymbol());
		assertEquals("NSE", tata.getExchange());
		assertEquals(915, tata.getOpenTime());
		// 915 splits into hour 9 and minute 15, and the 1530 close into 15 and 30.
		assertEquals(9, tata.getOpenHour());
		assertEquals(15, tata.getOpenMinute());
		assertEquals(15, tata.getCloseHour());
		assertEquals(30, tata.getCloseMinute());
		assertEquals("Asia/Kolkata", tata.getTimeZone());
		assertTrue(ibm.isUS());
		assertFalse(tata.isUS());
		assertTrue(corn.isCbotStock());
		// A daily bar spans the whole session: 09:15 to 15:30 is 6 hours 15 minutes, 375 minutes.
		assertEquals(375, DataPeriod.getMinutesPerBar(tata, "DAILY"));
		assertThrows(SQLException.class, () -> new CompanyInfo("NOSUCH", sql));
	}

	@Test
	void marketLibWalksBusinessDays() {
		// 2018-01-15 is Martin Luther King day, 13 and 14 the weekend
		TimeStamp tuesdayEarly = new TimeStamp(2018, 1, 16, 9, 0, 0);
		// At 09:00 Tuesday the session has not opened, Monday is a holiday and 13 to 14 the
		// weekend, so the walk lands on Friday.
		assertEquals("2018-01-12 09:30", day(MarketLib.getLastMarketOpen(ibm, tuesdayEarly, true)));
		assertEquals("2018-01-12 09:30", day(MarketLib.getLastMarketOpen(ibm, new TimeStamp(2018, 1, 14, 12, 0, 0), true)));
		assertEquals("2018-01-16 09:30", day(MarketLib.getLastMarketOpen(ibm, new TimeStamp(2018, 1, 16, 9, 40, 0), true)));
		// delayed data opens 15 minutes later
		assertEquals("2018-01-12 09:30", day(MarketLib.getLastMarketOpen(ibm, new TimeStamp(2018, 1, 16, 9, 40, 0), false)));

		TimeStamp friday = new TimeStamp(2018, 1, 12, 10, 0, 0);
		TimeStamp tuesday = new TimeStamp(2018, 1, 16, 10, 0, 0);
		// Friday to Tuesday passes the weekend and the holiday, one business day; swapping the
		// ends gives −1 and a null end gives 0.
		assertEquals(1f, MarketLib.getDeltaBusinessDays(ibm, friday, tuesday, true));
		assertEquals(-1f, MarketLib.getDeltaBusinessDays(ibm, tuesday, friday, true));
		assertEquals(0f, MarketLib.getDeltaBusinessDays(ibm, friday, null, true));

		TimeStamp wednesday = new TimeStamp(2018, 1, 17, 10, 0, 0);
		// Wednesday counts as the first day, so three business days back pass Tuesday, skip the
		// holiday and reach Friday; with the fourth argument true the holiday Monday is counted
		// and the result lands on it.
		assertEquals("2018-01-12 09:30", day(MarketLib.getStartTime(ibm, wednesday, 3, false, true)));
		assertEquals("2018-01-15 09:30", day(MarketLib.getStartTime(ibm, wednesday, 3, true, true)));
		// Before Wednesday's open, a count of one starts from Tuesday.
		assertEquals("2018-01-16 09:30", day(MarketLib.getStartTime(ibm, new TimeStamp(2018, 1, 17, 9, 0, 0), 1, false, true)));
	}

	@Test
	void marketLibDaylightSavingAndTimes() {
		// 2024 follows US daylight saving from the second Sunday of March to the first Sunday of
		// November; the 2006 cases follow the earlier first Sunday of April to last Sunday of
		// October.
		assertFalse(MarketLib.isDayLightSavings(2024, 3, 9));
		assertTrue(MarketLib.isDayLightSavings(2024, 3, 10));
		assertTrue(MarketLib.isDayLightSavings(2024, 11, 2));
		assertFalse(MarketLib.isDayLightSavings(2024, 11, 3));
		assertFalse(MarketLib.isDayLightSavings(2006, 4, 1));
		assertTrue(MarketLib.isDayLightSavings(2006, 4, 2));
		assertTrue(MarketLib.isDayLightSavings(2006, 10, 28));
		assertFalse(MarketLib.isDayLightSavings(2006, 10, 29));
		// Weekdays are numbered from 0 for Sunday: 10 March 2024 is a Sunday, 15 January a Monday
		// and 29 February a Thursday.
		assertEquals(1, MarketLib.getDayOfWeek(2024, 1, 15));
		assertEquals(4, MarketLib.getDayOfWeek(2024, 2, 29));
		assertEquals(0, MarketLib.getDayOfWeek(2024, 3, 10));
		assertEquals(1, MarketLib.getDayOfWeek(2018, 1, 15));

		// Noon GMT is 07:00 in New York under standard time, UTC−5, and 08:00 once daylight saving
		// applies, UTC−4.
		assertEquals("20240309 07:00:00", MarketLib.convertGMTtoNY("20240309 12:00:00"));
		assertEquals("20240310 08:00:00", MarketLib.convertGMTtoNY("20240310 12:00:00"));
		assertEquals("20060402 08:00:00", MarketLib.convertGMTtoNY("20060402 12:00:00"));
		assertNull(MarketLib.convertGMTtoNY(""));
		assertEquals(-4, MarketLib.getGmtOffset("20240701", "120000"));

		TimeStamp now = new TimeStamp();
		assertTrue(MarketLib.isRealTimeData(ibm, new TimeStamp(now, -5)));
		assertFalse(MarketLib.isRealTimeData(ibm, new TimeStamp(now, -30)));
	}

	@Test
	void holidaysByMarket() {
		Holidays holidays = Holidays.getInstance();
		// Holidays are per market: a US holiday can be a Toronto trading day.
		assertTrue(holidays.isHoliday(ibm, new TimeStamp(2018, 1, 15, 12, 0, 0)));
		assertFalse(holidays.isHoliday(royal, new TimeStamp(2018, 1, 15, 12, 0, 0)));
		assertTrue(holidays.isHoliday(royal, new TimeStamp(2018, 7, 2, 12, 0, 0)));
		assertTrue(holidays.isMarketHoliday(vod, 2018, 4, 2));
		assertTrue(holidays.isMarketHoliday(vod, 2014, 4, 18));
		assertFalse(holidays.isMarketHoliday(vod, 2014, 4, 1));
		assertFalse(holidays.isMarketHoliday(ibm, 2018, 4, 2));
		assertTrue(holidays.isHoliday(tata, new TimeStamp(2017, 1, 26, 12, 0, 0)));
		assertFalse(holidays.isHoliday(tata, new TimeStamp(2017, 1, 27, 12, 0, 0)));
	}

	@Test
	void holidaysMarketOpen() {
		Holidays holidays = Holidays.getInstance();
		assertTrue(holidays.isMarketOpen(ibm, new TimeStamp(2018, 1, 16, 9, 30, 0)));
		// The open is inclusive and the close exclusive: 09:30 and 15:59 are open, 09:29 and 16:00
		// are not.
		assertFalse(holidays.isMarketOpen(ibm, new TimeStamp(2018, 1, 16, 9, 29, 0)));
		assertTrue(holidays.isMarketOpen(ibm, new TimeStamp(2018, 1, 16, 15, 59, 0)));
		assertTrue(holidays.isMarketClosed(ibm, new TimeStamp(2018, 1, 16, 16, 0, 0)));
		assertFalse(holidays.isMarketOpen(ibm, new TimeStamp(2018, 1, 15, 12, 0, 0)));
		assertFalse(holidays.isMarketOpen(ibm, new TimeStamp(2018, 1, 13, 12, 0, 0)));
		assertFalse(holidays.isMarketOpen(null, new TimeStamp(2018, 1, 16, 12, 0, 0)));
		// delayed data shows the market open until the delay has passed the close
		assertTrue(holidays.isMarketOpen(ibm, new TimeStamp(2018, 1, 16, 16, 10, 0), false));

		// the day after Thanksgiving closes at 13:00
		TimeStamp early = new TimeStamp(2017, 11, 24, 12, 59, 0);
		// The close time depends on the date, 1300 on the early-close day and 1600 otherwise, and
		// isMarketOpen follows it, so 13:00 that day is closed.
		assertEquals(1300, ibm.getCloseTime(early));
		assertEquals(1600, ibm.getCloseTime(new TimeStamp(2017, 11, 27, 12, 0, 0)));
		assertTrue(holidays.isMarketOpen(ibm, early));
		assertFalse(holidays.isMarketOpen(ibm, new TimeStamp(2017, 11, 24, 13, 0, 0)));
		// −1 means no early close for the symbol that day: none for ZC in 2017, but 1300 on the
		// 2008 date.
		assertEquals(-1, holidays.getEarlyCloseTime(corn, early));
		assertEquals(1300, holidays.getEarlyCloseTime(corn, new TimeStamp(2008, 11, 28, 10, 0, 0)));
		assertEquals(1300, holidays.getEarlyCloseTime(vod, new TimeStamp(2015, 12, 24, 10, 0, 0)));
	}

	@Test
	void marketHoursInTheCompanysZone() {
		MarketHours hours = MarketHours.getInstance();
		DateTime kolkata = new DateTime(2015, 5, 4, 9, 30, 0, 0, "Asia/Kolkata");
		// The DateTime's own wall clock is compared with the hours: 09:30 in Kolkata is open, but
		// the same instant in New York reads 00:00 and counts as closed.
		assertTrue(hours.isMarketOpen(tata, kolkata, false));
		DateTime sameInstantInNewYork = new DateTime(kolkata.getMillis(), "America/New_York");
		assertTrue(hours.isMarketClosed(tata, sameInstantInNewYork, false));
		assertFalse(hours.isMarketOpen(tata, new DateTime(2015, 5, 4, 15, 30, 0, 0, "Asia/Kolkata"), true));
		assertFalse(hours.isMarketOpen(tata, new DateTime(2015, 1, 26, 10, 0, 0, 0, "Asia/Kolkata"), true));
		assertFalse(hours.isMarketOpen(null, kolkata, true));

		assertTrue(hours.isHoliday(tata, new DateTime(2015, 1, 26, 10, 0, 0, 0, "Asia/Kolkata")));
		assertFalse(hours.isHoliday(ibm, new DateTime(2015, 1, 26, 10, 0, 0, 0)));
		assertTrue(hours.isHoliday(vod, new DateTime(2014, 8, 25, 10, 0, 0, 0, "Europe/London")));
		assertFalse(hours.isHoliday(vod, new DateTime(2014, 8, 26, 10, 0, 0, 0, "Europe/London")));
		// 45 minutes delay carry into the hour: the 16:30 close shows until 17:15
		assertTrue(hours.isMarketOpen(vod, new DateTime(2018, 1, 16, 17, 10, 0, 0, "Europe/London"), false));

		// Saturday 9 May walks back to Friday's open, and the result stays in the Kolkata zone.
		DateTime last = hours.getLastMarketOpen(tata, new DateTime(2015, 5, 9, 12, 0, 0, 0, "Asia/Kolkata"), true);
		assertEquals("2015-05-08 09:15", last.format("YYYY-MM-dd HH:mm"));
		assertEquals("Asia/Kolkata", last.getTimeZone());
		// before the open the walk starts the day before: 2015-05-01 is a holiday
		last = hours.getLastMarketOpen(tata, new DateTime(2015, 5, 4, 9, 0, 0, 0, "Asia/Kolkata"), true);
		assertEquals("2015-04-30 09:15", last.format("YYYY-MM-dd HH:mm"));

		DateTime monday = new DateTime(2015, 5, 11, 10, 0, 0, 0, "Asia/Kolkata");
		// From Monday 11 May three business days, Monday included, reach Thursday 7 May; with the
		// fourth argument true weekend days count too, reaching Saturday 9 May.
		assertEquals("2015-05-07 09:15", hours.getDateOffset(tata, monday, 3, false, true).format("YYYY-MM-dd HH:mm"));
		assertEquals("2015-05-09 09:15", hours.getDateOffset(tata, monday, 3, true, true).format("YYYY-MM-dd HH:mm"));
		assertEquals("2015-04-10 09:15", hours.getDateOffset(tata, monday, 1, true).format("YYYY-MM-dd HH:mm"));
	}

	/**
	 * Daily 2018 bar whose fields are close − 1, close + 1, close − 2, close and 1000.
	 */
	static DataRow row(int day, float close) {
		return new DataRow(new TimeStamp(2018, 1, day, 9, 30, 0), new TimeStamp(2018, 1, day, 16, 0, 0),
				new DataPeriod("DAILY"), new DataSource(DataSource.SQL_DAILY), new float[] { close - 1, close + 1, close - 2, close, 1000 });
	}

	static DataSet dataSet() {
		DataSet ds = new DataSet("IBM", new DataRow[] { row(11, 160), row(12, 162) }, false);
		ds.setCompanyInfo(ibm);
		ds.setCurrentQuote(row(16, 163));
		ds.setNote("split adjusted");
		return ds;
	}

	@SuppressWarnings("unchecked")
	static Vector overTheWire(Vector v) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(v);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (Vector) in.readObject();
		}
	}

	static void assertSameSet(DataSet ds) {
		assertEquals(2, ds.getNumRows());
		assertEquals(162f, ds.getRow(1).getField(3));
		// Field 0 of the 11 January row is 160 − 1 = 159, and the current close comes from the 163
		// quote.
		assertEquals(159f, ds.getRow(0).getField(0));
		assertEquals("2018-01-12 16:00", day(ds.getEnd(1)));
		assertEquals("DAILY", ds.getRow(0).getDataPeriod().getPeriod());
		assertEquals("IBM", ds.getCompanyInfo().getSymbol());
		assertEquals(1600, ds.getCompanyInfo().getCloseTime());
		assertEquals(163f, ds.getCurrentCl());
		assertEquals("split adjusted", ds.getNote());
	}

	@Test
	void serializeUtilRoundTrips() throws Exception {
		assertSameSet(SerializeUtil.getDataSet(overTheWire(SerializeUtil.getVector(dataSet()))));
		assertSameSet(SerializeUtil.getDataSet2(overTheWire(SerializeUtil.getVector2(dataSet()))));
		DataSet noCompany = new DataSet("IBM", new DataRow[] { row(11, 160) }, true);
		// Without company info both encoders return null.
		assertNull(SerializeUtil.getVector(noCompany));
		assertNull(SerializeUtil.getVector2(noCompany));
	}

	@Test
	void dataSetWithCompany() {
		DataSet ds = dataSet();
		assertTrue(ds.isBats());
		assertTrue(ds.toString().startsWith(ibm.toString()));
		assertTrue(ibm.toString().contains("NYSE"));
		// The anonymous subclass's initializer sets the company right after construction; built
		// with true instead of false the set is not BATS even for IBM, and changing the company to
		// Tata clears it too.
		assertFalse(new DataSet("IBM", new DataRow[] { row(11, 160) }, true) {{ setCompanyInfo(ibm); }}.isBats());
		ds.setCompanyInfo(tata);
		assertFalse(ds.isBats());
	}
}
