/*
 * Builds servlet configuration from a mocked ServletConfig and checks how the sources stack:
 * web.xml init parameters, then quotes.properties in the WAR's WEB-INF/classes found through
 * getRealPath, then quotes.props and a host-specific file in the directory named by the
 * localPropsDir system property. Each later source overrides the earlier ones. The file names
 * follow the mocked servlet name quotes. A second test loads a single file by path.
 */
package com.dorlania.commons.config;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Servlet configuration from web.xml parameters and the WAR, local and machine files. */
class PropertiesTest {

	@TempDir
	Path dir;

	@Test
	void laterSourcesReplaceEarlierOnes() throws Exception {
		Path war = Files.createDirectories(dir.resolve("war/WEB-INF/classes"));
		Path props = Files.createDirectories(dir.resolve("props"));
		// Besides overriding, this text covers the line syntax: # comments, a quoted value keeping
		// its leading space, a key with no value giving an empty string, and rate_ low high
		// declaring suffixes so later rate lines add their values to rate_low and rate_high, with
		// my_rate_ kept apart from rate.
		Files.writeString(war.resolve("quotes.properties"), String.join("\n",
				"# the WAR's own settings, a \" is fine here",
				"SOURCE war",
				"pad \" left\"",
				"feed war",
				"title \"Quote   Server\" beta",
				"rate_ low high",
				"rate 1 5",
				"rate 2 6",
				"rate 3",
				"my_rate_ lo hi",
				"my_rate 4 8",
				"empty",
				""));
		Files.writeString(props.resolve("quotes.props"), "feed local\nrate_ low high\nrate 7 9\n");
		// The host-specific file is named after the local host name, or localhost when that lookup
		// throws.
		String machine = "localhost";
		try {
			machine = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) { }
		Files.writeString(props.resolve("quotes-" + machine + ".props"), "feed machine\n");

		Map<String, String> web = Map.of("mode", "web", "source", "web", "feed", "web");
		ServletConfig config = mock(ServletConfig.class);
		ServletContext context = mock(ServletContext.class);
		when(config.getServletName()).thenReturn("quotes");
		when(config.getServletContext()).thenReturn(context);
		when(context.getRealPath("/WEB-INF/classes/")).thenReturn(war.toString());
		// thenAnswer builds a fresh Enumeration on each call because an Enumeration can be walked
		// only once.
		when(config.getInitParameterNames()).thenAnswer(call -> Collections.enumeration(web.keySet()));
		when(config.getInitParameter(anyString())).thenAnswer(call -> web.get(call.getArgument(0)));

		// Cleared in finally so the property cannot leak into other tests.
		System.setProperty("localPropsDir", props.toString());
		Properties p;
		try {
			p = new Properties(config);
		} finally {
			System.clearProperty("localPropsDir");
		}
		assertEquals("web", p.getProperty("MODE"));
		// Keys match regardless of case: the WAR's SOURCE replaces web.xml's source, and feed, set
		// in all four sources, ends with the machine file's value.
		assertEquals("war", p.getProperty("source"));
		assertEquals("machine", p.getProperty("feed"));
		// Runs of spaces inside the quotes collapse to one, and the quoted part stays one element
		// of the array.
		assertEquals("Quote Server beta", p.getProperty("title"));
		assertArrayEquals(new String[] { "Quote Server", "beta" }, p.getPropertyArray("Title"));
		// The short row rate 3 adds nothing, and the local file's rate 7 9 is appended after the
		// WAR's rows instead of replacing them, giving 1, 2, 7 and 5, 6, 9.
		assertArrayEquals(new String[] { "1", "2", "7" }, p.getPropertyArray("rate_low"));
		assertArrayEquals(new String[] { "5", "6", "9" }, p.getPropertyArray("rate_high"));
		assertArrayEquals(new String[] { "4" }, p.getPropertyArray("my_rate_lo"));
		assertEquals(" left", p.getProperty("pad"));
		assertEquals("", p.getProperty("empty"));
		assertNull(p.getProperty("missing"));
		assertNull(p.getProperty(null));
		assertTrue(List.of(p.getKeys()).containsAll(List.of("mode", "source", "feed", "title", "rate_low", "rate_high")));
		assertTrue(p.toString().contains("title Quote Server beta"));

		// without the optional files only web.xml counts
		when(context.getRealPath("/WEB-INF/classes/")).thenReturn(dir.toString());
		// dir holds no quotes.properties at its top and the none directory does not exist, so feed
		// falls back to web.
		System.setProperty("localPropsDir", dir.resolve("none").toString());
		try {
			assertEquals("web", new Properties(config, true).getProperty("feed"));
			// an unexpanded WAR has no real path
			when(context.getRealPath("/WEB-INF/classes/")).thenReturn(null);
			assertEquals("web", new Properties(config, true).getProperty("feed"));
		} finally {
			System.clearProperty("localPropsDir");
		}
	}

	@Test
	void fromOneFile() throws Exception {
		Path file = dir.resolve("one.props");
		Files.writeString(file, "symbols IBM MSFT\nlimit 5\n");
		Properties p = new Properties(file.toString());
		assertEquals("IBM MSFT", p.getProperty("SYMBOLS"));
		assertEquals("5", p.getProperty("limit"));
		// The path constructor throws for an absent file, where the servlet constructor passes
		// over missing optional files.
		assertThrows(FileNotFoundException.class, () -> new Properties(dir.resolve("nope.props").toString()));
	}
}
