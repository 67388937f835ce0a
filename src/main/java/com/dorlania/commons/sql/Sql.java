package com.dorlania.commons.sql;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Sql program object
 * Runs queries against a jdbc:jtds:sqlserver, mysql or sqlite database,
 * optionally through a c3p0 connection pool.
 */
public class Sql implements AutoCloseable {

	private static final Logger logger = Logger.getLogger(Sql.class.getName());
	private String url;
	private int capacity;
	private ComboPooledDataSource c3p0Pool = null;
	
	/**
	 * for no-pool
	 * @param url
	 */
	public Sql(String url) throws Exception {
		this(url, 0);
	}
	
	/**
	 * Appends user and password to the url, no pool.
	 * @param url
	 * @param username
	 * @param password
	 */
	public Sql(String url, String username, String password) throws Exception {
		this(url + ";user=" + username + ";password=" + password, 0);
	}
	
	/**
	 * Appends user and password to the url.
	 * @param url
	 * @param username
	 * @param password
	 * @param capacity 0 for no pool
	 */
	public Sql(String url, String username, String password, int capacity) throws Exception {
		this(url + ";user=" + username + ";password=" + password, capacity);
	}
	
	
	/**
	 * Sql
	 * @param url
	 * @param capacity 0 for no pool
	 * @throws Exception
	 */
	public Sql(String url, int capacity) throws Exception {
		
		logger.info("Sql object created with " + maskPassword(url) + " (pool size = " + capacity + ")");
		this.url = url;
		this.capacity = capacity;
    	// determine driver
		String driverClass = "";
		// The driver is picked by URL prefix only. Any other prefix throws before a pool or driver
		// is touched.
		if (url.startsWith("jdbc:jtds:sqlserver"))
    		driverClass = "net.sourceforge.jtds.jdbc.Driver";
    	else if (url.startsWith("jdbc:mysql"))
    		driverClass = "com.mysql.jdbc.Driver";
    	else if (url.startsWith("jdbc:sqlite"))
    		driverClass = "org.sqlite.JDBC";
    	else 
    		throw new Exception("JDBC Url Not Supported: " + url);
    	
		
		// A capacity of 0 or less means no pool, and every query opens a new DriverManager
		// connection.
		if (capacity > 0) {
			
	    	// Create the C3P0 Pool based on the ComboPooledDataSource
	    	// Log error and exit on fail.
			c3p0Pool = new ComboPooledDataSource();
			try {
				c3p0Pool.setDriverClass(driverClass);
			} 
			catch (Exception e) {
				logger.error("Unabled to find JDBC driver class. Shutting down. ", e);
				c3p0Pool = null;
				throw new Exception("Unabled to find JDBC class. Shutting down.");
			}
			c3p0Pool.setJdbcUrl(url);
			// Initial and maximum size are both capacity, so the pool is meant to hold a fixed
			// number of connections.
			c3p0Pool.setInitialPoolSize(capacity);
			c3p0Pool.setMaxPoolSize(capacity);
	    	logger.info("C3P0 Pool created.  Pool settings:");
	    	logger.info(c3p0Pool.toString());
		}
		else {
			// init driver
			Class.forName(driverClass);
			c3p0Pool = null;
		}
	}
	
	/**
	 * Sql object that uses an existing pool
	 * @param pool
	 */
	public Sql(ComboPooledDataSource pool) {
		// url stays null and capacity stays 0. kill() and close() close this shared pool for every
		// other user of it.
		this.c3p0Pool = pool;
	}

	/**
	 * Returns the url with any password value hidden, for logging.
	 */
	private static String maskPassword(String url) {
		if (url == null)
			return null;
		// Case-insensitive, and the value ends at ';' or '&'. For example, "x;password=p;y"
		// becomes "x;password=****;y".
		return url.replaceAll("(?i)(password=)[^;&]*", "$1****");
	}

	public Connection getConnection() throws Exception {
		Connection conn = null;
		if (c3p0Pool != null) {
			conn = c3p0Pool.getConnection();
			if (conn == null) {
				throw new Exception("Can't get sql connection from the pool (" + capacity + " connections available)");
			}
		}
		else {
			conn = DriverManager.getConnection(url);
		}
		return conn;
	}

	public void freeConnection(Connection conn) throws Exception {
		// With a pool this returns the connection to it; without one it closes the physical
		// connection.
		conn.close();
	}

	public SqlResultSet execute(String query) throws Exception {

		SqlResultSet results = new SqlResultSet();
		
		// Checked before a connection is taken, so a rejected query holds no pool slot. The
		// exception message contains the full query.
		if (isSqlInjection(query))
			throw new SqlInjectionException("Sql Injection Exception (" + query + ")");
		
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;

		try {
			
			conn = getConnection();
			st = conn.createStatement();
			rs = st.executeQuery(query);
			ResultSetMetaData rsMetaData = rs.getMetaData();
			int nColumns = rsMetaData.getColumnCount();
			
			// JDBC columns are 1-based, hence i + 1.
			for (int i = 0; i < nColumns; ++i) {
				String columnName = rsMetaData.getColumnName(i + 1);
				results.addColumnName(columnName);
			}

			while (rs.next()) {
				results.startRow();
				
				for (int i = 0; i < nColumns; ++i) {
					// Every value is read as a string, whatever its column type.
					results.appendFieldToRow(rs.getString(i + 1));
				}
			}

		} 
		catch (Exception e) {
			logger.error("Cant execute '" + query + "'", e);
			// Logged here and rethrown unchanged, so callers may log it a second time.
			throw e;
		} 
		finally {
			// Resources are closed in reverse order of opening. The connection goes back through
			// freeConnection.
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
			if (conn != null)
				freeConnection(conn);
		}
		return results;
	}
	
