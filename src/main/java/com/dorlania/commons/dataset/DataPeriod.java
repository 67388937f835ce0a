/*
 * Normalizes free-form period strings into one canonical uppercase token: "NULL", a plain minute
 * count for intraday bars, or DAILY, WEEKLY, MONTHLY, QUARTERLY, YEARLY or BARSOFAR. The
 * constructor is the only place the token is set. Every other method reads it to answer type
 * questions, give display names and bar width codes, or turn a bar into minutes or calendar days.
 * The static overloads apply the same tests to raw strings, and getMinutesPerBar uses them on any
 * string passed in.
 */
package com.dorlania.commons.dataset;

import java.io.Serializable;

public class DataPeriod implements Serializable {

    private String period;

    // Constructors: ---------------------------------------------------------

    public DataPeriod() {
        // The empty string goes down the null branch, so a default instance holds "NULL".
        this("");
    }

    /**
     * Input is upper-cased first, so matching ignores case. "intraday_5" becomes "INTRADAY_5" and
     * keeps the text after the first underscore, "5", without parsing it.
     */
    public DataPeriod(String period) {
        if (period==null || period.length()==0 || period.equals("NULL")) {
            this.period = "NULL";
        }
        else {
            period = period.toUpperCase();
            if (period.startsWith("INTRADAY_")) {
                this.period = 
                    period.substring(period.indexOf("_") +1);
            }
            else if (Character.isDigit(period.charAt(0))) {
                // Digit-led input loses an "MN" suffix and is reparsed to drop leading zeros.
                // "15mn" becomes "15", and "015" also becomes "15". If parsing fails, as with
                // "5X", the token falls back to DAILY.
                try {
                    if (period.endsWith("MN")) {
                        period = 
                            period.substring(0, period.length()-2);
                    }
                    this.period = String.valueOf(Integer.parseInt(period));
                }
                catch (NumberFormatException e) {
                    this.period = "DAILY";
                }
            }
            else if (period.startsWith("W")) {
                this.period = "WEEKLY";
            }
            else if (period.startsWith("M")) {
                this.period = "MONTHLY";
            }
            else if (period.startsWith("Q")) {
                this.period = "QUARTERLY";
            }
            else if (period.startsWith("Y")) {
                this.period = "YEARLY";
            }
            else if (period.startsWith("B")) {
                this.period = "BARSOFAR";
            }
            else {
                this.period = "DAILY";
            }
        }
    }

    /**
     * Feeding the canonical token back into the constructor gives the same token. For example,
     * "WEEKLY" matches the W branch again and "15" reparses to "15".
     */
    public DataPeriod duplicate() {
        return new DataPeriod(period);
    }

    // Accessors: ------------------------------------------------------------

    public String getPeriod() {
        return period;
    }

    // Bar Width Methods: ----------------------------------------------------

    public boolean isNull() {
        // Instances only ever hold a non-empty token, so in practice this is true only for "NULL".
        return(period==null || period.length()==0 || period.equals("NULL"));
    }

    public boolean isYearly() {
        return(period.equalsIgnoreCase("YEARLY"));
    }
    public static boolean isYearly(String period) {
        return(period.equalsIgnoreCase("YEARLY"));
    }

    public boolean isQuarterly() {
        return(period.equalsIgnoreCase("QUARTERLY"));
    }
    public static boolean isQuarterly(String period) {
        return(period.equalsIgnoreCase("QUARTERLY"));
    }

    public boolean isWeekly() {
        return(period.equalsIgnoreCase("WEEKLY"));
    }
    public static boolean isWeekly(String period) {
        return(period.equalsIgnoreCase("WEEKLY"));
    }

    public boolean isMonthly() {
        return(period.equalsIgnoreCase("MONTHLY"));
    }
    public static boolean isMonthly(String period) {
        return(period.equalsIgnoreCase("MONTHLY"));
    }

