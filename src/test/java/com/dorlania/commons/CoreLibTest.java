/*
 * Pins exact inputs and outputs of the static helpers in StringLib, ArrayLib, CompressLib, XmlLib,
 * DateLib, MathLib, SymbolLib, MemberLib and LoyaltyCoupon. Each test calls the helpers with fixed
 * values and checks exact results, including round trips where an encoded value is decoded back,
 * and the null or empty inputs that yield null, "" or an empty array. The tests share no fields;
 * one sets the JVM default locale, which stays set for whatever runs after it.
 */
package com.dorlania.commons;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The text, array, compression, number, symbol and code helpers. */
class CoreLibTest {

	@Test
	void stringEscapes() {
		// escape percent-encodes space, '&', '%' and '=' with uppercase hex digits.
		assertEquals("a%20b%26c%25%3D", StringLib.escape("a b&c%="));
		assertEquals("a b&c%=", StringLib.unescape("a%20b%26c%25%3D"));
		// unescape reads '+' as a space and also accepts lowercase hex, so "%2b" becomes '+'.
		assertEquals("a b+c", StringLib.unescape("a+b%2bc"));
		// Text that already looks escaped survives a round trip because its '%' is escaped too.
		assertEquals("100%3A", StringLib.unescape(StringLib.escape("100%3A")));
		assertNull(StringLib.escape(null));

		assertEquals("&lt;a href=&apos;x&apos; title=&quot;y&quot;&gt;&amp;", StringLib.escapeXml("<a href='x' title=\"y\">&"));
		assertEquals("<a href='x' title=\"y\">&", StringLib.unescapeXml("&lt;a href=&apos;x&apos; title=&quot;y&quot;&gt;&amp;"));
		// An entity in the input is escaped again, so the round trip gives it back unchanged.
		assertEquals("&lt;", StringLib.unescapeXml(StringLib.escapeXml("&lt;")));

		String sql = StringLib.escapeSql("it's a;b OR c|d");
		// The quote, ';', '|' and the word OR come out percent-encoded; unEscapeSql restores them
		// but gives OR back in lowercase.
		assertEquals("it%60s a%3Bb %6F%72 c%7Cd", sql);
		assertEquals("it's a;b or c|d", StringLib.unEscapeSql(sql));
		assertNull(StringLib.escapeSql(null));
	}

	@Test
	void stringReplaceAndTokens() {
		// The true flag makes the match ignore case, so both 'X' and 'x' are replaced; the
		// three-argument form replaces only the exact case.
		assertEquals("a-b-c", StringLib.replace("aXbxc", "x", "-", true));
		assertEquals("aXb-c", StringLib.replace("aXbxc", "x", "-"));
		assertEquals("a<>b<>", StringLib.replace("a::b::", "::", "<>"));
		StringBuffer buf = new StringBuffer("1.2.3");
		StringLib.replace(buf, ".", "::");
		assertEquals("1::2::3", buf.toString());
		// A null source throws instead of returning null.
		assertThrows(NullPointerException.class, () -> StringLib.replace((String) null, "a", "b"));
		// The input is trimmed and each "&amp;" turns back into '&'.
		assertEquals("a&b&c", StringLib.replaceAmpersand("  a&amp;b&amp;c "));

		// The char delimiter keeps empty tokens, including the one after a trailing comma.
		assertArrayEquals(new String[] { "a", "", "b", "" }, StringLib.extractTokens("a,,b,", ','));
		assertArrayEquals(new String[] { "a", "b" }, StringLib.extractTokens("a::b", "::"));
		// With a string delimiter, runs of spaces and leading or trailing spaces give no empty
		// tokens.
		assertArrayEquals(new String[] { "a", "b" }, StringLib.extractTokens("  a   b ", " "));
		assertArrayEquals(new String[] { "abc" }, StringLib.extractTokens("abc", ";"));
		assertNull(StringLib.extractTokens(null, ";"));

		// Each repeated non-empty value is reported once; the repeated "" is ignored, and input
		// with no repeats gives null.
		assertArrayEquals(new String[] { "ibm" }, StringLib.getDuplicates(new String[] { "ibm", "", "msft", "ibm", "", null }));
		assertNull(StringLib.getDuplicates(new String[] { "a", "b" }));
	}

