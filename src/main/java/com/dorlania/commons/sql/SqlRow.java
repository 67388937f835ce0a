/*
 * Holds one result row as strings in the parent's column order, with getters that resolve a column
 * name through the parent SqlResultSet. A name lookup trims the value and maps an unknown column,
 * null or the text "null" to "". The numeric getters parse that string, returning 0 for int and
 * long or NaN for float and double when parsing fails.
 */
package com.dorlania.commons.sql;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class SqlRow {
	
	private SqlResultSet parent;
	private List<String> fields = new ArrayList<String>();		// in the same order as the parent's column names
	
	public SqlRow(SqlResultSet parent) {
		this.parent = parent;
	}

	public void append(String value) {
		fields.add(value);
	}

	public String get(String name) {
		int index = parent.getColumnIndex(name);
		// An unknown name gives index -1, which yields "".
		String result = (index >= 0 ? fields.get(index) : "");
		return (result == null || result.equalsIgnoreCase("null") ? "" : result.trim());
	}

	public String get(int index) {
		// Unlike get(String), this returns the raw stored value, untrimmed.
		String result = (index >= 0 && index < fields.size() ? fields.get(index) : "");
		return result;
	}

	public int getInteger(String name) {
		int result = 0;
		try {
			// For example, " 42 " is trimmed to "42" and gives 42, while "" or "abc" throws and
			// leaves 0.
			result = Integer.parseInt(this.get(name));
		} catch (Exception ex) {
		}
		return result;
	}

	public long getLong(String name) {
		long result = 0;
		try {
			result = Long.parseLong(this.get(name));
		} catch (Exception ex) {
		}
		return result;
	}

	public float getFloat(String name) {
		// NaN tells a failed parse apart from a real 0.
		float result = Float.NaN;
		try {
			result = Float.parseFloat(this.get(name));
		} catch (Exception ex) {
		}
		return result;
	}

	public double getDouble(String name) {
		double result = Double.NaN;
		try {
			result = Double.parseDouble(this.get(name));
		} catch (Exception ex) {
		}
		return result;
	}

	public boolean getBoolean(String name) {
		String result = get(name);
		// Only "true", "y" and "1" in any case count as true, so "yes" gives false.
		return (result.equalsIgnoreCase("true") || result.equalsIgnoreCase("y") || result.equalsIgnoreCase("1"));
	}


	
	public String toString() {
		Formatter formatter = new Formatter(new StringBuilder()) ;
		for (String value : fields) {
			formatter.format("%-20s  ", value);
		}
		return formatter.toString();
	}
	
}
