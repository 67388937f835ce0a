/*
 * Exercises XmlLib on one small XML text reached four ways: a literal string, a temporary file, a
 * byte stream and a URL served by a JDK HttpServer on loopback. The same getXmlDocument(String)
 * overload is given XML text, a file path and a URL. Each failure case at the end expects null
 * rather than an exception.
 */
package com.dorlania.commons;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** XML documents from a string, a file, a URL and a stream. */
class XmlLibTest {

	/**
	 * The two quote elements spell their attribute Symbol and symbol, so the lookups below check
	 * that attribute names match regardless of case.
	 */
	static final String XML = "<quotes><quote Symbol='IBM' last='120'/><quote symbol='A&amp;B'/><item><name>Widget</name></item></quotes>";

	@TempDir
	Path dir;

	@Test
	void readsDocumentsAndAttributes() throws Exception {
		Element root = XmlLib.getRoot(XmlLib.getXmlDocument(XML));
		assertEquals("quotes", root.getName());
		Element[] children = XmlLib.getChildren(root);
		assertEquals(3, children.length);
		assertEquals("IBM", XmlLib.getAttribute(children[0], "symbol"));
		// The expected value keeps the entity in its escaped form.
		assertEquals("A&amp;B", XmlLib.getAttribute(children[1], "SYMBOL"));
		// A missing attribute on an Element gives an empty string, and an element with no children
		// gives null rather than an empty array.
		assertEquals("", XmlLib.getAttribute(children[1], "last"));
		assertNull(XmlLib.getChildren(children[0]));
		assertNull(XmlLib.getRoot(null));

		Path file = dir.resolve("quotes.xml");
		Files.writeString(file, XML);
		// Given a file path, the lookup returns an attribute of the named element or, as with item
		// and name, the text of a child element of that name; a missing name or file gives null.
		assertEquals("120", XmlLib.getAttribute(file.toString(), "quote", "last"));
		assertEquals("Widget", XmlLib.getAttribute(file.toString(), "item", "name"));
		assertNull(XmlLib.getAttribute(file.toString(), "item", "price"));
		assertNull(XmlLib.getAttribute(dir.resolve("missing.xml").toString(), "item", "name"));

		Document fromStream = XmlLib.getXmlDocument(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
		assertEquals(3, fromStream.getRootElement().getChildren().size());

		// Port 0 lets the system pick a free port, read back through getAddress for the URL;
		// stopping in finally keeps a failed assertion from leaving the server running.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/quotes.xml", ex -> {
			byte[] body = XML.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			Document fromUrl = XmlLib.getXmlDocument("http://127.0.0.1:" + server.getAddress().getPort() + "/quotes.xml");
			assertEquals("quotes", XmlLib.getRoot(fromUrl).getName());
		} finally {
			server.stop(0);
		}

		assertNull(XmlLib.getXmlDocument("<quotes><unclosed></quotes>"));
		assertNull(XmlLib.getXmlDocument(dir.resolve("missing.xml").toString()));
		assertNull(XmlLib.getXmlDocument(new ByteArrayInputStream(new byte[0])));
	}
}