	@Test
	void stringNumbersAndJustify() {
		assertEquals("IBM", StringLib.getString(StringLib.getAsciiBytes("IBM")));
		assertArrayEquals(new byte[] { 73, 66, 77 }, StringLib.getAsciiBytes("IBM"));
		assertEquals(12, StringLib.parseInt("12"));
		// parseInt and parseFloat return null for text they cannot parse and for null, rather than
		// throwing.
		assertNull(StringLib.parseInt("1.5"));
		assertNull(StringLib.parseInt(null));
		assertEquals(1.5f, StringLib.parseFloat("1.5"));
		assertNull(StringLib.parseFloat("x"));

		// Fixes ',' as the grouping mark and '.' as the decimal point for the checks below.
		Locale.setDefault(Locale.US);
		// Read from the cases, the two ints bound the fraction digits: 1.5 with 2 and 4 pads to
		// "1.50", and 1234.5678 with 0 and 2 rounds to "1,234.57" with grouping.
		assertEquals("1.50", StringLib.convertFloatToString(1.5f, 2, 4));
		assertEquals("1,234.57", StringLib.convertFloatToString(1234.5678f, 0, 2));

		assertEquals("007", StringLib.rightJustify(7L, 3, '0'));
		assertEquals("  1.5", StringLib.rightJustify(1.5f, 5));
		// Text wider than the width comes back whole, not cut.
		assertEquals("abcd", StringLib.rightJustify("abcd", 2));
		assertEquals("42  |", StringLib.leftJustify(42, 4) + "|");
	}

	@Test
	void arraysAndCompression() {
		assertArrayEquals(new String[] { "a", "b" }, ArrayLib.incrementStringArray(new String[] { "a" }, "b"));
		// An empty string is not appended, and a null array with a null value gives an empty
		// array, not null.
		assertArrayEquals(new String[] { "a" }, ArrayLib.incrementStringArray(new String[] { "a" }, ""));
		assertArrayEquals(new String[0], ArrayLib.incrementStringArray(null, (String) null));
		// Only the first n bytes of the second array are appended: with n = 2, {9} and {1, 2, 3}
		// give {9, 1, 2}.
		assertArrayEquals(new byte[] { 9, 1, 2 }, ArrayLib.incrementByteArray(new byte[] { 9 }, new byte[] { 1, 2, 3 }, 2));
		assertArrayEquals(new byte[] { 1 }, ArrayLib.incrementByteArray(null, new byte[] { 1, 2 }, 1));

		String text = "IBM,120.5,IBM,121.0,IBM,119.75,".repeat(40);
		byte[] packed = CompressLib.getCompressedAsciiBytes(text, 9);
		// The same 31-char row 40 times makes 1240 chars, which must pack into fewer than 248
		// bytes.
		assertTrue(packed.length < text.length() / 5);
		assertEquals(text, CompressLib.getUncompressedString(packed));
		assertEquals(text, CompressLib.getUncompressedString(CompressLib.getCompressedAsciiBytes(text)));
		// Empty text gives null, not an empty array.
		assertNull(CompressLib.getCompressedAsciiBytes(""));

		String hex = XmlLib.compress(text);
		// compress writes uppercase hex, and the non-ASCII round trip shows characters beyond
		// ASCII survive it.
		assertTrue(hex.matches("[0-9A-F]+"));
		assertEquals(text, XmlLib.uncompress(hex));
		assertEquals("Zürich €", XmlLib.uncompress(XmlLib.compress("Zürich €")));
		// "FF" reads back as the signed byte -1, and byteToHex pads to two uppercase digits.
		assertEquals(-1, XmlLib.hexToByte("FF"));
		assertEquals("0A", XmlLib.byteToHex((byte) 10));
		assertEquals("FF", XmlLib.byteToHex((byte) -1));
	}

