/*
 * Builds and validates 12-character renewal coupons that bind a discount percentage to an email
 * address. The email is hashed to six characters and the percentage to three, all drawn from
 * HASH_CHARS. A two-digit checksum covers those nine characters, and the pieces are interleaved
 * behind a leading "R". checkCoupon rebuilds the email code and checksum from a cleaned coupon,
 * and decodeCouponPct reverses the percentage only after checkCoupon returns OK.
 */
package com.dorlania.commons;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class LoyaltyCoupon {


	// Coupon Hashes
	private static final String HASH            = "ZWX9ECR8VTB7YN6UM1A4SPD3LFK2GJHQ";
	private static final char[] HASH_CHARS      = HASH.toCharArray();
	
	
	// Error codes
	public static int OK					= 0;
	public static int BAD_EMAIL				= 1;
	public static int BAD_CHECKSUM			= 3;
	public static int BAD_COUPON_TYPE		= 4;

	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public LoyaltyCoupon (String email, float pct) {
	}
	
	
	
	// ***************************************************************************************
	// Renewal Coupons To Give Out - (Pct only has one decimal place...)
	// ***************************************************************************************
	public static String encodeRenewalCoupon(String email, float pct) {
		String emailCode	= encodeEmail(email);
		String pctCode		= encodeCouponPct(pct);
		String checkSum		= encodeCheckSum(emailCode + pctCode);
		// Index 0 is "R", indexes 1/3/5/7/9/11 hold the email code, 2/4/6 the percentage code and
		// 8/10 the checksum. checkCoupon and decodeCouponPct read these same positions, so all
		// three must change together.
		String code			= "R" + emailCode.charAt(0) + pctCode.charAt(0) + emailCode.charAt(1) + pctCode.charAt(1) + emailCode.charAt(2) + pctCode.charAt(2) + emailCode.charAt(3) + checkSum.charAt(0) + emailCode.charAt(4) + checkSum.charAt(1) + emailCode.charAt(5);
		return code;
	}
	
	/**
	 * The int widens to float for encodeCouponPct, so this gives the same coupon as the float
	 * overload for the same whole percentage.
	 */
	public static String encodeRenewalCoupon(String email, int pct) {
		String emailCode	= encodeEmail(email);
		String pctCode		= encodeCouponPct(pct);
		String checkSum		= encodeCheckSum(emailCode + pctCode);
		String code			= "R" + emailCode.charAt(0) + pctCode.charAt(0) + emailCode.charAt(1) + pctCode.charAt(1) + emailCode.charAt(2) + pctCode.charAt(2) + emailCode.charAt(3) + checkSum.charAt(0) + emailCode.charAt(4) + checkSum.charAt(1) + emailCode.charAt(5);
		return code;
	}

	
	
	public static String encodeRenewalCouponDebug(String email, float pct) {
		String emailCode	= encodeEmail(email);
		String pctCode		= encodeCouponPct(pct);
		String checkSum		= encodeCheckSum(emailCode + pctCode);
		// Shows the parts in order, separated by dashes; at 15 characters the result fails
		// checkCoupon's 12-character test.
		return "R-" + emailCode + "-" + pctCode + "-" + checkSum;
	}

	
	
	
	public static float decodeCouponPct(String email, String coupon) {
		// Stays 0 unless checkCoupon returns OK, so a return of 0 also means the coupon was
		// rejected.
		float pct = 0f;
		coupon = cleanCoupon(coupon);
		if (coupon.startsWith("R")) {
			// **********************************************************
			// RENEWAL COUPON
			// **********************************************************
			
			if (checkCoupon(email, coupon)==0) {
				// First one is "Renewal", skip it...
				String emailEncoded		= ""+coupon.charAt(1)+coupon.charAt( 3)+coupon.charAt(5)+coupon.charAt(7)+coupon.charAt(9)+coupon.charAt(11);
				String pctEncoded		= ""+coupon.charAt(2)+coupon.charAt( 4)+coupon.charAt(6);
				String checksum			= ""+coupon.charAt(8)+coupon.charAt(10);
				pct = decodeCouponPct(pctEncoded);
			}
		}
		return pct;
	}
	
	
	
	public static int checkCoupon(String email, String coupon) {
		// Anything other than a cleaned 12-character coupon starting with "R" stays
		// BAD_COUPON_TYPE. The email is compared before the checksum, so a wrong address reports
		// BAD_EMAIL whatever the checksum holds.
		int err = BAD_COUPON_TYPE;
		coupon = cleanCoupon(coupon);
		if (coupon.startsWith("R") && coupon.length()==12) {
			// **********************************************************
			// RENEWAL COUPON
			// **********************************************************
			// First one is "Renewal", skip it...
			String emailEncoded			= ""+coupon.charAt(1)+coupon.charAt( 3)+coupon.charAt(5)+coupon.charAt(7)+coupon.charAt(9)+coupon.charAt(11);
			String pctEncoded			= ""+coupon.charAt(2)+coupon.charAt( 4)+coupon.charAt(6);
			// encodeCheckSum lower-cases its input, so the upper-cased coupon characters give the
			// same sum as at encoding time.
			String checksum				= ""+coupon.charAt(8)+coupon.charAt(10);
			
			if (!encodeEmail(email).equals(emailEncoded)) {
				err = BAD_EMAIL;
			} else if (!encodeCheckSum(emailEncoded + pctEncoded).equals(checksum)) {
				err =  BAD_CHECKSUM;
			} else {
				err = OK;
			}
		}
		return err;
	}
	
	
	
	public static String cleanCoupon(String coupon) {
		if (coupon!=null && coupon.length()>0) {
			char[] cleanChars = new char[coupon.length()];
			int i = 0;
			for (char c : coupon.toUpperCase().toCharArray()) {
				// Map letters that look like digits to those digits
				if (c=='O') {
					c = '0';
				} else if (c=='I') {
					c = '1';
				}
				cleanChars[i++] = c;
			}
			return String.valueOf(cleanChars);
		}
		return "";
	}
	
	
	
	// ***************************************************************************************
	// All of the following are private
	// ***************************************************************************************
	
	private static String encodeCheckSum(String coupon) {
		// Multiplies each lower-cased character code by its 1-based position, sums them and keeps
		// the last two digits. For example, "ab" gives 97*1 + 98*2 = 293, so "93", and a sum of
		// 107 gives "07".
		coupon = coupon.toLowerCase();
		int sum      = 0;
		int position = 0;
		for (char c : coupon.toCharArray()) {
			position += 1;
			int ascii = (int) c;
			sum += (ascii * position);
		}
		String result = String.valueOf( sum % 100 );
		if (result.length()<2) result = "0" + result;
		return result;
	}
	
	
	
	private static String encodeEmail(String email) {
		return encodeString(email, 6);
	}
	
	
	
	private static String encodeCouponPct(float pct) {
		String code = "";
		Format df		= new DecimalFormat("000");
		// Multiplying by 10 keeps one decimal place, and the "000" pattern pads to three digits,
		// so 12.5 becomes "125"; the coupon layout reads exactly three percentage characters.
		String str		= df.format(pct*10f);
		char[] chars	= str.toCharArray();
		for (int i=0; i<chars.length; i++) {
			int n = Character.getNumericValue(chars[i]);
			// Digit n in place i picks HASH_CHARS[(n+1)*(i+1)], so "125" uses indices 2, 6 and 18.
			// The largest possible index, digit 9 in the third place, is 30 of 32.
			code += ( HASH_CHARS[ (n+1) * (i+1) ] );
		}
		return code;
	}
	
	

	private static float decodeCouponPct(String str) {
		String code = "";
		char[] c = str.toCharArray();
		for (int i=0; i<c.length; i++) {
			int index = getHashIndex(c[i]);
			// Divides the alphabet index by the place and subtracts one: index 18 in the third
			// place gives 18/3 - 1 = 5, so "125" decodes to 12.5.
			code += String.valueOf((index / (i+1)) - 1);
		}
		return Integer.parseInt(code) / 10f;
	}
	
	
	
	private static int getHashIndex(char c) {
		for (int i=0; i<HASH_CHARS.length; i++) {
			if (c==HASH_CHARS[i]) return i;
		}
		return -1;
	}
	
	

	
	
	
	private static String getEncodedChar(String str, int position) {
		int index = 0;
		for (char c : str.toCharArray()) {
			// position is incremented before use, so encodeString's start of 1 gives weights 2, 3,
			// 4 and so on. For example, chunk "ab" sums 97*2 + 98*3 = 488, and 488 % 32 = 8.
			position += 1;
			int ascii = (int) c;
			index += (ascii * position);
		}
		char encoded = HASH_CHARS[index % HASH.length()];
		return String.valueOf(encoded);
	}
	
	
	
	private static String getEncodedChar(char c, int position) {
		return getEncodedChar(String.valueOf(c), position);
	}
	

	
	
	private static String encodeString(String str, int nChars) {
		String code = "";
		// Null, empty or nChars below 1 give an empty code, and building a coupon from that then
		// fails at charAt.
		if (str==null || str.length()==0 || nChars<1) return code;
		str = str.toLowerCase();
		List<String> chunks = splitString(str, nChars);
		for (int i=0; i<chunks.size(); i++) {
			code += (getEncodedChar(chunks.get(i), 1 ));
		}
		return code;
	}

	
	
	
	private static List<String> splitString(String str, int nChunks) {
		if (str.length()<nChunks) {
			str = padString(str,nChunks);
		}
		float chunkSize = (float) str.length() / (float) nChunks;
		int start = 0;
		int end   = 0;
		int nChunk = 0;
		List<String> chunks = new ArrayList<String>();
		while (start<str.length()) {
			nChunk++;
			// Chunk ends are rounded multiples of length/nChunks, so 14 characters in 6 chunks end
			// at 2, 5, 7, 9, 12 and 14.
			end = Math.round(nChunk*chunkSize);
			if (end>str.length()) end = str.length();
			chunks.add(str.substring(start,end));
			start = end;
		}
		return chunks;
	}
	
	
	
	protected static String padString(String str, int minChars) {
		if (str==null) str = "";
		// Adds spaces up to minChars; longer input, or a minChars below 1, comes back unchanged,
		// and null is treated as "".
		if (str.length()<minChars && minChars>=1) {
			int nPad = minChars - str.length();
			for (int i=0; i<nPad; i++) {
				str += " ";
			}
			return str;
		} else {
			return str;
		}
	}
	
	
}
