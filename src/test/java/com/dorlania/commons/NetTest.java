/*
 * Runs NetLib, HttpLib and FileLib's HTTP clients against RawServer, a daemon thread that answers
 * every connection with one fixed raw response on an ephemeral loopback port. The server records
 * each request's headers and body so tests can check what the client sent. After each test the
 * server socket is closed, which ends the thread's loop, and closedPort supplies a port with no
 * listener for the failure cases.
 */
package com.dorlania.commons;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The raw HTTP clients in NetLib, HttpLib and FileLib against a small server on 127.0.0.1. */
class NetTest {

	/** Answers each connection with one fixed response and keeps the request it read. */
	static class RawServer extends Thread {
		/**
		 * Port 0 lets the system pick a free port; url reads it back.
		 */
		final ServerSocket socket;
		final String response;
		/**
		 * Written by the server thread and read by the test thread, so both lock on the list.
		 */
		final List<String> requests = new ArrayList<>();

		RawServer(String response) throws IOException {
			this.socket = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
			this.response = response;
			// A daemon thread cannot keep the JVM alive, and starting here makes the server ready
			// as soon as it is constructed.
			setDaemon(true);
			start();
		}

		String url(String path) {
			return "http://127.0.0.1:" + socket.getLocalPort() + path;
		}

		public void run() {
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					StringBuilder request = new StringBuilder();
					int length = 0;
					// Reads headers up to the blank line and remembers Content-Length so exactly
					// that many body chars are read; with no such header the body is empty.
					for (String line; (line = in.readLine()) != null && !line.isEmpty();) {
						request.append(line).append('\n');
						if (line.toLowerCase().startsWith("content-length:"))
							length = Integer.parseInt(line.substring(15).trim());
					}
					char[] body = new char[length];
					// read can return fewer chars than asked, so it loops until the whole body is
					// in.
					for (int n = 0; n < length;)
						n += in.read(body, n, length - n);
					synchronized (requests) {
						// Stored as headers, a blank line, then the body, so tests match the
						// request line with startsWith and the body with endsWith.
						requests.add(request.append('\n').append(body).toString());
					}
					OutputStream out = s.getOutputStream();
					out.write(response.getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					// Half-closing gives the client end of stream, which ends bodies sent without
					// Content-Length; the input is then drained for up to 2 seconds before the
					// socket closes.
					s.shutdownOutput();
					s.setSoTimeout(2000);
					while (s.getInputStream().read() != -1) { }
				} catch (IOException e) {
					// closed
				}
			}
		}

		String lastRequest() {
			synchronized (requests) {
				// Throws if no request has arrived yet.
				return requests.get(requests.size() - 1);
			}
		}
	}

	RawServer server;

	@AfterEach
	void stop() throws IOException {
		// Closing the socket makes accept throw; the loop catches it and stops because the socket
		// is now closed.
		if (server != null)
			server.socket.close();
	}

	/**
	 * Binds a free port and releases it at once, so a connect to it is expected to be refused.
	 */
	static int closedPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void netLibReadsBodies() throws Exception {
		server = new RawServer("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello");
		assertEquals("hello", NetLib.getResponse(server.url("/q?s=IBM"), 2000));
		assertTrue(server.lastRequest().startsWith("GET /q?s=IBM HTTP/1.0"));
		assertArrayEquals("hello".getBytes(), NetLib.readSocketBytes(server.url("/q"), 2000));
		// Frees the first server before replacing it, since the @AfterEach closes only the one
		// left in the field.
		stop();

		server = new RawServer("HTTP/1.0 204 No Content\r\n\r\n");
		assertArrayEquals(new byte[0], NetLib.readSocketBytes(server.url("/empty"), 2000));
		stop();

		// With no Content-Length the body runs until the server closes; getResponse gives it
		// without the trailing CRLF while readSocketBytes keeps it.
		server = new RawServer("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nuntil the end\r\n");
		assertEquals("until the end", NetLib.getResponse(server.url("/"), 2000));
		// a site root without a slash is asked for as "/"
		assertEquals("until the end", NetLib.getResponse(server.url(""), 2000));
		assertTrue(server.lastRequest().startsWith("GET / HTTP/1.0"));
		assertArrayEquals("until the end\r\n".getBytes(), NetLib.readSocketBytes(server.url(""), 2000));
		assertTrue(server.lastRequest().startsWith("GET / HTTP/1.0"));
	}

	@Test
	void httpLibSubmitsGetAndPost() throws Exception {
		server = new RawServer("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello");
		assertEquals("hello", HttpLib.submitGet(server.url("/quote?symbol=MSFT&n=2"), 2000));
		assertTrue(server.lastRequest().startsWith("GET /quote?symbol=MSFT&n=2 HTTP/1.0"));

		HashMap<String, String> form = new HashMap<>();
		form.put("symbol", "IBM");
		assertEquals("hello", HttpLib.submitPost(server.url("/save"), form, 2000));
		String request = server.lastRequest();
		assertTrue(request.startsWith("POST /save HTTP/1.0"));
		assertTrue(request.contains("Content-Type: application/x-www-form-urlencoded"));
		assertTrue(request.endsWith("\nsymbol=IBM"));
		// An empty path is sent as "/" here too.
		HttpLib.submitGet(server.url(""), 2000);
		assertTrue(server.lastRequest().startsWith("GET / HTTP/1.0"));
	}

	@Test
	void fileLibReadsUrlBytes() throws Exception {
		server = new RawServer("HTTP/1.0 200 OK\r\nContent-Length: 7\r\n\r\n1,2,3\r\n");
		assertArrayEquals("1,2,3\r\n".getBytes(), FileLib.readUrlBytes(server.url("/data.csv")));
		// A refused connection gives null rather than an exception.
		assertNull(FileLib.readUrlBytes("http://127.0.0.1:" + closedPort() + "/"));
	}

	@Test
	void failuresGiveNullOrThrow() throws Exception {
		String closed = "http://127.0.0.1:" + closedPort() + "/";
		assertNull(NetLib.getResponse(closed, 1000));
		assertNull(NetLib.readSocketBytes(closed, 1000));
		// HttpLib.submitGet throws where NetLib returns null, and NetLib also returns null for a
		// string that is not a URL.
		assertThrows(IOException.class, () -> HttpLib.submitGet(closed, 1000));
		assertNull(NetLib.getResponse("not a url", 1000));
		assertNull(NetLib.readSocketBytes("not a url", 1000));
	}
}