	/**
	 * Same as execute(query); the ip is trimmed but otherwise unused.
	 */
	public SqlResultSet execute2(String query, String ip) throws Exception {
		// The trimmed ip is not used afterwards; the query runs exactly as in execute.
		ip = (ip != null ? ip.trim() : "");
		
		SqlResultSet results = new SqlResultSet();
		
		if (isSqlInjection(query))
			throw new SqlInjectionException("Sql Injection Exception (" + query + ")");
		
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;

		try {
			
			conn = getConnection();
			st = conn.createStatement();
			rs = st.executeQuery(query);
			ResultSetMetaData rsMetaData = rs.getMetaData();
			int nColumns = rsMetaData.getColumnCount();
			
			for (int i = 0; i < nColumns; ++i) {
				String columnName = rsMetaData.getColumnName(i + 1);
				results.addColumnName(columnName);
			}

			while (rs.next()) {
				results.startRow();
				
				for (int i = 0; i < nColumns; ++i) {
					results.appendFieldToRow(rs.getString(i + 1));
				}
			}

		} 
		catch (Exception e) {
			logger.error("Cant execute '" + query + "'", e);
			throw e;
		} 
		finally {
			if (rs != null)
				rs.close();
			if (st != null)
				st.close();
			if (conn != null)
				freeConnection(conn);
		}
		return results;
	}
	
		
	public void executeUpdate(String query) throws Exception {

		if (isSqlInjection(query))
			throw new SqlInjectionException("Sql Injection Exception (" + query + ")");
		
		Connection conn = null;
		Statement st = null;

		try {
			conn = getConnection();
			st = conn.createStatement();		
			// The update count is discarded.
			st.executeUpdate(query);
		} 
		catch (Exception e) {
			logger.error("Cant execute '" + query + "'", e);
			throw e;
		} 
		finally {
			if (st != null)
				st.close();
			if (conn != null)
				freeConnection(conn);
		}
	}
	
		
	/**
	 * naive sql injection filter: any semicolon counts as injection
	 * @param query
	 * @return true if the query contains a semicolon
	 */
	private boolean isSqlInjection(String query) {
		// Any semicolon rejects the query, even one inside a quoted value. Values passed through
		// escape() carry ';' as "%3B" and so pass.
		return query.contains(";");
	}	
	
	/**
	 * Creates a string used by gui to display free connections
	 * @return <n total connections>:<1 per busy, 0 per idle connection>:<n busy connections>
	 */
	public String getInfo() {
		
		int busyConnections = 0;
		// Starting idle at 1 makes the no-pool result "1:0:0". If the pool calls fail, the counts
		// keep these defaults or the idle count already read.
		int idleConnections = 1;

		if (c3p0Pool != null) {
			try {
				idleConnections = c3p0Pool.getNumIdleConnections();
				busyConnections = c3p0Pool.getNumBusyConnections();
			} 
			catch (SQLException | ArrayIndexOutOfBoundsException e) {
				// leave as defaults
			}
		}
		
        String s = "" + (busyConnections + idleConnections) + ":";
        
        // Show a 1 for each active connection
        for ( int i = 0; i < busyConnections; i++)
        	s += "1";

        // Show a 0 for each idle (or waiting) connection
        for ( int i = 0; i < idleConnections; i++)
        	s += "0";

        // append use count and return
        s += ":" + busyConnections;
        return s;
	}
	
   /**
     * getUseCount() - returns number of connections in use,
     *                 or zero if there is no pool or unsuccessful
     */
    public int getUseCount()
    {
    	int numConnections = 0;
    	if (c3p0Pool != null) {
	    	try {
				numConnections = c3p0Pool.getNumBusyConnections();
			} 
	    	catch (SQLException e) {
				numConnections = 0;
			}
    	}
        return numConnections;
    }
	
    /**
     * isMySql()
     * determine if drivers used to create pool implements mysql
     * @return true for a mariadb pool driver or a mysql/mariadb url
     */
	public boolean isMySql() {
		
		if (c3p0Pool != null) {
			// With a pool, only the driver class decides and the URL is not consulted.
			return (c3p0Pool.getDriverClass().contains("mariadb"));
		}
		
		if (url != null) {
			return url.contains("mysql") || url.contains("mariadb");
		}
		
		return false;
	}
	
	/**
	 * escape everything that might mess with injection string http
	 * @param str
	 * @return the escaped string
	 */
	public String escape(String str) {
		// Null or empty input is returned as is. For example, "it's;" becomes "it%27s%3B". A '%'
		// in the input is not encoded, so literal text "%27" comes back from unEscape as a quote.
		if (str != null  &&  str.length() > 0)
			str = str.replace("`", "%60")
					 .replace("'", "%27")
					 .replace("\"", "%22")
					 .replace(";", "%3B")
					 ;
		return str;
	}
	
	/**
	 * after http, if str contains escape chars %
	 * @param str
	 * @return the unescaped string
	 */
	public String unEscape(String str) {
		if (str != null  &&  str.contains("%"))
			str = str.replace("%60", "`")
					 .replace("%27", "'")
					 .replace("%22", "\"")
					 .replace("%3B", ";")
					 ;
		return str;
	}
	
	/**
	 * kill
	 * close our pool
	 */
	public void kill() {
		// The field is not nulled after closing. Without a pool this only logs.
		if (c3p0Pool != null)
			c3p0Pool.close();
		logger.info("Sql connection pool killed");
	}

	@Override
	public void close() throws Exception {
		// Lets try-with-resources close the pool.
		kill();
	}

}
