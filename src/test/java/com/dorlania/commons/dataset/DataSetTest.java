/*
 * Checks TimeStamp parsing, clamping, formatting, comparison and arithmetic, then
 * datastructures.DateTime with its zones and stream form, then DataSet queries over a small week
 * of daily rows built by the bar and week helpers. Invalid input is expected to give a null
 * TimeStamp instead of an exception. The no-argument TimeStamp is expected to read New York
 * wall-clock time whatever the JVM default zone.
 */
package com.dorlania.commons.dataset;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlania.commons.datastructures.DateTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/** TimeStamp, datastructures.DateTime and the market data sets. */
class DataSetTest {

	@Test
	void timeStampParsesEachForm() {
		assertEquals("2008-07-09 00:00:00", new TimeStamp("20080709").toString());
		assertEquals("2008-07-09 09:30:15", new TimeStamp("2008-07-09 9:30:15").toString());
		// 930 is read as HMM, giving 09:30.
		assertEquals("2008-07-09 09:30:00", new TimeStamp("07/09/2008,930").toString());
		assertEquals("2008-07-09 09:30:15", new TimeStamp("20080709", "093015").toString());
		// 93015 is read as HMMSS and the third argument adds minutes: 09:30:15 plus 30 gives
		// 10:00:15.
		assertEquals("2008-07-09 10:00:15", new TimeStamp("20080709", "93015", 30).toString());
		// With false the int is taken as HHMM, so 1545 sets 15:45 on the given day.
		assertEquals("2008-07-09 15:45:00", new TimeStamp(new TimeStamp("20080709"), 1545, false).toString());
		assertEquals("2008-07-09 00:10:00", new TimeStamp(new TimeStamp("20080709"), 10, true).toString());
		assertTrue(new TimeStamp("").isNull());
		assertTrue(new TimeStamp("2008-xx-09").isNull());
		assertTrue(new TimeStamp("20080709", "9:3x").isNull());
		assertEquals(0, new TimeStamp((String) null).getYear());
		// out-of-range fields are clamped
		assertEquals("2024-02-29 23:59:59", new TimeStamp(2024, 2, 31, 25, 75, 99).toString());
		assertEquals("2024-01-01 23:00:00", new TimeStamp(2024, 1, 1, 25, 0, 0).toString());
	}

