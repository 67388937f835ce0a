/*
 * Exercises the rolling file logger in a JUnit temporary directory. The tests cover the line
 * format and level filtering, indenting of continuation lines, daily rolling with a purge of old
 * rolled files, and the per-class file path under a logs directory taken from a system property.
 * Each test builds its own Logger and reads back the file that getLogFile names.
 */
package com.dorlania.commons.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rolling file logger under a temp dir. */
class LoggerTest {

	@TempDir
	Path dir;

	static final String LF = System.lineSeparator();
	/**
	 * Matches yyyy-MM-dd HH:mm:ss.SSS plus one space, 24 characters in all. The level follows,
	 * right-aligned in five, so INFO gets a leading space, and then two spaces come before the
	 * message.
	 */
	static final String STAMP = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ";

	List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	@Test
	void levelsAndMultilineIndent() throws Exception {
		Logger info = new Logger(dir.resolve("info.log").toString());
		info.debug("hidden");
		info.info("price %d", 42);
		info.warn("careful");
		info.error("failed", new IllegalStateException("no feed"));
		List<String> lines = lines(info.getLogFile());
		assertTrue(lines.get(0).matches(STAMP + " INFO  price 42"), lines.get(0));
		assertTrue(lines.get(1).matches(STAMP + " WARN  careful"));
		assertTrue(lines.get(2).matches(STAMP + "ERROR  failed"));
		assertTrue(lines.get(3).endsWith("ERROR  java.lang.IllegalStateException: no feed"));
		assertFalse(String.join(LF, lines).contains("hidden"));

		Logger debug = new Logger(dir.resolve("debug.log").toString(), Logger.DEBUG);
		// Each continuation line is expected to start with 24 spaces, the stamp's width, and to
		// repeat the level. Its text sits in the first line's column whatever its own leading
		// spaces: all three lines show four spaces after DEBUG.
		debug.debug("  first" + LF + "   second" + LF + "third");
		lines = lines(debug.getLogFile());
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).matches(STAMP + "DEBUG    first"));
		assertEquals(" ".repeat(24) + "DEBUG    second", lines.get(1));
		assertEquals(" ".repeat(24) + "DEBUG    third", lines.get(2));
	}

	@Test
	void rollsDailyAndPurges() throws Exception {
		Logger logger = new Logger(dir.resolve("app.log").toString(), Logger.INFO, Logger.DAILY, 2);
		logger.info("yesterday's line");
		File live = logger.getLogFile();
		long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
		// Backdating the live file by a day is what makes the next write roll it to a name built
		// from yesterday's date.
		assertTrue(live.setLastModified(yesterday));
		for (int i = 1; i <= 3; i++) {
			File old = dir.resolve("app-2020010" + i + ".log").toFile();
			Files.writeString(old.toPath(), "old " + i);
			// The old files are 9, 8 and 7 hours before yesterday, so i=3 is the newest of them.
			old.setLastModified(yesterday - (10 - i) * 3600 * 1000L);
		}
		// a suffixed logger's live file in the same directory is not one of app.log's rolled files
		File suffixed = dir.resolve("app-worker1.log").toFile();
		Files.writeString(suffixed.toPath(), "worker");
		suffixed.setLastModified(yesterday - 20 * 3600 * 1000L);

		logger.info("today's line");
		String rolledName = "app-" + new SimpleDateFormat("yyyyMMdd").format(new Date(yesterday)) + ".log";
		File rolled = dir.resolve(rolledName).toFile();
		assertTrue(rolled.exists());
		assertTrue(Files.readString(rolled.toPath()).contains("yesterday's line"));
		assertEquals(1, lines(live).size());
		assertTrue(lines(live).get(0).endsWith("today's line"));

		// the two newest rolled files stay
		String[] left = dir.toFile().list();
		Arrays.sort(left);
		// After the roll, the yesterday file and the i=3 file are the two newest and stay, while
		// i=1 and i=2 are purged. The older worker file stays because it is not this logger's.
		assertArrayEquals(new String[] { "app-20200103.log", rolledName, "app-worker1.log", "app.log" }, left);

		logger.info("same day");
		assertEquals(2, lines(live).size());
	}

	@Test
	void classLoggerUnderLogsDir() {
		// the logs directory itself is made too
		System.setProperty("commonLogsDir", dir.resolve("logs").toString());
		try {
			Logger logger = new Logger(LoggerTest.class, "worker1");
			logger.info("hello");
			assertEquals(dir.resolve("logs/com.dorlania.commons.logging/LoggerTest-worker1.log").toFile(), logger.getLogFile());
			assertTrue(logger.getLogFile().exists());
		} finally {
			// Cleared in finally so the property cannot redirect other tests' loggers.
			System.clearProperty("commonLogsDir");
		}
	}
}