	@Test
	void datesNumbersAndSymbols() {
		int[] now = DateLib.getYMDHMSW();
		// Seven fields, with the month at index 1 in 1 to 12 and a weekday at index 6 in 1 to 7;
		// the timestamp text ends with a space.
		assertEquals(7, now.length);
		assertTrue(now[1] >= 1 && now[1] <= 12 && now[6] >= 1 && now[6] <= 7);
		assertTrue(DateLib.getTimestamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d "));

		// Counts digits after the point in spite of float rounding, so 0.05f gives 2 and 12.125f
		// gives 3.
		assertEquals(0, MathLib.getNumDecimals(5f));
		assertEquals(1, MathLib.getNumDecimals(0.1f));
		assertEquals(2, MathLib.getNumDecimals(0.25f));
		assertEquals(2, MathLib.getNumDecimals(0.05f));
		assertEquals(3, MathLib.getNumDecimals(12.125f));

		// adjustSymbol trims and lowercases, maps null and index names to "$" symbols, drops one
		// suffix after a dot ("IBM.N") but turns a share class into "/" form ("bf.b", "BRKA"), and
		// strips quotes, spaces and '%'.
		assertEquals("$indu", SymbolLib.adjustSymbol(null));
		assertEquals("$vix", SymbolLib.adjustSymbol(" VIX "));
		assertEquals("ibm", SymbolLib.adjustSymbol("IBM.N"));
		assertEquals("$spx", SymbolLib.adjustSymbol(".spx"));
		assertEquals("$compq", SymbolLib.adjustSymbol("Nasdaq"));
		assertEquals("$spx", SymbolLib.adjustSymbol("S&P500"));
		assertEquals("$xax", SymbolLib.adjustSymbol("amex"));
		assertEquals("brk/a", SymbolLib.adjustSymbol("BRKA"));
		assertEquals("bf/b", SymbolLib.adjustSymbol("bf.b"));
		assertEquals("msft", SymbolLib.adjustSymbol("'ms ft'%"));
		assertEquals("rds/a", SymbolLib.adjustSymbol("rds\\a"));
	}

	@Test
	void memberAndCouponCodes() {
		// Keeps only digits, adds one and appends '.': 123456789 + 1 gives "123456790."; letters
		// give "-BAD" appended and null gives "".
		assertEquals("123456790.", MemberLib.dotFormatEncode("123-45 6789"));
		assertEquals("1240.", MemberLib.dotFormatEncode("1239"));
		assertEquals("ab-BAD", MemberLib.dotFormatEncode("ab"));
		assertEquals("", MemberLib.dotFormatEncode(null));

		String email = "ann@example.com";
		// A renewal coupon is 12 chars starting with 'R' and is checked against the email without
		// regard to case.
		String coupon = LoyaltyCoupon.encodeRenewalCoupon(email, 15.5f);
		assertEquals(12, coupon.length());
		assertTrue(coupon.startsWith("R"));
		assertEquals(LoyaltyCoupon.OK, LoyaltyCoupon.checkCoupon(email, coupon));
		assertEquals(15.5f, LoyaltyCoupon.decodeCouponPct(email, coupon));
		assertEquals(20f, LoyaltyCoupon.decodeCouponPct(email, LoyaltyCoupon.encodeRenewalCoupon(email, 20)));
		assertEquals(LoyaltyCoupon.OK, LoyaltyCoupon.checkCoupon("ANN@example.com", coupon.toLowerCase()));

		assertEquals(LoyaltyCoupon.BAD_EMAIL, LoyaltyCoupon.checkCoupon("bob@example.com", coupon));
		assertEquals(0f, LoyaltyCoupon.decodeCouponPct("bob@example.com", coupon));
		// Moves the char at index 8 up by one, wrapping 9 to 0, so only that char differs and the
		// check must report BAD_CHECKSUM.
		char sum = coupon.charAt(8);
		String tampered = coupon.substring(0, 8) + (char) ('0' + (sum - '0' + 1) % 10) + coupon.substring(9);
		assertEquals(LoyaltyCoupon.BAD_CHECKSUM, LoyaltyCoupon.checkCoupon(email, tampered));
		// A wrong first letter and an extra trailing char both give BAD_COUPON_TYPE.
		assertEquals(LoyaltyCoupon.BAD_COUPON_TYPE, LoyaltyCoupon.checkCoupon(email, "X" + coupon.substring(1)));
		assertEquals(LoyaltyCoupon.BAD_COUPON_TYPE, LoyaltyCoupon.checkCoupon(email, coupon + "Z"));

		// cleanCoupon uppercases and reads 'O' as '0' and 'I' as '1'; null gives "".
		assertEquals("R01X", LoyaltyCoupon.cleanCoupon("roix"));
		assertEquals("", LoyaltyCoupon.cleanCoupon(null));
		// a coupon holding a 1 still checks when an I was typed for it
		String withOne = LoyaltyCoupon.encodeRenewalCoupon(email, 3);
		// Guards the premise: without a '1' in the coupon, the replace below would test nothing.
		assertTrue(withOne.indexOf('1') > 0);
		assertEquals(LoyaltyCoupon.OK, LoyaltyCoupon.checkCoupon(email, withOne.replace('1', 'I')));
	}
}