	@Test
	void timeStampFormatsComparesAndMoves() {
		TimeStamp t = new TimeStamp(2024, 3, 5, 9, 7, 2);
		assertEquals("03/05/2024", t.getMMDDYYYY('/'));
		assertEquals("20240305", t.getYYYYMMDD());
		assertEquals("09:07:02", t.getHHMMSS(':'));
		assertEquals("09h07", t.getHHMM("h"));
		// The int form is hour times 100 plus minute, so 9 and 7 give 907.
		assertEquals(907, t.getHHMM());
		assertEquals("2024/03/05", t.getDate("yyyy/MM/dd"));
		assertEquals(TimeStamp.TUE, t.getWeekDay());
		assertTrue(t.isWeekDay());

		TimeStamp later = t.duplicate();
		later.addMinutes(1);
		assertTrue(t.isBefore(later) && later.isAfter(t) && t.isLE(later) && later.isGE(t));
		// Comparing with null or with a null TimeStamp gives false rather than throwing.
		assertFalse(t.isEqual(later) || t.isBefore(null) || t.isAfter(new TimeStamp("")));
		assertTrue(t.isSameDay(later));
		assertTrue(t.isSameWeek(new TimeStamp(2024, 3, 8, 0, 0, 0)));
		// 2025-03-04 lies in another year, so the year must match as well.
		assertFalse(t.isSameWeek(new TimeStamp(2025, 3, 4, 0, 0, 0)));
		assertTrue(t.isSameMonth(new TimeStamp(2024, 3, 31, 0, 0, 0)));
		// January and March fall in the first quarter, April in the second.
		assertTrue(t.isSameQuarter(new TimeStamp(2024, 1, 2, 0, 0, 0)));
		assertFalse(t.isSameQuarter(new TimeStamp(2024, 4, 1, 0, 0, 0)));
		assertTrue(new DateTime().getTimeStamp().isToday());
		assertFalse(new TimeStamp(2020, 1, 1, 0, 0, 0).isToday());

		TimeStamp moved = t.duplicate();
		// Three days back from Tuesday is Saturday 2 March; the 59 seconds then carry 09:07:02 to
		// 09:08:01 before squashSeconds zeroes the seconds.
		moved.addDays(-3);
		assertTrue(moved.isWeekEnd());
		assertEquals("2024-03-02 09:07:02", moved.toString());
		moved.addSeconds(59);
		moved.squashSeconds();
		assertEquals("2024-03-02 09:08:00", moved.toString());
		moved.squashHMS();
		assertEquals("2024-03-02 00:00:00", moved.toString());
		TimeStamp none = new TimeStamp("bad");
		none.squashHMS();
		assertTrue(none.isNull());
		assertEquals(0, none.getWeekOfYear());
		assertEquals(29, TimeStamp.getDaysInMonth(2024, 2));
		// 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000 is divisible by
		// 400 and is.
		assertEquals(28, TimeStamp.getDaysInMonth(1900, 2));
		assertTrue(TimeStamp.isLeapYear(2000));

		// New York wall-clock time now, with daylight saving counted on both sides
		TimeZone zone = TimeZone.getDefault();
		DateTimeZone jodaZone = DateTimeZone.getDefault();
		try {
			// Both the JDK and Joda default zones are set far from New York, so a stamp that
			// followed the default would fail; the one-minute tolerance covers the gap between the
			// two readings, and finally restores both defaults.
			TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
			DateTimeZone.setDefault(DateTimeZone.forID("Australia/Sydney"));
			LocalDateTime ny = LocalDateTime.now(ZoneId.of("America/New_York"));
			TimeStamp now = new TimeStamp();
			LocalDateTime stamp = LocalDateTime.of(now.getYear(), now.getMonth(), now.getDay(), now.getHour(), now.getMinute(), now.getSecond());
			assertTrue(Math.abs(Duration.between(ny, stamp).toMinutes()) <= 1, stamp + " vs " + ny);
		} finally {
			TimeZone.setDefault(zone);
			DateTimeZone.setDefault(jodaZone);
		}
	}

