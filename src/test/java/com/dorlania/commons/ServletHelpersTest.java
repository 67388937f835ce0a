/*
 * Checks HttpLib's cookie, header, parameter and login-code helpers and LogLib2's log lines
 * against Mockito mocks of the servlet request and response. request builds a mock with a fixed
 * method and parameters, and tests stub cookies, headers and addresses on top of it. Responses are
 * checked by verifying the exact Set-Cookie headers added and then that nothing else was called.
 * No state is shared between tests.
 */
package com.dorlania.commons;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.dorlania.commons.logging.LogLib2;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/** HttpLib's and LogLib2's helpers on requests and responses as a servlet container hands them. */
class ServletHelpersTest {

	/**
	 * params holds name and value pairs; an odd count throws at the last name, since its value
	 * index is out of range.
	 */
	static HttpServletRequest request(String method, String... params) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getMethod()).thenReturn(method);
		List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < params.length; i += 2) {
			names.add(params[i]);
			when(req.getParameter(params[i])).thenReturn(params[i + 1]);
		}
		// thenAnswer builds a new enumeration for each call, because one Enumeration can be walked
		// only once.
		when(req.getParameterNames()).thenAnswer(call -> Collections.enumeration(names));
		return req;
	}

	@Test
	void cookies() {
		HttpServletResponse res = mock(HttpServletResponse.class);
		HttpLib.setCookie(res, "list", "IBM MSFT");
		// A space in the value is sent as '+', and the two-argument form adds an expiry, the root
		// path and a default domain.
		verify(res).addHeader("Set-Cookie", "list=IBM+MSFT;expires=Tue, 01-Jan-2030 23:59:59 GMT; path=/;domain=.webapp.example");
		// An empty domain argument leaves the domain attribute out, and the three-argument form
		// adds the default domain.
		HttpLib.setSessionCookie(res, "s", "v&w", "");
		verify(res).addHeader("Set-Cookie", "s=v%26w; path=/");
		HttpLib.setSessionCookie(res, "t", "1");
		verify(res).addHeader("Set-Cookie", "t=1; path=/;domain=.webapp.example");
		HttpLib.deleteCookie(res, "old");
		// Deleting writes two expired headers, one without and one with the domain, so a cookie
		// set either way is removed.
		verify(res).addHeader("Set-Cookie", "old=;expires=Mon, 01-Jan-2001 23:59:59 GMT;path=/");
		verify(res).addHeader("Set-Cookie", "old=;expires=Mon, 01-Jan-2001 23:59:59 GMT;path=/;domain=.webapp.example");
		HttpLib.setCookie(res, "empty", "");
		HttpLib.deleteCookie(res, "");
		// An empty value or an empty name adds no header at all.
		verifyNoMoreInteractions(res);

		HttpServletRequest req = request("GET");
		when(req.getCookies()).thenReturn(new Cookie[] { new Cookie("list", "IBM+MSFT"), new Cookie("SCCExtraID", "bob") });
		// The raw header gives SCCExtraID a different value from getCookies; getCookie returns the
		// header's value for that name, while getCookieString lists the parsed cookies with '+'
		// decoded.
		when(req.getHeader("COOKIE")).thenReturn("list=IBM+MSFT; SCCExtraID=robert");
		assertEquals("IBM MSFT", HttpLib.getCookie(req, "list"));
		// A missing cookie gives "" or the given default, and a null request gives null.
		assertEquals("", HttpLib.getCookie(req, "none"));
		assertEquals("x", HttpLib.getCookie(req, "none", "x"));
		assertEquals("robert", HttpLib.getCookie(req, "SCCExtraID"));
		assertEquals("list=IBM MSFT;SCCExtraID=bob", HttpLib.getCookieString(req));
		assertNull(HttpLib.getCookie(null, "list"));
		assertEquals("", HttpLib.getCookieString(request("GET")));
	}

	@Test
	void headersAndParameters() {
		HttpServletRequest req = request("POST", "Symbol", "IBM", "days", "30", "live", "yes", "blank", "", "bad", "x1");
		when(req.getHeader("REFERER")).thenReturn("https://charts.example/");
		when(req.getHeader("USER-AGENT")).thenReturn("curl/8");
		when(req.getRemoteAddr()).thenReturn("198.51.100.4");
		when(req.getQueryString()).thenReturn("a=1");
		assertEquals("https://charts.example/", HttpLib.getReferer(req));
		assertEquals("curl/8", HttpLib.getUserAgent(req));
		assertEquals("198.51.100.4", HttpLib.getIpAddress(req));
		assertEquals("a=1", HttpLib.getQueryString(req));
		assertEquals("POST", HttpLib.getHttpMethod(req));

		// Names match without regard to case, a comma-separated list tries each name, and a blank
		// value falls back to the default.
		assertEquals("IBM", HttpLib.getParameter(req, "symbol"));
		assertEquals("IBM", HttpLib.getParameter(req, "s,symbol", "MSFT"));
		assertEquals("MSFT", HttpLib.getParameter(req, "blank", "MSFT"));
		assertEquals("", HttpLib.getParameter(req, "missing"));
		// The typed forms parse the value and return the default when it is missing or unparsable;
		// "yes" counts as true.
		assertEquals(30, HttpLib.getParameter(req, "days", 5));
		assertEquals(5, HttpLib.getParameter(req, "bad", 5));
		assertTrue(HttpLib.getParameter(req, "live", false));
		assertFalse(HttpLib.getParameter(req, "bad", false));
		assertTrue(HttpLib.getParameter(req, "missing", true));
		assertNull(HttpLib.getParameter(null, "symbol"));
	}

	@Test
	void loginCodes() {
		// Read from the cases, a code made from 15 and 10 checks with 15 and 10 or 16, but not
		// with 20, nor with 16 as the first int.
		String code = HttpLib.createLoginCookie(15, 10, "z");
		assertTrue(code.endsWith("z"));
		assertTrue(HttpLib.checkLogin(15, 10, code));
		assertTrue(HttpLib.checkLogin(15, 16, code));
		assertFalse(HttpLib.checkLogin(15, 20, code));
		assertFalse(HttpLib.checkLogin(16, 10, code));
		// Changes the first and sixth chars so the code no longer checks.
		assertFalse(HttpLib.checkLogin(15, 10, "x" + code.substring(1, 5) + "q" + code.substring(6)));
		assertFalse(HttpLib.checkLogin(15, 10, "abc"));
		assertFalse(HttpLib.checkLogin(null));
		assertTrue(HttpLib.checkLogin(HttpLib.createLoginCookie()));
		assertTrue(HttpLib.checkLogin(HttpLib.createLoginCookie('k')));
	}

	@Test
	void logLines() {
		HttpServletRequest proxied = request("GET");
		when(proxied.getHeader("X-Forwarded-For")).thenReturn("203.0.113.7, 10.0.0.1");
		when(proxied.getQueryString()).thenReturn("symbol=IBM&days=5");
		// X-Forwarded-For is used before the remote address and only its first entry is logged;
		// the method is padded to a fixed column.
		assertEquals("IN  GET     203.0.113.7 - ", LogLib2.inMsg(proxied));
		assertEquals("query[symbol=IBM&days=5]", LogLib2.query(proxied));

		HttpServletRequest direct = request("POST", "cmd", "snapshotQuotes", "symbol", "IBM");
		when(direct.getRemoteAddr()).thenReturn("192.0.2.1");
		assertEquals("OT POST       192.0.2.1 - ", LogLib2.outMsg(direct));
		// With a cmd parameter only cmd is logged; otherwise all parameters, each value cut to 20
		// chars plus "...", and "" when there are none.
		assertEquals("cmd=snapshotQuotes", LogLib2.query(direct));
		assertEquals("symbol=IBM,note=abcdefghijklmnopqrst...",
				LogLib2.query(request("PUT", "symbol", "IBM", "note", "abcdefghijklmnopqrstuvwxyz")));
		assertEquals("", LogLib2.query(request("DELETE")));

		// One ']' per 50ms, padded to 20 columns with the time in a 4-wide field: 500ms gives 10
		// marks, and 0ms still shows one.
		assertEquals("]]]]]]]]]]          : 500ms - ", LogLib2.histogram(500));
		assertEquals("]                   :   0ms - ", LogLib2.histogram(0));
		// The two ints set the ms per mark and the column count: 9000ms at 100 per mark would be
		// 90 marks, cut to 5 with no padding.
		assertEquals("]]]]]:9000ms - ", LogLib2.histogram(9000, 100, 5));
	}
}
