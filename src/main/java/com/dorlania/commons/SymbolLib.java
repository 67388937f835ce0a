/*
 * Normalizes a typed ticker into one canonical lowercase form: null or empty gives "$indu", listed
 * index codes and their aliases get a "$" name, and other symbols lose quotes, spaces, ".x" and
 * "%" while "." class suffixes become "/". The checks run in a fixed order and the first match
 * returns, so an earlier rule shadows later ones.
 */
package com.dorlania.commons;

public class SymbolLib {
	/**
	 * Bare index codes that become "$" plus the same code; each ALT_ array below lists spellings
	 * that all map to one canonical "$" name.
	 */
	public static String[] INDEX = {"oex", "ndx", "xau", "xoi", "rut", "tyx", "sox", "bkx", "xbd", "dot", "iix", "vix", "mid", "sml", "vle", "xax", "xal", "aux", "btk", "cex", "crx", "cwx", "xci", "ddx", "hwi", "rxp", "rxh", "iux", "xef", "xng", "nwx", "osx", "drg", "rlx", "xtc", "uty", "gtx", "gkx", "gjx", "gyx", "gvx"};
	public static String[] ALT_COMPQ = {"compq", "nasd", "$nasd", "comp", "$comp", "nasdaq", "$compx", "compx", "$ixic", "ixic"};
	public static String[] ALT_INDU  = {"indu", "djia", "dji", "$djia", "$dji"};
	public static String[] ALT_TRAN  = {"tran", "djta", "$djta"};
	public static String[] ALT_UTIL  = {"util", "djua", "$djua"};
	public static String[] ALT_SPX   = {"spx", "sp500", "$sp500", "s&p", "s&p500", "$s&p500"};
	public static String[] ALT_NYA   = {"nya", "nyse"};

	public static String adjustSymbol(String inSymbol) {

		if ((inSymbol == null) || (inSymbol.equals(""))) {
			return "$indu";
		}

		// we usually don't want trailing .N since that will cause some issues
		inSymbol = inSymbol.toLowerCase().trim();
		// Only a trailing ".n" is removed, after lowercasing, so "ABC.N" becomes "abc".
		inSymbol = inSymbol.replaceFirst("\\.n$", "");

		for (int i = 0; i < INDEX.length; i++) {
			if (inSymbol.equals(INDEX[i])) {
				return "$" + INDEX[i];
			}
		}

		// if symbol starts with a ".", change to $
		if ((inSymbol.length() > 1) && (inSymbol.charAt(0) == '.')) {
			// A leading dot is handled before the alias lists: ".DJI" becomes "$dji", not "$indu",
			// because "dji" is only checked afterwards.
			return "$" + inSymbol.substring(1);
		}

		for (int i = 0; i < ALT_COMPQ.length; i++) {
			if (inSymbol.equals(ALT_COMPQ[i])) {
				return "$compq";
			}
		}

		for (int i = 0; i < ALT_INDU.length; i++) {
			if (inSymbol.equals(ALT_INDU[i])) {
				return "$indu";
			}
		}

		for (int i = 0; i < ALT_TRAN.length; i++) {
			if (inSymbol.equals(ALT_TRAN[i])) {
				return "$tran";
			}
		}

		for (int i = 0; i < ALT_UTIL.length; i++) {
			if (inSymbol.equals(ALT_UTIL[i])) {
				return "$util";
			}
		}

		for (int i = 0; i < ALT_SPX.length; i++) {
			if (inSymbol.equals(ALT_SPX[i])) {
				return "$spx";
			}
		}

		for (int i = 0; i < ALT_NYA.length; i++) {
			if (inSymbol.equals(ALT_NYA[i])) {
				return "$nya";
			}
		}

		if (inSymbol.equals("amex")) {
			return "$xax";
		}

		// special case of stocks with .
		if (inSymbol.equals("brka")) {
			return "brk/a";
		} else if (inSymbol.equals("brkb")) {
			return "brk/b";
		}  else if (inSymbol.equals("rtna")) {
			return "rtn/a";
		}

		// get rid of quotes, spaces, ".x" and "%"
		inSymbol = StringLib.replace(inSymbol, "'", "");
		inSymbol = StringLib.replace(inSymbol, "\"", "");
		inSymbol = StringLib.replace(inSymbol, " ", "");
		// ".x" is removed before the ".a" and ".b" rewrites, and each replace acts anywhere in the
		// string, not just at the end; "BRK.B" ends up as "brk/b".
		inSymbol = StringLib.replace(inSymbol, ".x", "");
		inSymbol = StringLib.replace(inSymbol, "%", "");

		// change all \ to /
		inSymbol = StringLib.replace(inSymbol, "\\", "/");

		// change all .a to /a
		inSymbol = StringLib.replace(inSymbol, ".a", "/a");

		// change all .b to /b
		inSymbol = StringLib.replace(inSymbol, ".b", "/b");

		return inSymbol;
	}
	
	/**
	 * Prints s='abc', showing a pattern that strips ".n" or ".N"; adjustSymbol needs only the
	 * lowercase form because it lowercases first.
	 */
	public static void main(String[] args) {
		String s = "abc.N";
		s = s.replaceFirst("\\.[nN]$", "");
		System.out.println("s='"+s+"'");
	}

}
