/*
 * Checks member login against a MariaDB Member table that is filled before the class and emptied
 * after it. It covers form login with and without remember-me, later logins from the login code, a
 * request parameter or remembered cookies, and refused or restricted logins. Requests and
 * responses are Mockito mocks. The cookies a login sets are read back from the response mock's
 * recorded addHeader calls, so the asserts see each Set-Cookie header's text in call order.
 */
package com.dorlania.commons.login;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.dorlania.commons.sql.Sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SCCLogin2 on the member procedures in MariaDB, with requests and responses as a container hands them. */
class SCCLogin2Test {

	static final String URL = System.getProperty("test.jdbc.url");
	/**
	 * One row per member in Member's column order. Column 0 is the ChartCode that cleanup deletes
	 * by. The seventh value differs only for the third member, N, whose terms read as not agreed.
	 */
	static final Object[][] MEMBERS = {
		{ "CC100", "alice", "secret", "Alice Ames", "PRO", "A", "Y", "RT1" },
		{ "CC200", "bob", "hunter2", "Bob Burr", "XTRT", "A", "Y", "" },
		{ "CC300", "carol", "pw300", "Carol Cole", "BA", "A", "N", "" },
	};
	static Sql sql;

	@BeforeAll
	static void insertMembers() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL);
				PreparedStatement st = conn.prepareStatement("REPLACE INTO Member VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
			for (Object[] m : MEMBERS) {
				for (int i = 0; i < m.length; i++)
					st.setObject(i + 1, m[i]);
				st.executeUpdate();
			}
		}
		// Sql gets the jdbc:mysql form of the same URL, as SqlTest does, while the plain JDBC
		// calls here keep the MariaDB form.
		sql = new Sql(URL.replace("jdbc:mariadb:", "jdbc:mysql:"));
	}

	@AfterAll
	static void deleteMembers() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL);
				PreparedStatement st = conn.prepareStatement("DELETE FROM Member WHERE ChartCode = ?")) {
			for (Object[] m : MEMBERS) {
				st.setString(1, (String) m[0]);
				st.executeUpdate();
			}
		}
	}

	static HttpServletRequest request(String ip, String cookies) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		// Only the remote address and COOKIE header are stubbed. Any other getter, such as
		// getParameter, answers null unless a test stubs it.
		when(req.getRemoteAddr()).thenReturn(ip);
		when(req.getHeader("COOKIE")).thenReturn(cookies);
		return req;
	}

	/** The Set-Cookie headers a response was given. */
	static List<String> setCookies(HttpServletResponse res) {
		List<String> headers = new ArrayList<>();
		// Reads the mock's recorded calls instead of verifying them, keeping every Set-Cookie
		// value, deletions included, in call order.
		for (var call : mockingDetails(res).getInvocations())
			if (call.getMethod().getName().equals("addHeader") && call.getArgument(0).equals("Set-Cookie"))
				headers.add(call.getArgument(1));
		return headers;
	}

	static String cookie(List<String> headers, String name) {
		for (String h : headers)
			if (h.startsWith(name + "="))
				return h;
		return null;
	}

	static String value(List<String> headers, String name) {
		String h = cookie(headers, name);
		// For "JavaChartCode=CC100;expires=...;path=/" this gives CC100: the text after name= up
		// to the first semicolon.
		return h == null ? null : h.substring(name.length() + 1).split(";")[0];
	}

	@Test
	void formLoginWithRememberMeThenCookies() {
		HttpServletResponse res = mock(HttpServletResponse.class);
		// The trailing space in the login name is expected to be trimmed, as the SCCExtraID value
		// shows.
		SCCLogin2 login = new SCCLogin2(request("10.1.2.3", null), res, sql, "alice ", "secret", true);
		assertTrue(login.isLoggedIn());
		assertTrue(login.isTermsAgreed());
		assertEquals("Alice Ames", login.getName());
		assertEquals("CC100", login.getChartCode());
		assertEquals("PRO", login.getMemberType());
		assertEquals("RT1", login.getMemberRT());
		assertTrue(login.isPro());

		List<String> set = setCookies(res);
		// With no expires attribute the login cookie lasts only for the browser session. A
		// non-loopback client also gets the domain part.
		assertTrue(cookie(set, "SCCLogin2").endsWith(";path=/;domain=.webapp.example"));
		assertFalse(cookie(set, "SCCLogin2").contains("expires"));
		assertEquals("CC100", value(set, "JavaChartCode"));
		assertEquals("alice", value(set, "SCCExtraID"));
		String encryptedPassword = value(set, "SCCExtraPW");
		assertTrue(cookie(set, "SCCExtraPW").endsWith(";HttpOnly;Secure"));
		assertNotEquals("secret", encryptedPassword);
		assertEquals("secret", AESCrypto.decrypt(encryptedPassword));

		// a later request carries the login code alone
		String loginCode = value(set, "SCCLogin2");
		// This constructor gets no Sql, so member type and RT must be recovered from the login
		// code itself.
		SCCLogin2 later = new SCCLogin2(request("10.1.2.3", "JavaChartCode=CC100; SCCLogin2=" + loginCode), mock(HttpServletResponse.class));
		assertTrue(later.isLoggedIn());
		assertEquals("CC100", later.getChartCode());
		assertEquals("PRO", later.getMemberType());
		assertEquals("RT1", later.getMemberRT());

		HttpServletRequest withParameter = request("10.1.2.3", null);
		when(withParameter.getParameter("loginCode")).thenReturn(loginCode);
		assertEquals("CC100", new SCCLogin2(withParameter).getChartCode());
		// A made-up code of the same shape must not log in.
		assertFalse(new SCCLogin2(request("10.1.2.3", "SCCLogin2=0123456789abcdef"), res).isLoggedIn());

		// once the session cookie is gone, the remembered password logs in again
		HttpServletResponse again = mock(HttpServletResponse.class);
		// Only the ID and encrypted password cookies are sent. The database check is expected to
		// pass, and a fresh login code and password cookie are issued.
		SCCLogin2 remembered = new SCCLogin2(request("10.1.2.3", "SCCExtraID=alice; SCCExtraPW=" + encryptedPassword), again, sql);
		assertTrue(remembered.isLoggedIn());
		assertEquals("secret", remembered.getPassword());
		assertEquals("CC100", LoginCookie.getChartCode(value(setCookies(again), "SCCLogin2")));
		assertNotNull(value(setCookies(again), "SCCExtraPW"));
	}

	@Test
	void refusedAndRestrictedLogins() {
		HttpServletResponse res = mock(HttpServletResponse.class);
		// A wrong password leaves the visitor free and sets no cookie at all.
		SCCLogin2 wrong = new SCCLogin2(request("10.1.2.3", null), res, sql, "alice", "wrong", true);
		assertFalse(wrong.isLoggedIn());
		assertTrue(wrong.isFree());
		assertTrue(setCookies(res).isEmpty());

		// terms not agreed: logged in, but the remember-me cookies are deleted
		res = mock(HttpServletResponse.class);
		SCCLogin2 carol = new SCCLogin2(request("10.1.2.3", null), res, sql, "carol", "pw300", true);
		assertFalse(carol.isTermsAgreed());
		List<String> set = setCookies(res);
		assertNull(cookie(set, "SCCLogin2"));
		assertTrue(cookie(set, "SCCExtraID").contains("expires=Mon, 01-Jan-2001"));
		assertTrue(cookie(set, "SCCExtraPW").contains("expires=Mon, 01-Jan-2001"));

		// remember-me off deletes the cookies; XTRT reads as XT; no domain on localhost
		res = mock(HttpServletResponse.class);
		// A loopback client gets a login cookie with no domain part.
		SCCLogin2 bob = new SCCLogin2(request("127.0.0.1", null), res, sql, "bob", "hunter2", false);
		assertEquals("XT", bob.getMemberType());
		assertTrue(bob.isExtra());
		set = setCookies(res);
		assertEquals("SCCLogin2=" + value(set, "SCCLogin2") + ";path=/", cookie(set, "SCCLogin2"));
		// JavaChartCode keeps its fixed far expiry even with remember-me off.
		assertTrue(cookie(set, "JavaChartCode").endsWith(";expires=Tue, 01-Jan-2030 23:59:59 GMT;path=/"));
		assertTrue(cookie(set, "SCCExtraPW").contains("expires=Mon, 01-Jan-2001"));
	}
}
