/*
 * Wraps one JDBC Connection and runs queries on it; the connection is either opened through
 * DriverManager from a connector string or handed in already open. Each string constructor goes
 * through one of the two init overloads, which store the connector (the default when null is
 * passed), open the connection and turn a null result into SQLException. Every query first passes
 * through unInjectSQL. extractRowsToVector reads the rows, extractRowsToString and
 * extractRowsToArray reshape its result, and the connection stays open until closeConnection is
 * called.
 */
package com.dorlania.commons.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SqlConnection {

	private static final Logger logger = Logger.getLogger(SqlConnection.class.getName());
	private String sqlConnector;
	/**
	 * The connection every query method runs on; it is replaced only when extractRowsToVector
	 * reconnects.
	 */
	private Connection dbsConn = null;
	/**
	 * Used by the no-argument constructor and whenever init gets a null connector.
	 */
	private static final String defaultSqlConnector = "jdbc:jtds:sqlserver://dataserver.example/ExampleDb;user=DB_USER;password=DB_PASSWORD";
	
	/**
	 * Creates a new connection to the database.
	 * 
	 * @throws SQLException
	 *             if a connection to the database could not be established.
	 */
	public SqlConnection() throws SQLException {
		init(defaultSqlConnector, null);
	}

	/**
	 * SqlConnection Object
	 * 
	 * @param sqlConnector
	 *            the connection string for connecting to the database.
	 * 
	 * @throws SQLException
	 *             if a connection to the database could not be established.
	 */

	public SqlConnection(String sqlConnector) throws SQLException {

		init(sqlConnector, null);

	}
	
	/**
	 * Unlike the other string constructors, this path picks the MariaDB driver when the connector
	 * mentions mariadb and sets a login timeout of the given seconds.
	 */
	public SqlConnection(String sqlConnector, int seconds) throws SQLException {

		init(sqlConnector, null, seconds);

	}

	/**
	 * SqlConnection object
	 * 
	 * @param sqlConnector
	 *            the connection string for connecting to the database, also
	 *            necessary (if needed, depending on the database server
	 *            configuration) are username and password.
	 * @param logFile
	 *            unused.
	 * 
	 * @throws SQLException
	 *             if a connection to the database could not be established.
	 */

	public SqlConnection(String sqlConnector, String logFile) throws SQLException {

		// init accepts logFile but never reads it.
		init(sqlConnector, logFile);

	}
	
	public SqlConnection(Connection connection) throws SQLException {
		// The connection came from outside, so there is no connector string to keep.
		sqlConnector = "";
		dbsConn = connection;
		if (dbsConn == null) {
			throw new SQLException();
		}

	}

	/**
	 * Returns the connector with any password value hidden, for logging.
	 */
	private static String maskPassword(String connector) {
		if (connector == null)
			return null;
		return connector.replaceAll("(?i)(password=)[^;&]*", "$1****");
	}
	
	private void init(String sqlConnector, String logFile, int seconds) throws SQLException {

		if (sqlConnector == null) {
			
			logger.warn("Creating new SQL connection (null)");
		}
		else {
			
			logger.info("Creating new SQL connection (" + maskPassword(sqlConnector) + ")");
		}
		
		// Logging uses the argument as passed, while the stored connector falls back to the
		// default, so a null argument logs "(null)" but connects with the default.
		this.sqlConnector = (sqlConnector != null) ? sqlConnector : defaultSqlConnector;
		
		// getSQLConnection reports failure as null rather than throwing, so the null check below
		// is the only signal that the connection failed.
		dbsConn = getSQLConnection(seconds);				
		
		if (dbsConn == null) {
			throw new SQLException();
		}
	}
	
	private void init(String sqlConnector, String logFile) throws SQLException {

		if (sqlConnector == null) {
			
			logger.warn("Creating new SQL connection (null)");
		}
		else {
			
			logger.info("Creating new SQL connection (" + maskPassword(sqlConnector) + ")");
		}
		
		this.sqlConnector = (sqlConnector != null) ? sqlConnector : defaultSqlConnector;
		
		dbsConn = getSQLConnection();				
		
		if (dbsConn == null) {
			throw new SQLException();
		}
	}

	private Connection getSQLConnection(int seconds) {
		Connection conn = null;				
		String jtdsDriver = "net.sourceforge.jtds.jdbc.Driver";
		String mariaDbDriver = "org.mariadb.jdbc.Driver";
		
		try {

			// Matching ignores case, so "jdbc:MariaDB:..." also loads the MariaDB driver; any
			// other connector loads jTDS.
			if(sqlConnector.toLowerCase().contains("mariadb")) {
				logger.info("Loading JDBC Driver: " + mariaDbDriver);
				Class.forName(mariaDbDriver);
			}
			else {
				logger.info("Loading JDBC Driver: " + jtdsDriver);
				Class.forName(jtdsDriver);
			}			
			
			// The login timeout is a static DriverManager setting, so it also applies to later
			// DriverManager connections in the same JVM.
			DriverManager.setLoginTimeout(seconds);
			conn = DriverManager.getConnection(sqlConnector);			

		} 
		catch (ClassNotFoundException e1) {
			logger.error("Unable to find JDBC Driver. Check classpath.");
			conn = null;
		} 			
		catch (SQLException e2) {
			logger.error("Unable to connect to the database: " + maskPassword(sqlConnector));
			conn = null;
		}

		return conn;
	}
	
	/**
	 * Always loads jTDS and sets no timeout; extractRowsToVector also calls this to reconnect.
	 */
	private Connection getSQLConnection() {
		Connection conn = null;		
		String driverClass = "net.sourceforge.jtds.jdbc.Driver";
		
		
		logger.info("Loading JDBC Driver: " + driverClass);
		try {

			Class.forName(driverClass);
			conn = DriverManager.getConnection(sqlConnector);			

		} 
		catch (ClassNotFoundException e1) {
			logger.error("Unable to find JDBC Driver. Check classpath.");
			conn = null;
		} 			
		catch (SQLException e2) {
			logger.error("Unable to connect to the database: " + maskPassword(sqlConnector));
			conn = null;
		}

		return conn;
	}
	
	private String unInjectSQL(String query) {

		// indexOf(...) > 0 skips a match at position 0. For "... where a=1 or b=2" the
		// replacements below yield "... where a=1 or-b=2".
		if (query.toLowerCase().indexOf(" or ") > 0 || query.toLowerCase().indexOf("'or ") > 0) {
			logger.warn("Possible SQL Injection (or): \"" + query + "\"");
				
			// Only the word itself, so names and values such as "color " stay as they are
			query = query.replaceAll("\\bor ", "or-");
			query = query.replaceAll("\\bOr ", "Or-");
			query = query.replaceAll("\\boR ", "oR-");
			query = query.replaceAll("\\bOR ", "OR-");

			logger.warn("Sanitized query: \"" + query + "\"");
		}
		
		// Every semicolon becomes a dash, for example "x;y" becomes "x-y"; a semicolon at position
		// 0 alone is not detected.
		if (query.indexOf(";") > 0) {
			logger.warn("Possible SQL Injection (;): \"" + query + "\"");
			query = query.replaceAll(";", "-");
			logger.warn("Sanitized query: \"" + query + "\"");
		}
		
		return query;		
	}
	
	public Connection getConn() {
		return dbsConn;
	}
	
	public void execute(String query) throws SQLException {

		logger.debug("execute(" + query + ")");
		query = unInjectSQL(query);

		Statement dbsStmt = null;

		try {

			dbsStmt = dbsConn.createStatement();
			// Results and update counts are discarded; only the statement is closed, and the
			// connection stays open.
			dbsStmt.execute(query);

		}
		
		finally {
			try {
				if (dbsStmt != null) {
					dbsStmt.close();
				}
			}

			catch (SQLException ex) {
				logger.error("Unable to close DB connection: " + maskPassword(sqlConnector));
			}
		}

	}

	public Vector extractRowsToVector(String query) throws SQLException {
		return extractRowsToVector(query, ',');
	}

	public Vector extractRowsToVector(String query, char delimiter) throws SQLException {

		ResultSet rs = null;
		Statement dbsStmt = null;
		
		Vector <String>v = null;
		query = unInjectSQL(query);
		
		try {
			try {
				dbsStmt = dbsConn.createStatement();

				boolean foundResultsSet = dbsStmt.execute(query);

				// the execute(queryTxt) call returns true if the first result is a
				// ResultSet object; false if it is an update count or there are
				// no results
				if (!foundResultsSet) {
					
					// Null also means an update or empty query, and the empty-row case is folded
					// into null further down, so callers cannot tell these two cases apart.
					return null;

				} // if
				else {
					// The flag makes the first result set get read before getMoreResults is asked
					// for the next one; the loop ends at the first result that is an update count
					// or at the end of the results.
					boolean firstTimeThrough = true;
					// Run through 1 or more Result Sets from the batch
					while (firstTimeThrough
							|| dbsStmt.getMoreResults()) {
						firstTimeThrough = false;
						rs = dbsStmt.getResultSet();
						int nCol = rs.getMetaData().getColumnCount();
						if (v == null) v = new Vector<>();
						
						while (rs.next()) {
							if ( nCol == 1 ) {
								// rs.getString(1) may return null, so a single-column vector can
								// hold null elements.
								v.addElement(rs.getString(1));
							}
							else {
								// Columns are joined with the delimiter, so a row ("a", "b", "c")
								// with ',' becomes "a,b,c"; a SQL NULL column becomes the text
								// "null" through string concatenation.
								StringBuffer buf = new StringBuffer();
								for ( int i = 1; i <= nCol; i++ ) {
									if ( i != nCol )
										buf.append(rs.getString(i) + String.valueOf(delimiter));
									else
										buf.append(rs.getString(i));
								}
								v.addElement(buf.toString());
							}
						}
					}
				}
			}
			
			catch (NullPointerException e1) {
				e1.printStackTrace();
				// When the connection is null, this reconnects through the jTDS-only path and
				// falls through, and the method returns null for this call.
				if (dbsConn == null) {
					logger.error("Trying to re-establish Database Connection (connection is null)");
					dbsConn = getSQLConnection();
				}

			}
			
			catch (SQLException e2) {

				e2.printStackTrace();
				
				// 08S01 is the SQLSTATE for a communication link failure; the connection is
				// reopened, but the exception is still rethrown, so the caller must run the query
				// again.
				if ("08S01".equals(e2.getSQLState())) {
					logger.error("Trying to re-establish Database Connection (communication link failure)");
					closeConnection();
					dbsConn = getSQLConnection();
				}
				throw e2;
			}
		}
		finally {
			try {
				// Only the last result set is closed here, because getMoreResults closes the
				// earlier ones.
				if (rs != null)
					rs.close();
				if (dbsStmt != null)
					dbsStmt.close();
			}
			catch (SQLException e) {
				logger.error("Unable to close resultset or statement. Connector: " + maskPassword(sqlConnector));
				logger.error(e.getMessage());
			}
		}
		
		if ( v == null || v.size() == 0)
			return null;
		return v;
	}

	public String extractRowsToString(String query) throws SQLException {
		return extractRowsToString(query, "");
	}

	public String extractRowsToString(String query, String linebreak) throws SQLException {
		Vector v;
		// Always splits columns with ','; linebreak only goes between rows, and with the default
		// "" rows are joined with nothing between them.
		v = extractRowsToVector(query);
		if (v == null || v.size() == 0) {
			return null;
		}
		else {
			StringBuffer buf = new StringBuffer();
			for ( int i = 0; i < v.size(); i++ ) {
				if ( i != v.size() - 1)
					buf.append((String)v.elementAt(i) + linebreak);
				else 
					buf.append((String)v.elementAt(i));
			}
			return buf.toString();
		}
	}
 
	public String[] extractRowsToArray(String query) throws SQLException {
		return extractRowsToArray(query, ',');
	}
	
	public String[] extractRowsToArray(String query, char delimiter) throws SQLException {
		Vector v = extractRowsToVector(query, delimiter);
		if (v == null || v.size() == 0) {
			return null;
		}
		else {
			String[] str = new String[v.size()];
			for ( int i = 0; i < v.size(); i++ ) {
					str[i] = (String)v.elementAt(i);
			}
			return str;
		}
	}
 
	/**
	 * dbsConn is not set to null, so getConn still returns the closed connection afterwards.
	 */
	public void closeConnection() {
		try {
			if (dbsConn != null)
				dbsConn.close();
		}
		
		catch (SQLException e) {
			// ignore
		}
	}

	public String getSqlConnector() {
		return sqlConnector;
	}

	/**
	 * Affects only later reconnects in extractRowsToVector; the open connection is not replaced.
	 */
	public void setSqlConnector(String sqlConnector) {
		this.sqlConnector = sqlConnector;
	}

}
