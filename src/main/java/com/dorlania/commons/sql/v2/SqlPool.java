package com.dorlania.commons.sql.v2;

import com.dorlania.commons.sql.SqlConnection;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/*
Notes about c3p0 pool settings:

	acquireIncrement	defines how many new connections an application will try to acquire if the pool is exhausted. 
	  					You can increase this number to improve Connection acquisition performance.

	acquireRetryAttempts	this is the number of times c3p0 will try to reacquire a Connection, e.g. because your database 
							has gone away and come back, following a Connection acquisition failure.

	acquireRetryDelay	how long (in milliseconds) c3p0 will wait between Connection acquisition attempts.

	initialPoolSize		even if no one ever asks for a Connection, your pool will start out with this many Connections.

	maxPoolSize			your pool will never grow above this number of Connections. You should probably risk no more than
						100 Connections against one database instance. You may need to raise the maximum Connections allowed 
						by your RDBMS to achieve this.

	minPoolSize			your pool will never shrink below this number of Connections. Set to the same value as maxPoolSize 
						if you want a large Pool that should never shrink.

	preferredTestQuery	Even more than checkoutTimeout, the testConnectionOnCheckout and testConnectionOnCheckin options 
						heighten the importance of setting this parameter. Whenever c3p0 tests a connection, it checks 
						preferredTestQuery if it exists, and performs a simple DatabaseMetaData test using the 
						Connection's getTables() method if not. If you do not explicitly set a preferredTestQuery, you 
						must be sure that DatabaseMetaData objects returned by your Connections can be ResultSet-ified, 
						or c3p0's tests will fail. So, if you want to let c3p0 try to guess a good default testing 
						Connections speedily enough so that you can do per-check-in/check-out checking, or you want to 
						using the automated options to periodically test idle Connections, you must set this parameter to 
						a test query that will succeed against your database.

	idleConnectionTestPeriod		if set to a nonzero value, c3p0 will test all idle, pooled but unchecked-out connections every
									this-number-of-seconds.

	testConnectionOnCheckin			If true, an operation will be performed asynchronously at every connection checkin to verify 
									that the connection is valid. Use in combination with preferredTestQuery to automatically verify 
									that connections being returned to the pool are valid.
*/


public class SqlPool {

	/**
	 * True until build() succeeds and again after close(); setters work only while true,
	 * connection getters only while false.
	 */
	private boolean underConstruction = true;
	private ComboPooledDataSource c3p0Pool = null;
	

	/**
	 * When set, build() uses it as the JDBC URL and no longer requires server and database.
	 */
	private String jdbcConnectString;	// A value for this overrides the server and database properties

	private String server;
	private String database;
	private String userID;
	private String password;

	private int initialSize;			// initializes the pool with these many connections
	
	private int minSize;				// make sure we have at least this many; will lazily start new ones when we go below this

	private int maxSize;				// make sure we never exceed this quantity

	private String testQuery;			// the type of test to use; default is "SELECT 1"

	private int testPeriod;				// in seconds; default is 10 seconds

	private int maxUsedConnections;		// mainly for keeping stats - the max number of connections that were ever used in this pool
	
	private String jdbcDriverClass;		// if we ever need to use another driver besides the default
	
	
	public SqlPool() {
		underConstruction = true;
		c3p0Pool = null;
		jdbcConnectString = null;
		jdbcDriverClass = null;
		server = null;
		database = null;
		userID = "";
		password = "";
		initialSize = 5;
		minSize = 5;
		maxSize = 5;
		testQuery = "SELECT 1";
		testPeriod = 10;
		maxUsedConnections = 0;
	}


