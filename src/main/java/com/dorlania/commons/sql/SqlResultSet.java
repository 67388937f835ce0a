/*
 * Holds a detached, string-only copy of a JDBC query result: upper-cased column names plus a list
 * of SqlRow objects whose fields line up with those names by position. toSqlResultSet reads the
 * column names from the metadata first, then for each record calls startRow and appends one field
 * per column, so appendFieldToRow must always follow a startRow. Each SqlRow resolves a field by
 * name through getColumnIndex on this object.
 */
package com.dorlania.commons.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class SqlResultSet {

	private List<String> columns = new ArrayList<String>();	// column names, upper-cased; list position matches the field position in each SqlRow
	private List<SqlRow> rows = new ArrayList<SqlRow>();

	public void startRow() {
		rows.add(new SqlRow(this));
	}
	
	public void appendFieldToRow(String value) {
		// With no row started, getLastRow returns null and this throws NullPointerException; a
		// null database value is stored as "".
		getLastRow().append((value != null ? value : ""));
	}
	
	
	public List<SqlRow> getRows() {
		return rows;
	}

	public List<SqlRow> getRowsReversed() {
		List<SqlRow> reversed = new ArrayList<>();
		for (int i = rows.size()-1; i >= 0; i--) {
			reversed.add(rows.get(i));
		}
		return reversed;
	}
	
	public int size() {
		return rows.size();
	}

	public SqlRow getRow(int index) {
		// An out-of-range index returns null instead of throwing.
		return (index >= 0 && index < rows.size() ? rows.get(index) : null);
	}
	
	public SqlRow getFirstRow() {
		return (rows.size() > 0 ? rows.get(0) : null);
	}

	public SqlRow getLastRow() {
		return (rows.size() > 0 ? rows.get(rows.size()-1) : null);
	}
	
	
	public int getColumnIndex(String columnName) {
		// Matching is exact against the upper-cased stored names, so "id" returns -1 when the
		// column was added as "Id".
		return columns.indexOf(columnName);
	}
	
	public void addColumnName(String columnName) {
		columns.add(columnName.toUpperCase());
	}
	
	public String toString() {
		Formatter formatter = new Formatter(new StringBuilder()) ;
		for (String columnName : columns) {
			formatter.format("%-20s  ", columnName);
		}
		formatter.format("\n");
		for (SqlRow row : rows) {
			formatter.format("%s \n", row);
		}
		return formatter.toString();
	}	


	
	
	// Static Utilities to build a SqlResultSet object from a jdbc ResultSet
	
	
	public static SqlResultSet toSqlResultSet(ResultSet rs) throws SQLException {
		
		SqlResultSet results = new SqlResultSet();

		try {

			ResultSetMetaData rsMetaData = rs.getMetaData();
			int nColumns = rsMetaData.getColumnCount();

			// Do one-time setup stuff
			for (int i = 0; i < nColumns; i++) {
				// JDBC column numbers start at 1, hence i+1.
				String columnName = rsMetaData.getColumnName(i+1);
				results.addColumnName(columnName);
			}
			
			
			// Copy all records to a local collection for later re-use
			while (rs.next()) {
				results.startRow();
				for (int i = 0; i < nColumns; i++) {
					String value = rs.getString(i+1);
					results.appendFieldToRow(value);
				}
			}

		} catch (SQLException ex) {
			throw ex;
		}

		return results;	
		
	}
	
	
}
