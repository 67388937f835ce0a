package com.dorlania.commons.dataset;

import com.dorlania.commons.sql.SqlConnection;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A listing's market details, read from the CompanyInfo table: its exchange and currency, the
 * market's open and close as HHMM ints, the quote delay in minutes and the market's time zone.
 */
public class CompanyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String symbol;
    private String exchange;
    private String currency;
    private int openTime;
    private int closeTime;
    private int delayMinutes;
    private String timeZone;

    /**
     * Reads the symbol's row; throws SQLException when there is no such symbol.
     */
    public CompanyInfo(String symbol, SqlConnection sql) throws SQLException {
        String query = "SELECT Symbol, Exchange, Currency, OpenTime, CloseTime, DelayMinutes, TimeZone"
            + " FROM CompanyInfo WHERE Symbol = ?";
        // try-with-resources closes the statement and the result set; the connection from sql
        // stays open and belongs to the caller.
        try (PreparedStatement st = sql.getConn().prepareStatement(query)) {
            st.setString(1, symbol);
            try (ResultSet rs = st.executeQuery()) {
                // Only the first matching row is read; any further rows for the same symbol are
                // ignored.
                if (!rs.next()) {
                    throw new SQLException("No company info for symbol " + symbol);
                }
                // The symbol is taken from the row, not from the argument, so it keeps the table's
                // spelling.
                this.symbol = rs.getString("Symbol");
                exchange = rs.getString("Exchange");
                currency = rs.getString("Currency");
                // getInt gives 0 for a SQL NULL in these numeric columns.
                openTime = rs.getInt("OpenTime");
                closeTime = rs.getInt("CloseTime");
                delayMinutes = rs.getInt("DelayMinutes");
                timeZone = rs.getString("TimeZone");
            }
        }
    }

    public String getSymbol() {
        return symbol;
    }

    public String getExchange() {
        return exchange;
    }

    public String getCurrency() {
        return currency;
    }

    // HHMM, e.g. 930
    public int getOpenTime() {
        return openTime;
    }

    // HHMM, e.g. 1600
    public int getCloseTime() {
        return closeTime;
    }

    // the close on t's day, earlier on early-close days
    public int getCloseTime(TimeStamp t) {
        // -1 from Holidays means t's day has no early close, so the regular close applies.
        int earlyClose = Holidays.getInstance().getEarlyCloseTime(this, t);
        return earlyClose != -1 ? earlyClose : getCloseTime();
    }

    public int getOpenHour() {
        // The HHMM split works like this: 930 gives hour 9 and minute 30, and 1600 gives 16 and 0.
        return openTime / 100;
    }

    public int getOpenMinute() {
        return openTime % 100;
    }

    public int getCloseHour() {
        return closeTime / 100;
    }

    public int getCloseMinute() {
        return closeTime % 100;
    }

    public int getDelayMinutes() {
        return delayMinutes;
    }

    public TimeStamp getOpenTimeStamp(TimeStamp t) {
        // Built from the regular HHMM open; unlike the close, the open has no per-day adjustment
        // here.
        return new TimeStamp(t, getOpenTime(), false);
    }

    // zone id for datastructures.DateTime; empty means New York
    public String getTimeZone() {
        return timeZone;
    }

    public boolean isUS() {
        // Whether a listing is US is judged by currency alone, whatever its exchange.
        return "USD".equals(currency);
    }

    public boolean isCbotStock() {
        return "CBOT".equals(exchange);
    }

    public String toString() {
        // Fields are joined with commas in declaration order; a null field prints as "null".
        return symbol + "," + exchange + "," + currency + "," + openTime + "," + closeTime + ","
            + delayMinutes + "," + timeZone;
    }
}
