package com.dorlania.commons.sql;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * ConnectionPool
 * A broker interface for acquiring connection objects from a c3p0 connection pool.
 */
public class ConnectionPool {

	/**
	 * Thrown by the constructor only by its declaration. A driver that fails to load leaves the
	 * pool null, and getConnection then warns and returns null.
	 */
	private static final Logger logger = Logger.getLogger(ConnectionPool.class.getName());
    private ComboPooledDataSource c3p0Pool = null;
    
    /**
     * Constructor
     * Create a new c3p0 connection pool based on ComboPooledDataSource.
     * If the driver class cannot be loaded, the pool stays uninitialized.
     * 
     * jdbcDriverClassName - the jdbc driver class name
     * jdbcConnectString - the jdbc connection string
     * initialPoolSize - number of connections to initially create in the pool
     * maxPoolSize - max number of connections to allow in the pool.
     * maxConnectionTime - unused
     */
    public ConnectionPool(String jdbcDriverClassName, String jdbcConnectString,
    		String userID, String password,
    		int initialPoolSize, int maxPoolSize, double maxConnectionTime)  throws IOException {
    	
    	c3p0Pool = null;
    	
    	// Log Pool parameters for debugging 
    	logger.info("Starting ConnectionPool (c3p0 version):");
    	logger.info("jdbcDriverClass = " + jdbcDriverClassName);
    	logger.info("jdbcConnectString = " + jdbcConnectString); // shouldn't have password
    	logger.info("userID = " + userID);
    	logger.info("initialPoolSize = " + initialPoolSize);
    	logger.info("maxPoolSize = " + maxPoolSize);
    	logger.info("-----------------------------------------");
    	
    	// Create the C3P0 Pool based on the ComboPooledDataSource
    	// Log error and exit on fail.
    	c3p0Pool = new ComboPooledDataSource();
		// Driver loading is the only step checked here. URL, credentials and sizes are not
		// validated, and no connection is opened by these setters.
		try {
			c3p0Pool.setDriverClass(jdbcDriverClassName);
		} 
		catch (Exception e) {
			logger.error("Unabled to find JDBC driver class. Shutting down. ", e);
			c3p0Pool = null;
			return;
		}
		c3p0Pool.setJdbcUrl(jdbcConnectString);
		c3p0Pool.setUser(userID);
		c3p0Pool.setPassword(password);
		c3p0Pool.setInitialPoolSize(initialPoolSize);
		c3p0Pool.setMaxPoolSize(maxPoolSize);

    	
    	logger.info("C3P0 Pool created.  Pool settings:");
    	logger.info(c3p0Pool.toString());

    }
    
    /**
     * getSqlConnection() - gets a pooled connection object wrapped in a SqlConnection
     * @return the wrapped connection, or null on error
     */
    public SqlConnection getSqlConnection() {
    	Connection conn = getConnection();
    	if ( conn == null )
    		return null;
    	
    	SqlConnection sqlConn = null;
    	try {
			sqlConn = new SqlConnection(conn);
		} catch (SQLException e) {
			logger.error("getSqlConnection() unable to create new SqlConnection object.");
			sqlConn = null;
		}
    	
    	return sqlConn;
    }
    
    /**
     * closeSqlConnection() - returns the SqlConnection to the connection pool
     */
    public void closeSqlConnection(SqlConnection sqlConn) {
    	// sqlConn must be non-null. Closing the wrapped pooled connection hands it back to the
    	// pool rather than closing the physical link.
    	closeConnection(sqlConn.getConn());
    }
    
    /**
     * getConnection()
     * Get a valid connection object from the connection pool.
     * return null on error
     */
    public Connection getConnection()
    {
    	if ( c3p0Pool == null  ) {
    		logger.warn("getConnection() before initialization complete.");
    		return null;
    	}
    	Connection conn = null;
    	try {
			conn = c3p0Pool.getConnection();
		} catch (SQLException e) {
			logger.error("Unable to get new SQL Connection from pool.");
			return null;
		}
    	return conn;
    }
    
    /**
     * Always 0, whatever connection is passed.
     */
    public int idOfConnection(Connection connection) {
    	return 0;
    }
    
    /**
     * Releases the connection to the pool and always returns an empty string.
     */
    public String freeConnection(Connection connection) {
    	closeConnection(connection);
		return "";
    }

    /**
     * closeConnection()
     * Releases the passed connection object back to the pool.
     * @param connection
     */
    public void closeConnection(Connection connection) {
    	try {
			// connection must be non-null. A SQLException from close is dropped, so a failed
			// release is silent.
			connection.close();
		} catch (SQLException e) { /* do nothing*/}

    }
    
    /**
     * Always 0; connection age is not tracked.
     */
    public long getAge(Connection connection) {
		return (long) 0;
	}
    
    /**
     * destroy() - shut down the pool
     */
    public void destroy() {
    	// 10000 is passed on, but destroy(int) ignores the timeout.
    	destroy(10000);
    }
    
    /**
     * destroy(timeoutms)
     * Shutdown the pool. The timeout is unused.
     */
    public void destroy(int timeOut) {
    	logger.fatal("Destroying connection broker.");
    	// Nulling the field makes a second destroy a no-op and makes later getConnection calls
    	// return null with a warning.
    	if ( c3p0Pool != null) {
    		c3p0Pool.close();
    		c3p0Pool = null;
    	}
    	logger.fatal("Connection Broker object destroyed.");
    }
    
    
    /**
     * getUseCount() - returns number of connections in use,
     *                 or zero if unsuccessful
     */
    public int getUseCount()
    {
    	int count = 0;
    	try {
			// Any SQLException is reported as 0 busy connections.
			count = c3p0Pool.getNumBusyConnections();
		} catch (SQLException e) {
			count = 0;
		}
        return count;
    }
    
    /**
     * getSize() - returns the maximum number of connections in the pool.
     */
    public int getSize()
    {
    	// This is the configured maximum from the constructor, not the number of connections
    	// currently open.
    	return c3p0Pool.getMaxPoolSize();
    }
    
    
    /**
     * Returns information about the sql connection pool used to generate the mini cache diagram
     */
    public String getInfo() {
        
    	int busyConnections = 0;
    	int idleConnections = 0;
    	try {
			busyConnections = c3p0Pool.getNumBusyConnections();
			idleConnections = c3p0Pool.getNumIdleConnections();
		} 
    	catch (SQLException e) {
			busyConnections = 0;
		}

        // Format is total:pattern:busy. For example, 2 busy and 3 idle gives "5:11000:2".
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
     * getInfoDebug()
     * Same as getInfo().
     * @return the pool info string
     */
    public String getInfoDebug() {
    	return getInfo();
    }
}
