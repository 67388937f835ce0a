package com.dorlania.commons;

import com.dorlania.commons.net.TimedSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Useful functions associated with HTTP. */

public class HttpLib {

	// Private constructor to prevent instantiation
	private HttpLib() {}
		
	/**
	 * Creates a Persistent (fixed expiration date) Cookie to be stored by the
	 * client.
	 * @param res Response
	 * @param name Name of cookie
	 * @param value Value of cookie
	 */

	public static void setCookie(HttpServletResponse res, String name, String value) {
		// Delegates with the default domain attribute, which already starts with ";" as the
		// four-argument form requires.
		setCookie(res, name, value, ";domain=.webapp.example");
	}
	
	
	/**
	 * Creates a Persistent (fixed expiration date) Cookie to be stored by the
	 * client.
	 * @param res Response
	 * @param name Name of cookie
	 * @param value Value of cookie
	 * @param domainStr Domain string
	 */

	public static void setCookie(HttpServletResponse res, String name, String value, String domainStr) {
		// A null or empty name or value writes no header at all.
		if (value == null || value.length() == 0 || name == null || name.length() == 0) return;
		// The value is URL-encoded, so readers must decode it; getCookie does.
		String valueEsc = encode(value);
		// domainStr is appended verbatim, so it must be empty or begin with ";". Expiry is a fixed
		// absolute date, not a max-age.
		res.addHeader("Set-Cookie", name + "=" + valueEsc + ";expires=Tue, 01-Jan-2030 23:59:59 GMT; path=/" + domainStr);
	}
	
	
	/**
	 * Creates a Session (expires when the browser closes) Cookie to be stored by the
	 * client.
	 * @param res Response
	 * @param name Name of cookie
	 * @param value Value of cookie
	 */
	
	public static void setSessionCookie(HttpServletResponse res, String name, String value) {
		setSessionCookie(res, name, value, ";domain=.webapp.example");
	}
	
	
	/**
	 * Creates a Session (expires when the browser closes) Cookie to be stored by the
	 * client.
	 * @param res Response
	 * @param name Name of cookie
	 * @param value Value of cookie
	 * @param domainStr Domain string
	 */

	public static void setSessionCookie(HttpServletResponse res, String name, String value, String domainStr) {
		// Same rules as setCookie, except that with no expires attribute the browser drops the
		// cookie when it closes.
		if (value == null || value.length() == 0 || name == null || name.length() == 0) return;
		String valueEsc = encode(value);
		res.addHeader("Set-Cookie", name + "=" + valueEsc + "; path=/" + domainStr);
	}
	
	
	/**
	 * Deletes the named Cookie so that the client will no longer return it.
	 * @param res Response
	 * @param name Name of cookie
	 */

	public static void deleteCookie(HttpServletResponse res, String name) {
		if (name == null || name.length() == 0) return;
		// The browser treats a cookie set with a domain attribute and one set without it as two
		// cookies, so both forms are expired here.
		res.addHeader("Set-Cookie", name + "=;expires=Mon, 01-Jan-2001 23:59:59 GMT;path=/");
		res.addHeader("Set-Cookie", name + "=;expires=Mon, 01-Jan-2001 23:59:59 GMT;path=/;domain=.webapp.example");
	}	
	
	
	/**
	 * Retrieves the value associated with the named Cookie.
	 * @param req Request
	 * @param name Name of cookie
	 */

	public static String getCookie(HttpServletRequest req, String name) {
		return getCookie(req, name, "");
	} 


	/**
	 * Retrieves the value associated with the named Cookie.
	 * @param req Request
	 * @param name Name of cookie
	 * @param defaultValue Default cookie value
	 */

	public static String getCookie(HttpServletRequest req, String name, String defaultValue) {
		// A null request yields null, not defaultValue.
		if (req == null) return null;
		if (name == null || name.length() == 0) return defaultValue;
		Cookie c[] = req.getCookies();
		if (c == null || c.length == 0) return defaultValue;
		String value = defaultValue;
		// The first cookie whose name matches exactly, case-sensitively, wins.
		for (int i=0; i < c.length; i++) {
			if (c[i].getName().equals(name)) {
				value = c[i].getValue();
				break;
			}
		}
		// defaultValue is decoded as well when no cookie matched.
		String result = decode(value);
		// A SCCExtraID value without "@" is replaced by the raw value read from the Cookie header,
		// unless the two are equal ignoring case.
		if (name.equals("SCCExtraID") && result != null && result.indexOf("@") == -1) {
			String userid = getUserIdCookie(req);
			if (userid != null && !result.equalsIgnoreCase(userid)) {
				result = userid;
			}		
		}
		return result;
	}	
	
	
	/**
	 * Retrieves the value associated with the UserId Cookie.
	 * @param req Request
	 */

