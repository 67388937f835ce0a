package com.dorlania.commons.login;

/**
 * The login code kept in the SCCLogin2 cookie: chart code, member type and member RT joined by
 * "|" and encrypted with AESCrypto.
 */
public class LoginCookie {

	public static String generate(String chartCode, String memberType, String memberRT) {
		// A "|" inside any part shifts the later fields, because getField splits on every bar.
		return AESCrypto.encrypt(chartCode + "|" + memberType + "|" + memberRT);
	}

	public static String getChartCode(String loginCode) {
		return getField(loginCode, 0);
	}

	public static String getMemberType(String loginCode) {
		return getField(loginCode, 1);
	}

	public static String getMemberRT(String loginCode) {
		return getField(loginCode, 2);
	}

	public static boolean isLoggedIn(String loginCode) {
		// A missing or undecryptable cookie gives an empty chart code, so it counts as logged out.
		return getChartCode(loginCode).length() > 0;
	}

	// "" when the code is empty or doesn't decrypt
	private static String getField(String loginCode, int index) {
		String decrypted = (loginCode != null && loginCode.length() > 0) ? AESCrypto.decrypt(loginCode) : null;
		if (decrypted == null) {
			return "";
		}
		// The -1 limit keeps trailing empty fields; an index past the end still gives "".
		String[] fields = decrypted.split("\\|", -1);
		return index < fields.length ? fields[index] : "";
	}
}