    /**
     * On an instance this is true only for "DAILY", never for "NULL". The static form also treats
     * a null or empty string as daily.
     */
    public boolean isDaily() {
        return(period==null || period.length()==0 || 
            period.equalsIgnoreCase("DAILY"));
    }
    public static boolean isDaily(String period) {
        return(period==null || period.length()==0 || 
            period.equalsIgnoreCase("DAILY"));
    }

    public boolean isBarSoFar() {
        return(period.equalsIgnoreCase("BARSOFAR"));
    }

    /**
     * Intraday is recognized only by a leading digit, which is why the constructor stores intraday
     * periods as bare minute counts.
     */
    public boolean isIntraday() {
        return(period!=null && period.length()>0 &&
            Character.isDigit(period.charAt(0)));
    }
    public static boolean isIntraday(String period) {
        return(period!=null && period.length()>0 &&
            Character.isDigit(period.charAt(0)));
    }

    /**
     * This is an exact string match. It works because the constructor strips leading zeros, so
     * "060" is stored as "60".
     */
    public boolean isHourly() {
        return(period.equals("60"));
    }

    /**
     * "NULL" matches no branch and yields an empty string, whereas getName returns "Daily" for the
     * same token.
     */
    public String toString() {
        String name;
        if (isIntraday())
            name = period +" min";
        else if (isDaily())
            name = "Daily";
        else if (isWeekly())
            name = "Weekly";
        else if (isMonthly())
            name = "Monthly";
        else if (isQuarterly())
            name = "Quarterly";
        else if (isYearly())
            name = "Yearly";
        else if (period.equalsIgnoreCase("BarSoFar"))
            name = "BarSoFar";
        else
            name = "";
        return name;
    }

    /**
     * Compares the stored tokens ignoring case. Because the parameter is typed DataPeriod, this
     * overload is chosen only when the argument's static type is DataPeriod.
     */
    public boolean equals(DataPeriod inPeriod) {
        return period.equalsIgnoreCase(inPeriod.getPeriod());
    }

    public String getName() {
        String name;
        if (isIntraday())
            name = period +" min";
        else if (isDaily())
           name = "Daily";
        else if (isWeekly())
           name = "Weekly";
        else if (isMonthly())
           name = "Monthly";
        else if (isQuarterly())
           name = "Quarterly";
        else if (isYearly())
           name = "Yearly";
        else if (period.equalsIgnoreCase("BarSoFar"))
            name = "BarSoFar";
        else
            name = "Daily";
        return name;
    }

    /**
     * An intraday "15" gives "15MN", which the constructor turns back into "15". BARSOFAR and NULL
     * both give "DAILY", so "?" is always overwritten.
     */
    public String getBarWidth() {
        String barWidth = "?";
        if (isIntraday())
            barWidth = period +"MN";
        else if (isDaily())
           barWidth = "DAILY";
        else if (isWeekly())
           barWidth = "WEEKLY";
        else if (isMonthly())
           barWidth = "MONTHLY";
        else if (isQuarterly())
           barWidth = "QUARTERLY";
        else if (isYearly())
           barWidth = "YEARLY";
        else
            barWidth = "DAILY";
        return barWidth;
    }

    /**
     * Only the minute counts 1, 5, 10, 15, 30 and 60 have letter codes. Other intraday values,
     * such as "2", keep "?". "NULL" also keeps "?", because it matches no branch.
     */
    public String getBarWidthIdOld() {
        String barWidthId = "?";
        if (isIntraday()) {
            if (period.equalsIgnoreCase("1"))
                barWidthId = "J";
            else if (period.equalsIgnoreCase("5"))
                barWidthId = "I";
            else if (period.equalsIgnoreCase("10"))
                barWidthId = "H";
            else if (period.equalsIgnoreCase("15"))
                barWidthId = "G";
            else if (period.equalsIgnoreCase("30"))
                barWidthId = "F";
            else if (period.equalsIgnoreCase("60"))
                barWidthId = "E";
        }
        else if (isDaily())
           barWidthId = "D";
        else if (isWeekly())
           barWidthId = "W";
        else if (isMonthly())
           barWidthId = "M";
        else if (isQuarterly())
           barWidthId = "Q";
        else if (isYearly())
           barWidthId = "Y";
        else if (period.equalsIgnoreCase("BarSoFar"))
            barWidthId = "D";
        return barWidthId;
    }