	private static String getUserIdCookie(HttpServletRequest req) {
		String userid = null;
		try {
			// A missing header throws inside the try and gives null.
			String cookieStr = req.getHeader("COOKIE");
			// Matches the first occurrence of the text anywhere in the header. The value runs from
			// the next "=" to the next ";" or the end, and is not URL-decoded.
			int index = cookieStr.indexOf("SCCExtraID");
			if (index != -1) {		
				int indexEq  = cookieStr.indexOf("=", index);
				int indexEnd = cookieStr.indexOf(";", index);
				if (indexEnd == -1) indexEnd = cookieStr.length();			
				userid = cookieStr.substring(indexEq+1, indexEnd);
			}
		}
		catch (Exception e) { /* Forget about it */ }
		return userid;	
	}	

	
	/**
	 * Any failure, including a null argument, returns the input unchanged. Spaces become "+".
	 */
	private static String encode(String str) {
		try {
			str = URLEncoder.encode(str, "UTF-8");
		}
		catch (Exception e) {
			// Forget it
		}
		return str;
	}
	
	/**
	 * Any failure returns the input unchanged, so a null stays null.
	 */
	private static String decode(String str) {
		try {
			str = URLDecoder.decode(str, "UTF-8");
		}
		catch (Exception e) {
			// Forget it
		}
		return str;
	}	


	/**
	 * Get the Cookie string from the request.
	 * @param req Request
	 */

	public static String getCookieString(HttpServletRequest req) {
		if (req == null) return null;
		Cookie c[] = req.getCookies();
		// No cookies gives "", but a null request gives null.
		if (c == null || c.length == 0) return "";
		String cookieStr = "";
		for (int i=0; i < c.length; i++) {
			cookieStr += c[i].getName();
			cookieStr += "=";
			// Values are decoded and pairs are joined by ";" with no space and no trailing
			// separator.
			cookieStr += decode(c[i].getValue());
			if (i != c.length-1) cookieStr += ";"; 
		}
		return cookieStr;
	}


	/**
	 * Returns the referring URL
	 * @param req Request
	 */
	
	public static String getReferer(HttpServletRequest req) {
		if (req == null) return null;
		return req.getHeader("REFERER");
	}
	
	
	/**
	 * Returns the User Agent
	 * @param req Request
	 */

	public static String getUserAgent(HttpServletRequest req) {
		if (req == null) return null;
		return req.getHeader("USER-AGENT");
	}
	

	/**
	 * Returns User's IP Address
	 * @param req Request
	 */

	public static String getIpAddress(HttpServletRequest req) {
		if (req == null) return null;
		return req.getRemoteAddr();
	}


	/**
	 * Returns the Query String submitted to the servlet
	 * @param req Request
	 */

	public static String getQueryString(HttpServletRequest req) {
		if (req == null) return null;
		return req.getQueryString();
	}
	
	
	/**
	 * Returns the HTTP method of the request
	 * @param req Request
	 */

	public static String getHttpMethod(HttpServletRequest req) {
		if (req == null) return null;
		return req.getMethod();
	}	

	
	/**
	 * Returns value of requested parameter submitted to servlet
	 * @param req Request
	 * @param name Name of parameter
	 */

	public static String getParameter(HttpServletRequest req, String name) {
		if (req == null) return null;
		return getParameter(req, name, "");
	}	
	
	
	/**
	 * Returns value of requested parameter submitted to servlet
	 * @param req Request
	 * @param paramList List of parameter separated by comma
	 * @param defaultValue Default value for the parameter
	 */

	public static String getParameter(HttpServletRequest req, String paramList, String defaultValue) {		
		if (req == null) return null;
		// paramList is comma-separated. Each request parameter is compared case-insensitively
		// against every listed name.
		if (paramList == null || paramList.length() == 0) return defaultValue;
		String value = defaultValue;
		String paramNames[] = StringLib.extractTokens(paramList, ',');
		Enumeration params = req.getParameterNames();
		// Later matches overwrite earlier ones, so the last matching request parameter in
		// enumeration order wins, not the first listed name.
		while (params.hasMoreElements()) {
			String name = (String) params.nextElement();
			for (int i=0; i < paramNames.length; i++) {
				if (name.equalsIgnoreCase(paramNames[i])) {
					value = req.getParameter(name);
					// An empty submitted value falls back to defaultValue.
					if (value == null || value.length() == 0) value = defaultValue;
					break;
				}
			}
		}
		return value;
	}
	

