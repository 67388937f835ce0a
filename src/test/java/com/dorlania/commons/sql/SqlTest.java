/*
 * Runs the SQL helpers against a scratch SqlTestQuote table on the MariaDB test database, created
 * before the class and dropped after it, and runs Sql against a temporary SQLite file as well. It
 * covers SqlConnection's row extraction and input filtering, Sql's typed readers, injection checks
 * and pool mode, and the two connection pools. Prices are stored as text, so numeric reads test
 * the parsing, and the NULL price tests the empty and NaN results.
 */
package com.dorlania.commons.sql;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.dorlania.commons.sql.v2.SqlPool;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SQL access classes on the MariaDB test database (test.jdbc.url), and Sql on sqlite. */
class SqlTest {

	static final String MARIADB_URL = System.getProperty("test.jdbc.url");
	/**
	 * The pools take user and password as arguments and get the URL cut before its query string.
	 * test.jdbc.url must contain '?', or indexOf gives -1 and substring throws.
	 */
	static final String MYSQL_URL = MARIADB_URL.replace("jdbc:mariadb:", "jdbc:mysql:");
	static final String PLAIN_URL = MARIADB_URL.substring(0, MARIADB_URL.indexOf('?'));

	@BeforeAll
	static void createTable() throws Exception {
		SqlConnection sql = new SqlConnection(MARIADB_URL, 5);
		sql.execute("DROP TABLE IF EXISTS SqlTestQuote");
		sql.execute("CREATE TABLE SqlTestQuote (Symbol VARCHAR(16), Price VARCHAR(16), Active CHAR(1))");
		sql.execute("INSERT INTO SqlTestQuote VALUES ('AAPL', '3.5', 'Y'), ('IBM', '120', 'n'), ('MSFT', NULL, 'Y')");
		sql.closeConnection();
	}

	@AfterAll
	static void dropTable() throws Exception {
		SqlConnection sql = new SqlConnection(MARIADB_URL, 5);
		sql.execute("DROP TABLE IF EXISTS SqlTestQuote");
		sql.closeConnection();
	}

	@Test
	void sqlConnectionExtractsRows() throws Exception {
		SqlConnection sql = new SqlConnection(MARIADB_URL, 5);
		Vector rows = sql.extractRowsToVector("SELECT Symbol FROM SqlTestQuote ORDER BY Symbol");
		assertEquals(List.of("AAPL", "IBM", "MSFT"), rows);
		// Without a separator, columns join with commas and rows with nothing, which gives
		// AAPL,3.5IBM,120. Price > 0 drops the NULL row.
		assertEquals("AAPL,3.5IBM,120", sql.extractRowsToString("SELECT Symbol, Price FROM SqlTestQuote WHERE Price > 0 ORDER BY Symbol"));
		assertEquals("AAPL\nIBM\nMSFT", sql.extractRowsToString("SELECT Symbol FROM SqlTestQuote ORDER BY Symbol", "\n"));
		assertArrayEquals(new String[] { "AAPL|3.5", "IBM|120" },
				sql.extractRowsToArray("SELECT Symbol, Price FROM SqlTestQuote WHERE Price > 0 ORDER BY Symbol", '|'));
		// An empty result gives null from all three extractors, not an empty collection.
		assertNull(sql.extractRowsToVector("SELECT Symbol FROM SqlTestQuote WHERE Symbol = 'NONE'"));
		assertNull(sql.extractRowsToString("SELECT Symbol FROM SqlTestQuote WHERE Symbol = 'NONE'"));
		assertNull(sql.extractRowsToArray("SELECT Symbol FROM SqlTestQuote WHERE Symbol = 'NONE'"));
		assertEquals(3, SqlResultSet.toSqlResultSet(sql.getConn().createStatement().executeQuery("SELECT Symbol FROM SqlTestQuote")).size());
		// an error while reading rows is the caller's to see
		ResultSet failing = mock(ResultSet.class, RETURNS_DEEP_STUBS);
		when(failing.next()).thenThrow(new java.sql.SQLException("connection reset"));
		assertThrows(java.sql.SQLException.class, () -> SqlResultSet.toSqlResultSet(failing));
		sql.closeConnection();

		// the plain constructor finds the MariaDB driver through DriverManager
		SqlConnection plain = new SqlConnection(MARIADB_URL);
		// " or " is defused and ";" cut, so neither injection reaches the database; a word ending in "or" stays
		assertNull(plain.extractRowsToVector("SELECT Symbol FROM SqlTestQuote WHERE Symbol = 'X' or 1=1"));
		// The expected SQLException shows that what reaches the driver is not a valid query, so it
		// neither returns rows nor drops the table.
		assertThrows(java.sql.SQLException.class, () -> plain.extractRowsToVector("SELECT Symbol FROM SqlTestQuote; DROP TABLE SqlTestQuote"));
		assertEquals("IBM", plain.extractRowsToString("SELECT Symbol AS color FROM SqlTestQuote WHERE Symbol = 'IBM' or 1=0"));
		assertEquals("3", plain.extractRowsToString("SELECT COUNT(*) FROM SqlTestQuote"));
		plain.closeConnection();

		// Connecting to port 1 is expected to fail in the constructor with SQLException.
		assertThrows(java.sql.SQLException.class, () -> new SqlConnection(PLAIN_URL.replace("3306", "1"), 1));
	}

