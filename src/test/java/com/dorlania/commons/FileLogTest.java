/*
 * Exercises FileLib's whole-file reads and writes and LogLib's log writes on files in a fresh temp
 * directory per test. The FileLib test appends to, reads and overwrites one file, then checks an
 * empty and a missing file; the LogLib test builds one log from stamped, plain and exception
 * lines, overwrites it, and checks stack-trace text and a write into a missing directory.
 */
package com.dorlania.commons;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FileLib and LogLib on files in a temp dir. */
class FileLogTest {

	/**
	 * JUnit injects a new directory for each test and removes it afterwards, so the tests never
	 * see each other's files.
	 */
	@TempDir
	Path dir;

	@Test
	void fileLibWritesAndReads() throws Exception {
		String name = dir.resolve("quotes.txt").toString();
		assertFalse(FileLib.exists(name));
		// The true flag appends; two appends are joined by the platform line separator with none
		// after the last line.
		FileLib.writeFile(name, "IBM", true);
		FileLib.writeFile(name, "MSFT", true);
		String cr = System.lineSeparator();
		assertEquals("IBM" + cr + "MSFT", Files.readString(Path.of(name)));
		assertArrayEquals(new String[] { "IBM", "MSFT" }, FileLib.readFile(name));
		assertEquals("IBM|MSFT", FileLib.readFile(name, "|"));
		assertArrayEquals(("IBM" + cr + "MSFT").getBytes(), FileLib.readFileBytes(name));

		// Without the flag the file is replaced, leaving one line.
		FileLib.writeFile(name, "AAPL");
		assertTrue(FileLib.exists(name));
		assertArrayEquals(new String[] { "AAPL" }, FileLib.readFile(name));

		String empty = dir.resolve("empty.txt").toString();
		FileLib.writeFile(empty, "");
		// An empty file reads as zero lines, "" and zero bytes, while a missing file gives null in
		// all three forms.
		assertEquals(0, FileLib.readFile(empty).length);
		assertEquals("", FileLib.readFile(empty, null));
		assertArrayEquals(new byte[0], FileLib.readFileBytes(empty));

		String missing = dir.resolve("missing.txt").toString();
		assertNull(FileLib.readFile(missing));
		assertNull(FileLib.readFile(missing, "|"));
		assertNull(FileLib.readFileBytes(missing));
	}

	@Test
	void logLibAppendsAndOverwrites() throws Exception {
		String name = dir.resolve("app.log").toString();
		LogLib.appendToFile(name, "started");
		// false leaves out the timestamp that the two-argument form puts before the text.
		LogLib.appendToFile(name, "plain", false);
		String[] lines = FileLib.readFile(name);
		assertTrue(lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d started"));
		assertEquals("plain", lines[1]);

		LogLib.appendToFile(name, new IllegalStateException("bad state"));
		LogLib.appendToFile(name, new AssertionError("bad assert"));
		String text = Files.readString(Path.of(name));
		assertTrue(text.contains("java.lang.IllegalStateException: bad state"));
		assertTrue(text.contains("java.lang.AssertionError: bad assert"));

		LogLib.overwriteFile(name, "fresh", false);
		// overwriteFile ends the line with "\n" rather than the platform separator.
		assertEquals("fresh\n", Files.readString(Path.of(name)));
		LogLib.overwriteFile(name, "stamped");
		assertTrue(Files.readString(Path.of(name)).endsWith(" stamped\n"));

		String trace = LogLib.getStackTrace(new RuntimeException("boom"));
		assertTrue(trace.startsWith("java.lang.RuntimeException: boom"));
		assertTrue(trace.contains("FileLogTest"));
		assertEquals("", LogLib.getStackTrace(null));

		// A missing parent directory is not created and the call does not throw.
		LogLib.appendToFile(dir.resolve("no/such/dir.log").toString(), "lost", false);
		assertFalse(new File(dir.toFile(), "no").exists());
	}
}