	static final String[] trueStr = {"true", "t", "yes", "y"};
	static final String[] falseStr = {"false", "f", "no", "n"};
	
	
	/**
	 * Returns a boolean value of the requested parameter submitted to servlet
	 * @param req Request
	 * @param name Name of the parameter
	 * @param defaultValue Default value for the parameter
	 */

	public static boolean getParameter(HttpServletRequest req, String name, boolean defaultValue) {
		// Get parameter
		String value = getParameter(req, name, null);
		// Values other than the listed words, compared ignoring case, also give defaultValue.
		if (value == null) return defaultValue;
		// return true
		for (int i=0; i < trueStr.length; i++) {
			if (value.equalsIgnoreCase(trueStr[i])) return true;
		}
		// return false
		for (int i=0; i < falseStr.length; i++) {
			if (value.equalsIgnoreCase(falseStr[i])) return false;
		}
		// else return default boolean
		return defaultValue;
	}

	
	/**
	 * Returns a integer value of the requested parameter submitted to servlet
	 * @param req Request
	 * @param name Name of the parameter
	 * @param def Default value for the parameter
	 */

	public static int getParameter(HttpServletRequest req, String name, int def) {
		// Get the parameter
		String value = getParameter(req, name, null);
		if (value == null) return def;
		// parse integer
		int n = def;
		try {
			// Any text parseInt rejects, such as " 5" or "5.0", leaves def.
			n = Integer.parseInt(value);
		}
		catch (NumberFormatException e) { /* Forget about it */ }
		return n;
	}
	
	
	/**
	 * Submit an HTTP POST request. Note that the request is sent as
	 * HTTP/1.0 and the response is returned without headers.
	 * @param url destination URL
	 * @param formVar request parameters
	 * @param timeout socket timeout
	 */
	 
	public static String submitPost(String url, HashMap formVar, int timeout) throws Exception {
		URL u = new URL (url);
		// getPort gives -1 when the URL names no port; 80 is used then.
		int port = u.getPort(); if (port <= 0) port = 80;
		String host = u.getHost();
		String query = u.getQuery();
		String path = query != null && query.length() > 0 ? u.getPath() + "?" + query : u.getPath();
		// A site root such as http://host has an empty path; the request target is then "/"
		if (!path.startsWith("/")) path = "/" + path;
		String formStr = "";
		if (formVar != null && formVar.size() > 0) {
			// Keys and values are joined as given, so callers pass them already form-encoded.
			// HashMap order is unspecified, so parameter order varies.
			for (Iterator iter = formVar.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				String value = (String) formVar.get(key);
				formStr += key + "=" + value;
				if (iter.hasNext()) formStr += "&";
			}
		}
		// Counts chars, which equals the byte count only for ASCII form data.
		int formLen = formStr.length();
		String tcpRequest = "POST " + path + " HTTP/1.0\n";
		tcpRequest += "Content-Type: application/x-www-form-urlencoded\n";
		tcpRequest += "Content-Length: " + formLen + "\n";
		tcpRequest += "\n";
		tcpRequest += formStr + "\n";
		tcpRequest += "\r\n";
		String response = submitTcp(host, port, tcpRequest, timeout);
		return response;
	}


	/**
	 * Submit an HTTP GET request. Note that the request is sent as
	 * HTTP/1.0 and the response is returned without headers.
	 * @param url destination URL
	 * @param timeout socket timeout
	 */
		