	@Test
	void sqlReadsResultSets() throws Exception {
		try (Sql sql = new Sql(MYSQL_URL)) {
			assertTrue(sql.isMySql());
			SqlResultSet rs = sql.execute("SELECT Symbol, Price, Active FROM SqlTestQuote ORDER BY Symbol");
			assertEquals(3, rs.size());
			// Row keys are upper-case column names: PRICE finds index 1, while Price gives -1.
			assertEquals(1, rs.getColumnIndex("PRICE"));
			assertEquals(-1, rs.getColumnIndex("Price"));
			SqlRow aapl = rs.getFirstRow();
			assertEquals("AAPL", aapl.get("SYMBOL"));
			assertEquals("AAPL", aapl.get(0));
			// An index past the last column, like an unknown name later, gives "" rather than
			// throwing.
			assertEquals("", aapl.get(7));
			// "3.5" is not an integer, so getInteger and getLong give 0, while the float and
			// double readers parse 3.5.
			assertEquals(0, aapl.getInteger("PRICE"));
			assertEquals(0L, aapl.getLong("PRICE"));
			assertEquals(3.5f, aapl.getFloat("PRICE"));
			assertEquals(3.5, aapl.getDouble("PRICE"));
			// Active 'Y' reads as true and lowercase 'n' as false.
			assertTrue(aapl.getBoolean("ACTIVE"));
			assertEquals(120, rs.getRow(1).getInteger("PRICE"));
			assertFalse(rs.getRow(1).getBoolean("ACTIVE"));
			SqlRow msft = rs.getRowsReversed().get(0);
			assertEquals("MSFT", msft.get("SYMBOL"));
			assertEquals("", msft.get("PRICE"));
			// A NULL column reads as "" and as NaN for float and double.
			assertTrue(Float.isNaN(msft.getFloat("PRICE")));
			assertTrue(Double.isNaN(msft.getDouble("PRICE")));
			assertEquals("", msft.get("NOSUCH"));

			sql.executeUpdate("UPDATE SqlTestQuote SET Price = '7' WHERE Symbol = 'MSFT'");
			assertEquals(7, sql.execute("SELECT Price FROM SqlTestQuote WHERE Symbol = 'MSFT'").getFirstRow().getInteger("PRICE"));
			// Restores NULL so the other tests, in whatever order they run, see the original rows.
			sql.executeUpdate("UPDATE SqlTestQuote SET Price = NULL WHERE Symbol = 'MSFT'");

			// Any semicolon, even a trailing one, is refused with SqlInjectionException.
			assertThrows(SqlInjectionException.class, () -> sql.execute("SELECT 1; DROP TABLE SqlTestQuote"));
			assertThrows(SqlInjectionException.class, () -> sql.executeUpdate("DELETE FROM SqlTestQuote;"));
			assertEquals("1:0:0", sql.getInfo());
			assertEquals(0, sql.getUseCount());

			String escaped = sql.escape("it's \"x\";`y`");
			// ' " ; and ` become their percent codes %27 %22 %3B %60, and unEscape turns them
			// back.
			assertEquals("it%27s %22x%22%3B%60y%60", escaped);
			assertEquals("it's \"x\";`y`", sql.unEscape(escaped));
		}
	}

