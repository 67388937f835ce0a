/*
 * Reads the current local time from Calendar and formats it as a zero-padded timestamp string.
 */
package com.dorlania.commons;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DateLib {

    private static DecimalFormat df00 = new DecimalFormat("00");
    private static DecimalFormat df0000 = new DecimalFormat("0000");
    private static String cr = System.getProperty("line.separator");

    /**
     * Pads each field, e.g. a month of 3 becomes "03" and a year of 987 becomes "0987", and ends
     * with a trailing space; synchronized because the shared DecimalFormat instances are not
     * thread-safe.
     */
    public static synchronized String getTimestamp() {
	int[] dateComponent = getYMDHMSW();

	String timestamp = 
	    df0000.format(dateComponent[0]) + "-" + df00.format(dateComponent[1]) + "-" + df00.format(dateComponent[2])
	    + " " + df00.format(dateComponent[3]) + ":" + df00.format(dateComponent[4]) + ":" + df00.format(dateComponent[5])
	    + " ";

	return timestamp;
    }
    
    public static int[] getYMDHMSW() {
	Calendar cal = Calendar.getInstance();
	int[] dateComponent = new int[7];

	dateComponent[0] = cal.get(Calendar.YEAR);
	// Calendar months count from 0, so 1 is added to give 1 to 12.
	dateComponent[1] = cal.get(Calendar.MONTH) + 1;
	dateComponent[2] = cal.get(Calendar.DAY_OF_MONTH);
	dateComponent[3] = cal.get(Calendar.HOUR_OF_DAY);
	dateComponent[4] = cal.get(Calendar.MINUTE);
	dateComponent[5] = cal.get(Calendar.SECOND);
	dateComponent[6] = cal.get(Calendar.DAY_OF_WEEK);

	return dateComponent;
    }

}