	public static String submitGet(String url, int timeout) throws Exception {
		URL u = new URL (url);
		int port = u.getPort(); if (port <= 0) port = 80;
		String host = u.getHost();
		String query = u.getQuery();
		String path = query != null && query.length() > 0 ? u.getPath() + "?" + query : u.getPath();
		// A site root such as http://host has an empty path; the request target is then "/"
		if (!path.startsWith("/")) path = "/" + path;
		// The request carries no headers. println adds the line separator after this line to close
		// the request.
		String tcpRequest = "GET " + path + " HTTP/1.0\r\n";
		String response = submitTcp(host, port, tcpRequest, timeout);
		return response;
	}
	
	
	private static String submitTcp(String host, int port, String tcpRequest, int timeout) throws Exception {
		Socket socketConnection = TimedSocket.getSocket(host, port, timeout);
		// Each read blocks at most timeout ms, so a stalled server ends in SocketTimeoutException.
		socketConnection.setSoTimeout(timeout);
		String response = null;
		try {
			if (tcpRequest != null && socketConnection != null) {
				// Autoflush makes println push the request out before reading starts.
				PrintWriter toServer = new PrintWriter(new BufferedOutputStream(
					socketConnection.getOutputStream()), true);
				// Send tcp request	
				toServer.println(tcpRequest);
				// We have a response		
				InputStream fromServer = new BufferedInputStream(socketConnection.getInputStream());					
				StringBuffer buf = new StringBuffer();	
				// This code involves reading an HTTP response which has headers (Ending in \r\n\r\n) and a (binary?) body (ends in EOF)
				// Read http headers and find content-length
				char [] fourChar = new char[4];
				// A rolling four-char window detects the blank line that ends the headers. Each
				// byte becomes one char, so multi-byte text is not decoded.
				for (int unsignedByte; (unsignedByte=fromServer.read()) != -1;) {
					char chr = (char) unsignedByte;
					fourChar[0] = fourChar[1];
					fourChar[1] = fourChar[2];
					fourChar[2] = fourChar[3];
					fourChar[3] = chr;
					boolean isCRLFCRLF = fourChar[0]=='\r' && fourChar[1]=='\n' && fourChar[2]=='\r' && fourChar[3]=='\n';
					buf.append(chr);
					if (isCRLFCRLF) break;
				}			
				// Find content length
				String header = buf.toString();
				String contentLengthStr = "Content-Length: ";
				// The header name must match exactly with this case and spacing; any other
				// spelling reads the body until EOF.
				if (header.indexOf(contentLengthStr) == -1) {
					// HTTP response has no Content-Length header, so read until eof
					buf = new StringBuffer();
					for (int loopCounter=0, unsignedByte; (unsignedByte=fromServer.read()) != -1; loopCounter++) {
						char chr = (char) unsignedByte;
						buf.append(chr);
					}	
					response = buf.toString();					
				}
				else {
					// HTTP response has headers which include Content-Length, so read the response accordingly
					int iStart = header.indexOf(contentLengthStr) + contentLengthStr.length();
					int iEnd = header.indexOf('\r', iStart);
					int contentLength = Integer.parseInt(header.substring(iStart, iEnd));
					// Read in the response until number of characters equals content-length
					buf = new StringBuffer();
					for (int i=0, unsignedByte; i < contentLength; i++) {
						unsignedByte = fromServer.read();				
						// Stops early if the server closes before Content-Length bytes arrive.
						if (unsignedByte == -1) break;
						char chr = (char) unsignedByte;
						buf.append(chr);
					}
					response = buf.toString();	
				}	
				// Check if response ends in \r\n
				if (response != null && response.length() >= 2) {
					// Strips one trailing CRLF from the body.
					if (response.charAt (response.length()-2) == '\r' && response.charAt (response.length()-1) == '\n') {
						response = response.substring (0, response.length()-2);
					}
				}			
			}
			return response;
		}
		catch (Exception e) {
			throw (e);
		}
		finally {
			try {
				// Closing runs on success and failure alike, and a close failure is rethrown.
				if (socketConnection != null) socketConnection.close();
			}
			catch (IOException e) {
				throw (e);
			}
			finally {
				socketConnection = null;
			}
		}
	}	
	
	// Set the secret with -DloginKey=... on the JVM's command line; the placeholder is only the default.
	static final String LOGIN_KEY = System.getProperty("loginKey", "LOGIN_KEY_PLACEHOLDER");
	static final String LOGIN_HASH = "qwertYUIOPasdfgHJKLzxcvbNM1234567890QWERTyuiopASDFGhjklZXCVBnm";
	
	/**
	 * Checks if a given string is a valid login cookie code.
	 * @param loginCode String to check
	 */

	 public static boolean checkLogin(String loginCode) {
		Calendar cal = Calendar.getInstance();
		// Checks against the current day of month and hour.
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		return checkLogin(day, hour, loginCode);
	 } 

	 
	/**
	 * Checks if a given string is a valid login cookie code based on troll checking
	 * algorithm and the specified day and hour.
	 * @param day Day of month
	 * @param hour Hour of day in 24-hour notation
	 * @param loginCode Cookie string to check
	 */

