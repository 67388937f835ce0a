/*
 * Wraps an int code naming where a row's data came from, with the codes held in public static
 * fields. toString maps the known codes to their names and any other code to an empty string, and
 * equality compares codes only.
 */
package com.dorlania.commons.dataset;

import java.io.Serializable;

public class DataSource implements Serializable {
	private static final long serialVersionUID = 551679035082300647L;

	public static int NULL = 0;
    public static int SQL_DAILY = 1;
    public static int SQL_01 = 2;
    public static int SQL_10 = 3;
    public static int SQL_60 = 4;
    public static int FEED_HISTORIC = 5;
    public static int FEED_CPP = 6;
    public static int QUOTELIST = 7;
    public static int IDC_REALTIME = 8;
    public static int IDC_DELAYED = 9;
    public static int IDC_BATS = 10;

    private int source;

    public DataSource() {
        // The default is NULL, code 0, which isNull reports.
        this(NULL);
    }

    public DataSource(int source) {
        this.source = source;
    }

    public DataSource duplicate() {
        return new DataSource(source);
    }

    public int getSource(){
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isNull() {
        return source == NULL;
    }

    public String toString() {
		if (source == SQL_DAILY) {
			return "SQL_DAILY";
		}
		else if (source == SQL_01) {
			return "SQL_01";
		}
		else if (source == SQL_10) {
			return "SQL_10";
		}
		else if (source == SQL_60) {
			return "SQL_60";
		}
		else if (source == FEED_CPP) {
			return "FEED_CPP";
		}
		else if (source == FEED_HISTORIC) {
			return "FEED_HISTORIC";
		}
        else if (source == QUOTELIST) {
            return "QUOTELIST";
        }
        else if (source == IDC_REALTIME) {
            return "IDC_REALTIME";
        }
        else if (source == IDC_DELAYED) {
            return "IDC_DELAYED";
        }
        else if (source == IDC_BATS) {
            return "IDC_BATS";
        }

        // NULL and any unlisted code give an empty string.
        return "";
    }

    /**
     * This overloads rather than overrides equals(Object), so collections and other callers using
     * Object equality still compare by identity.
     */
    public boolean equals(DataSource inSource) {
        return this.source == inSource.getSource();
    }
}