	public SqlPool jdbcConnectString(String jdbcConnectString) {
		if (underConstruction) {
			this.jdbcConnectString = jdbcConnectString;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}

	public SqlPool jdbcDriverClass(String jdbcDriverClass) {
		if (underConstruction) {
			this.jdbcDriverClass = jdbcDriverClass;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}
	
	
	public SqlPool server(String server) {
		if (underConstruction) {
			this.server = server;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}

	public SqlPool database(String database) {
		if (underConstruction) {
			this.database = database;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}

	public SqlPool userID(String userID) {
		if (underConstruction) {
			this.userID = userID;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}

	public SqlPool password(String password) {
		if (underConstruction) {
			this.password = password;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}

	public SqlPool initialSize(int size) {
		if (underConstruction) {
			initialSize = size;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}

	public SqlPool minSize(int size) {
		if (underConstruction) {
			minSize = size;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}
	
	public SqlPool maxSize(int size) {
		if (underConstruction) {
			maxSize = size;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}

	public SqlPool testQuery(String testQuery) {
		if (underConstruction) {
			this.testQuery = testQuery;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}

	public SqlPool testPeriod(int testPeriod) {
		if (underConstruction) {
			this.testPeriod = testPeriod;
		} else {
			throw new IllegalStateException("Unable to change pool settings after pool is built.");
		}
		return this;
	}


	
	
	public SqlPool build() throws SQLException {
		
		// Make sure user has supplied the basics
		
		if (jdbcConnectString == null && server == null) {
			throw new IllegalStateException("No server specified for new SqlPool");
		}

		if (jdbcConnectString == null && database == null) {
			throw new IllegalStateException("No database specified for new SqlPool");
		}

		if (userID == null) {
			throw new IllegalStateException("No user ID specified for new SqlPool");
		}

		if (password == null) {
			throw new IllegalStateException("No password specified for new SqlPool");
		}

		// Sizes are clamped to 1..100 first; then min is capped at max and initial forced between
		// them. Example: min 8, max 3, initial 1 becomes min 3, max 3, initial 3.
		if (maxSize < 1) {
			maxSize = 1;
		}

		if (maxSize > 100) {
			maxSize = 100;
		}

		if (minSize < 1) {
			minSize = 1;
		}

		if (minSize > 100) {
			minSize = 100;
		}

		if (initialSize < 1) {
			initialSize = 1;
		}

		if (initialSize > 100) {
			initialSize = 100;
		}

		if (minSize > maxSize) {
			minSize = maxSize;
		}

		// Cannot trigger after the previous step has made minSize no larger than maxSize.
		if (maxSize < minSize) {
			maxSize = minSize;
		}
		
		if (initialSize < minSize) {
			initialSize = minSize;
		}
		
		if (initialSize > maxSize) {
			initialSize = maxSize;
		}

		c3p0Pool = new ComboPooledDataSource();
				
		// With no driver given, the jTDS driver is used, matching the sqlserver URL built below.
		if (jdbcDriverClass == null) {
			jdbcDriverClass = "net.sourceforge.jtds.jdbc.Driver";
		}
		
		// c3p0 throws a checked exception when the driver class cannot be loaded; the half-made
		// pool is dropped so nothing uses it.
		try {
			c3p0Pool.setDriverClass(jdbcDriverClass);
		} catch (Exception e) {
			// Probably can't find the driver
			c3p0Pool = null;
			throw new SQLException("Unabled to find JDBC driver: " + jdbcDriverClass + ". Is it included in the POM?");
		}
			
		if (jdbcConnectString == null) {
			jdbcConnectString = "jdbc:jtds:sqlserver://" + server + "/" + database;
		}
			
		c3p0Pool.setJdbcUrl(jdbcConnectString);
		c3p0Pool.setUser(userID);
		c3p0Pool.setPassword(password);
		
		c3p0Pool.setInitialPoolSize(initialSize);
		c3p0Pool.setMinPoolSize(minSize);
		c3p0Pool.setMaxPoolSize(maxSize);
		// Fixed at 5 whatever maxSize is; c3p0 still stops at maxPoolSize.
		c3p0Pool.setAcquireIncrement(5);
		
		c3p0Pool.setPreferredTestQuery(testQuery);
		c3p0Pool.setIdleConnectionTestPeriod(testPeriod);
		// Checkin tests run the test query, so testQuery must succeed against the target database.
		c3p0Pool.setTestConnectionOnCheckin(true);

		c3p0Pool.setAcquireRetryDelay(500);		// in miliseconds
		// With 500 ms between 20 attempts, a failing acquisition waits about 10 seconds before
		// giving up.
		c3p0Pool.setAcquireRetryAttempts(20);

		
		try {
			c3p0Pool.setPrivilegeSpawnedThreads(true);
			c3p0Pool.setContextClassLoaderSource("library");
		} catch (Exception e) {
            throw new SQLException("Unable to set contextClassLoaderSource to library");
		}

		// Set only after every setting succeeded, so a failed build leaves the pool unusable and
		// the settings still editable.
		underConstruction = false;
		
		return this;
	}


	public int getMaxUsedConnections() {
		return maxUsedConnections;
	}

	
	/**
	 * Reopens the setters, but the closed c3p0 pool remains, so calling build() again creates a
	 * fresh one. Throws if build() never succeeded.
	 */
	public void close() {
		underConstruction = true;
		c3p0Pool.close();  
	}

	
	/**
	 * Borrows and at once returns one connection; any failure, including an unbuilt pool, reports
	 * false.
	 */
	public boolean isHealthy() {
		
		try(Connection conn = c3p0Pool.getConnection()) {
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}

	
	/**
	 * Format is total:bits:busy[peak], one '1' per busy and one '0' per idle connection, e.g. 3
	 * busy and 2 idle gives "5:11100:3[3]". The peak updates only when this method is called.
	 */
	public String getPoolStatus() {
		
		int busyConnections = 0;
		int idleConnections = 0;
		
		try {
			busyConnections = c3p0Pool.getNumBusyConnections();
			idleConnections = c3p0Pool.getNumIdleConnections();
		} catch (SQLException e) {
			busyConnections = 0;
		}
		
		String s = "" + (busyConnections + idleConnections) + ":";
		
		for ( int i=0; i<busyConnections; i++ ) {
			s += "1";
		}
		
		for ( int i=0; i<idleConnections; i++ ) {
			s += "0";
		}
		
		s += ":" + busyConnections;
		
		
		if (busyConnections > maxUsedConnections) {
			maxUsedConnections = busyConnections;
		}
		
		s += "[" + maxUsedConnections + "]";
		
		return s;
	}
	
	
    /**
     * The returned SqlConnection holds the pooled connection; closing it per SqlConnection's rules
     * is what returns it to the pool.
     */
    public SqlConnection getSqlConnection() throws SQLException {
        if (underConstruction) {
            throw new IllegalStateException("Attempted to use an un-initialized or closed SqlPool");
        }
		Connection conn = c3p0Pool.getConnection();
        SqlConnection sqlConn = new SqlConnection(conn);
        if (conn == null ) {
        	throw new SQLException("Can't get sql connection from the pool (" + initialSize + " connections available)");
        }
        return sqlConn;
    }

	/**
	 * Gives the raw pooled connection; the caller must close it to return it to the pool.
	 */
	public Connection getJdbcConnection() throws SQLException {
        if (underConstruction) {
            throw new IllegalStateException("Attempted to use an un-initialized or closed SqlPool");
        }
	    return c3p0Pool.getConnection();
	}

}