    /**
     * Intraday periods return the minute count itself. Any token with no letter of its own,
     * including NULL and BARSOFAR, returns "D".
     */
    public String getBarWidthId() {
        String barWidthId = "?";
        if (isIntraday()) {
            barWidthId = this.period;
        }
        else if (isDaily())
           barWidthId = "D";
        else if (isWeekly())
           barWidthId = "W";
        else if (isMonthly())
           barWidthId = "M";
        else if (isQuarterly())
           barWidthId = "Q";
        else if (isYearly())
           barWidthId = "Y";
        else
            barWidthId = "D";
        return barWidthId;
    }

    public int getMinutesPerBar(CompanyInfo companyInfo) {
        return getMinutesPerBar(companyInfo, getPeriod());
    }

    /**
     * The session length is computed from open and close times. For a 9:30 open and 16:00 close,
     * it is 960 - 570 = 390 minutes. Weekly then gives 1950, monthly 21 × 390 = 8190, quarterly
     * 24570 and yearly 98280. A null input returns 0.
     */
    public static int getMinutesPerBar(CompanyInfo companyInfo, String period) {
        if (companyInfo==null || period==null)
            return 0;

        int minutesPerDay = companyInfo.getCloseHour() * 60 +
            companyInfo.getCloseMinute() - (companyInfo.getOpenHour() * 60 +
                companyInfo.getOpenMinute());

        int minutes = 0;

        if (isIntraday(period))
            minutes = Integer.valueOf(period).intValue();
        else if (isDaily(period))
            minutes = minutesPerDay;
        else if (isWeekly(period))
            minutes = minutesPerDay * 5;
        else if (isMonthly(period))
            minutes = minutesPerDay * 21;
        else if (isQuarterly(period))
            minutes = minutesPerDay * 63;
        else if (isYearly(period))
            minutes = minutesPerDay * 252;
        else
            minutes = minutesPerDay;

        return minutes;
    }

    /**
     * An intraday bar is a fraction of one trading day: 30 minutes in a 390-minute session gives 1
     * / (390 / 30) = 1/13 ≈ 0.077. Longer bars use calendar days, and NULL and BARSOFAR fall back
     * to the daily value.
     */
    public float getDaysPerBar(CompanyInfo companyInfo) {
        int minutesPerDay = companyInfo.getCloseHour() * 60 +
            companyInfo.getCloseMinute() - (companyInfo.getOpenHour() * 60 +
                companyInfo.getOpenMinute());

        float daysPerBar = 0;

        if (isIntraday())
            daysPerBar = 1f / (minutesPerDay / Float.valueOf(period).floatValue());
        else if (isDaily())
            // 365 calendar days / 252 trading days
            daysPerBar = 1.4484127f;
        else if (isWeekly())
            daysPerBar = 7;
        else if (isMonthly())
            daysPerBar = 31;
        else if (isQuarterly())
            daysPerBar = 91;
        else if (isYearly())
            daysPerBar = 365;
        else
            daysPerBar = 1.4484127f;

        return daysPerBar;
    }

    /**
     * Gives the same labels as getName, except that BARSOFAR maps to "Daily" here.
     */
    public String getAbbreviation() {
        String abbreviation;
        if (isIntraday())
            abbreviation = period +" min";
        else if (isDaily())
           abbreviation = "Daily";
        else if (isWeekly())
           abbreviation = "Weekly";
        else if (isMonthly())
           abbreviation = "Monthly";
        else if (isQuarterly())
           abbreviation = "Quarterly";
        else if (isYearly())
           abbreviation = "Yearly";
        else
            abbreviation = "Daily";
        return abbreviation;
    }
}