	@Test
	void sqlPoolModeAndOtherUrls() throws Exception {
		Sql pooled = new Sql(MYSQL_URL, 2);
		assertEquals(3, pooled.execute2("SELECT Symbol FROM SqlTestQuote", " 10.0.0.1 ").size());
		Connection held = pooled.getConnection();
		// c3p0 takes connections back in the background
		for (int i = 0; i < 100 && pooled.getUseCount() != 1; i++)
			Thread.sleep(50);
		assertEquals(1, pooled.getUseCount());
		assertTrue(pooled.getInfo().matches("\\d+:10*:1"));
		pooled.freeConnection(held);
		pooled.kill();

		File db = File.createTempFile("sqltest", ".db");
		try (Sql sqlite = new Sql("jdbc:sqlite:" + db.getPath())) {
			assertFalse(sqlite.isMySql());
			sqlite.executeUpdate("CREATE TABLE t (name TEXT, n INTEGER)");
			sqlite.executeUpdate("INSERT INTO t VALUES ('a', 1), ('b', 2)");
			assertEquals("b", sqlite.execute("SELECT name FROM t ORDER BY n DESC").getFirstRow().get("NAME"));
		} finally {
			// The finally block deletes the temporary database file even when an assertion fails.
			Files.delete(db.toPath());
		}

		Exception e = assertThrows(Exception.class, () -> new Sql("jdbc:postgresql://localhost/x"));
		assertTrue(e.getMessage().startsWith("JDBC Url Not Supported"));
	}

	@Test
	void connectionPoolLendsSqlConnections() throws Exception {
		ConnectionPool pool = new ConnectionPool("org.mariadb.jdbc.Driver", PLAIN_URL, "commons", "commons", 1, 2, 0);
		SqlConnection sql = pool.getSqlConnection();
		assertEquals("AAPL", sql.extractRowsToString("SELECT MIN(Symbol) FROM SqlTestQuote"));
		assertTrue(pool.getInfo().matches("\\d+:10*:1"));
		assertEquals(1, pool.getUseCount());
		// Closing through the pool is expected to close the underlying JDBC connection.
		pool.closeSqlConnection(sql);
		assertTrue(sql.getConn().isClosed());
		pool.destroy();
	}

	@Test
	void sqlPoolBuildsAndLends() throws Exception {
		// Before build the pool lends nothing, and build is refused with no settings or with only
		// a server name.
		assertThrows(IllegalStateException.class, () -> new SqlPool().getSqlConnection());
		assertThrows(IllegalStateException.class, () -> new SqlPool().build());
		assertThrows(IllegalStateException.class, () -> new SqlPool().server("db1").build());

		SqlPool pool = new SqlPool().jdbcDriverClass("org.mariadb.jdbc.Driver").jdbcConnectString(PLAIN_URL)
				.userID("commons").password("commons").initialSize(1).minSize(1).maxSize(3).build();
		// Once built, the setters throw, so the settings stay fixed.
		assertThrows(IllegalStateException.class, () -> pool.maxSize(9));
		assertThrows(IllegalStateException.class, () -> pool.jdbcConnectString("jdbc:mariadb://elsewhere/x"));

		SqlConnection sql = pool.getSqlConnection();
		assertEquals("3", sql.extractRowsToString("SELECT COUNT(*) FROM SqlTestQuote"));
		try (Connection conn = pool.getJdbcConnection()) {
			assertTrue(conn.isValid(2));
			// Two connections are out at this point, the SqlConnection and this JDBC one, which
			// matches the :2[2] tail.
			assertTrue(pool.getPoolStatus().matches("\\d+:11.*:2\\[2\\]"));
		}
		sql.closeConnection();
		assertTrue(pool.isHealthy());
		pool.close();
		// A closed pool refuses further loans.
		assertThrows(IllegalStateException.class, () -> pool.getJdbcConnection());
	}
}