	@Test
	void dateTimeZonesCopyAndStream() throws Exception {
		DateTime ny = new DateTime(2024, 7, 1, 9, 30, 0, 0);
		assertEquals("America/New_York", ny.getTimeZone());
		// Same instant: 09:30 in New York in July is UTC−4, so 13:30 UTC, which is 14:30 in London
		// under UTC+1 summer time.
		DateTime london = new DateTime(ny.getMillis(), "Europe/London");
		assertEquals(1430, london.getHHMM());
		// Zone names match regardless of case and gmt gives the shared TZ_GMT instance; an empty
		// name falls back to New York and an unknown one throws.
		assertSame(DateTime.TZ_GMT, new DateTime("gmt").getZone());
		assertEquals("America/New_York", new DateTime("").getTimeZone());
		assertEquals("Asia/Tokyo", new DateTime(0L, "Asia/Tokyo").getTimeZone());
		assertThrows(IllegalArgumentException.class, () -> new DateTime("Mars/Base"));
		// Built from a TimeStamp, the wall-clock fields are kept in the given zone rather than
		// converted, so 09:30 stays 930 in Kolkata.
		assertEquals(930, new DateTime(new TimeStamp(2024, 7, 1, 9, 30, 0), "Asia/Kolkata").getHHMM());
		assertEquals("2024-07-01 09:30:00", ny.getTimeStamp().toString());

		DateTime copy = ny.copy();
		copy.addDays(1);
		assertEquals(1, ny.getDay());
		assertEquals(2, copy.getDay());
		assertFalse(ny.isSameDay(copy));
		// London's 14:30 is still 1 July, so the two count as the same day.
		assertTrue(ny.isSameDay(london));
		assertTrue(ny.isWeekday());
		assertTrue(new DateTime(2024, 7, 6, 0, 0, 0, 0).isWeekend());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream form keeps both the instant and the zone, so the London wall-clock 1430
		// survives the round trip.
		london.write(new DataOutputStream(bytes));
		DateTime back = new DateTime(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(london.getMillis(), back.getMillis());
		assertEquals("Europe/London", back.getTimeZone());
		assertEquals(1430, back.getHHMM());
	}

	/**
	 * One daily bar on the given January 2024 day, spanning 09:30 to 16:00, with the given fields.
	 */
	static DataRow bar(int day, float... field) {
		return new DataRow(new TimeStamp(2024, 1, day, 9, 30, 0), new TimeStamp(2024, 1, day, 16, 0, 0),
				new DataPeriod("d"), new DataSource(DataSource.SQL_DAILY), field);
	}

	/**
	 * Rows for 8 to 12 January 2024; the middle row is all NaN and counts as a null row.
	 */
	static DataSet week() {
		return new DataSet("IBM", new DataRow[] {
			bar(8, 10, 12, 9, 11), bar(9, 11, 14, 10, 13), bar(10, Float.NaN, Float.NaN, Float.NaN, Float.NaN),
			bar(11, 13, 13, 8, 9), bar(12, 9, 10, 7, 8) });
	}

	@Test
	void dataSetRangesAndSubsets() {
		DataSet ds = week();
		assertEquals(5, ds.getNumRows());
		assertEquals(4, ds.getNumFields());
		assertTrue(ds.getDataPeriod().isDaily());
		assertEquals(11f, ds.getFirst(0, 4, 3));
		// Scans forward from row 2: its NaN is passed over for row 3's 9, and the end index 9,
		// past the last row, is accepted.
		assertEquals(9f, ds.getFirst(2, 9, 3));
		// Scans backward from row 2 past the NaN to row 1's 13; a start of −1 is accepted.
		assertEquals(13f, ds.getLast(-1, 2, 3));
		assertTrue(Float.isNaN(ds.getFirst(2, 2, 0)));
		assertEquals(14f, ds.getMax(0, 4));
		// Bounds may come in either order; 7 is row 4's field 2, the lowest value in any field.
		assertEquals(7f, ds.getMin(4, 0));
		// Only fields 0 and 3 of rows 1 to 4 count: 11, 13, 13, 9, 9, 8 with the NaN row skipped,
		// so 13.
		assertEquals(13f, ds.getMax(1, 4, new int[] { 0, 3 }));
		assertTrue(Float.isNaN(ds.getMax(2, 2)));
		// 12:00 on 9 January lies inside row 1's 09:30 to 16:00 span.
		assertEquals(1, ds.getIndex(new TimeStamp(2024, 1, 9, 12, 0, 0)));
		assertEquals(4, ds.getLastNonNullIndex());
		assertSame(ds.getRow(0), ds.getFirstNonNullRow());
		assertFalse(ds.isNull());
		assertTrue(new DataSet().isNull());

		// the nearest non-null row, the earlier one on a tie
		assertEquals(11f, ds.getClosestNonNullDataField(2, 0));
		DataSet gap = new DataSet("G", new DataRow[] { bar(8, 1), bar(9, Float.NaN), bar(10, Float.NaN), bar(11, Float.NaN), bar(12, 5) });
		assertEquals(1f, gap.getClosestNonNullDataField(1, 0));
		assertEquals(5f, gap.getClosestNonNullDataField(3, 0));
		// From row 2 the nearest non-null rows, 0 and 4, are both two away, so row 0's 1 wins.
		assertEquals(1f, gap.getClosestNonNullDataField(2, 0));

		// Rows for 9 to 11 January fall in the range, and the subset holds the same row objects,
		// not copies.
		DataSet sub = ds.getSubSet(new TimeStamp(2024, 1, 9, 0, 0, 0), new TimeStamp(2024, 1, 11, 23, 0, 0));
		assertEquals(3, sub.getNumRows());
		assertSame(ds.getRow(1), sub.getRow(0));
		assertEquals(2, ds.getSubSet(new TimeStamp(2024, 1, 11, 0, 0, 0)).getNumRows());
		// A start before the first row with no end gives null rather than an empty set.
		assertNull(ds.getSubSet(new TimeStamp(2023, 12, 1, 0, 0, 0), null));
		// The int form keeps only that field, so the last row's field 3, which is 8, becomes field
		// 0.
		DataSet closes = ds.getSubSet(3);
		assertEquals(1, closes.getNumFields());
		assertEquals(8f, closes.getLastRow().getField(0));

		// duplicate copies the rows too: setting the copy's field to 99 leaves the original's 11.
		DataSet copy = ds.duplicate();
		copy.getRow(0).setField(3, 99);
		assertEquals(11f, ds.getField(0, 3));
		// Subtraction goes field by field: 99 − 11 = 88, 11 − 11 = 0, and the NaN row stays null.
		DataSet diff = DataSet.subtract(copy, ds);
		assertEquals("IBM minus IBM", diff.getName());
		assertEquals(88f, diff.getField(0, 3));
		assertEquals(0f, diff.getField(1, 0));
		assertTrue(diff.getRow(2).isNull());
	}

	@Test
	void rowsPeriodsSourcesAndMaps() {
		// Period strings are normalised: 05mn and intraday_15 to minute counts, wk to WEEKLY, the
		// unknown 5x to DAILY and null to NULL.
		assertEquals("5", new DataPeriod("05mn").getPeriod());
		assertEquals("15", new DataPeriod("intraday_15").getPeriod());
		assertEquals("WEEKLY", new DataPeriod("wk").getPeriod());
		assertEquals("DAILY", new DataPeriod("5x").getPeriod());
		assertEquals("NULL", new DataPeriod(null).getPeriod());
		assertTrue(new DataPeriod().isNull());
		assertEquals("60 min", new DataPeriod("60").toString());
		assertTrue(new DataPeriod("60").isHourly());
		assertEquals("Quarterly", new DataPeriod("q").getName());
		assertEquals("30MN", new DataPeriod("30").getBarWidth());
		assertEquals("F", new DataPeriod("30").getBarWidthIdOld());
		assertEquals("M", new DataPeriod("m").getBarWidthId());

		assertEquals("IDC_BATS", new DataSource(DataSource.IDC_BATS).toString());
		assertTrue(new DataSource().isNull());

		DataRow row = bar(8, 1, 2, 3, 4);
		DataRow copy = row.duplicate();
		assertTrue(row.equals(copy));
		copy.setField(1, 7);
		assertFalse(row.equals(copy));
		assertTrue(row.isBefore(bar(9, 1)));
		// Concurrency depends on the time span, not the fields: the copy with a changed field 1
		// still counts.
		assertTrue(DataRow.isConcurrent(row, copy));
		assertTrue(new DataRow(3).isNull());
		assertEquals(3f, row.getSubRow(2).getField(0));

		DataMap map = new DataMap("quote");
		map.put("last", "120.5");
		map.put("symbol", "IBM");
		map.put("gone", "x");
		map.remove("gone");
		assertEquals(2, map.getSize());
		assertEquals("120.5", map.get("last"));
		assertNull(map.get("gone"));
		assertTrue(map.toString().startsWith("DataMap: quote"));
		assertTrue(map.toString().contains("last   120.5"));
	}
}