	 public static boolean checkLogin(int day, int hour, String loginCode) {
		// Length check
		if (loginCode == null || loginCode.length() < 4) return false;
		// Troll checking algorithm
		final int nValidHours = 8;
		Calendar cal = Calendar.getInstance();
		cal.set(
			cal.get(Calendar.YEAR),
			cal.get(Calendar.MONTH),
			day,
			hour,
			0
		);
		cal.add(
			Calendar.HOUR_OF_DAY,
			+1
		);
		// The search starts one hour after the given hour. The nValidHours+1 passes then step back
		// one hour each time, so at 10:xx it tries 11, 10, ... down to 3. Calendar carries the day
		// across midnight.
		hour = cal.get(Calendar.HOUR_OF_DAY);
		day = cal.get(Calendar.DATE);
		// Mirrors createLoginCookie: the first char's position in LOGIN_HASH plus one seeds every
		// derived char.
		int iStart = LOGIN_HASH.indexOf(loginCode.charAt(0))+1;
		for (int j=0; j < nValidHours+1; j++) {
			String sz = "";
			for (int i=0; i<LOGIN_KEY.length(); i++) {
				int ch = LOGIN_KEY.charAt(i);
				int c = ((ch*hour*day*(i+1)+iStart)%LOGIN_HASH.length());
				sz += LOGIN_HASH.charAt(c);
			}
			// The code is one lead char, the derived chars, then day, hour and a free last char;
			// the length check above guarantees these four exist.
			if (sz.equals(loginCode.substring (1, loginCode.length()-3))) {
				return true;
			}
			cal.add(
				Calendar.HOUR_OF_DAY,
				-1
			);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			day = cal.get(Calendar.DATE);   
		}
		return false; 
	}


	public static void main(String[] args) {
		// Prints whether this sample code is accepted at the current day and hour.
		String cookie = "svaXqaalEuajUezgO";
		boolean result = checkLogin(cookie);
		System.out.println(result);
	}
	
	
	/**
	 * Create a login cookie based on troll checking algorithm
	 */

	public static String createLoginCookie() {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		return createLoginCookie(day, hour, "");
	}
	
	
	/**
	 * Create a login cookie based on troll checking algorithm
	 * @param chr Last character of the code
	 */

	public static String createLoginCookie(char chr) {
		return createLoginCookie(String.valueOf(chr));
	}
		
	
	/**
	 * Create a login cookie based on troll checking algorithm
	 * @param str String whose first character ends the code
	 */

	public static String createLoginCookie(String str) {
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		return createLoginCookie(day, hour, str);
	}
	
	
	/**
	 * Create a login cookie based on troll checking algorithm
	 * @param day Day of month
	 * @param hour Hour of day in 24-hour notation
	 * @param str String whose first character ends the code
	 */

	public static String createLoginCookie(int day, int hour, String str) {
		int iStart = (int)((Math.random()*1000)%LOGIN_HASH.length());
		String szCode = "";
		iStart = 50;
        // The lead char fixes the seed that checkLogin recovers from it.
        szCode += LOGIN_HASH.charAt(iStart);
        iStart++;
		for (int i=0; i < LOGIN_KEY.length(); i++) {
			int ch = LOGIN_KEY.charAt(i);
			// Each char of LOGIN_KEY maps into LOGIN_HASH (62 chars). For example, ch 65, hour 2,
			// day 3, i 0 and iStart 51 give (390+51)%62 = 7.
			int c = ((ch*hour*day*(i+1)+iStart)%LOGIN_HASH.length());
			szCode += LOGIN_HASH.charAt(c);
	    }
		int j = (int)((Math.random()*1000)%LOGIN_HASH.length());
		// day (1-31) and hour (0-23) index LOGIN_HASH directly, so both stay within its 62 chars.
		// checkLogin ignores these trailing chars.
		szCode += LOGIN_HASH.charAt(day);
		szCode += LOGIN_HASH.charAt(hour);
        // Only the first char of str is used; null or empty picks a random char.
        char lastChr = (str != null && str.length() > 0) ? str.charAt(0) : LOGIN_HASH.charAt(j);
		szCode += lastChr;				
		return szCode;
	}
	
}
