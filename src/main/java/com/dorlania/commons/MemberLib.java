package com.dorlania.commons;

public class MemberLib {

	
	///////////////////////////////////////////////////////////////////////////////////////////
	// METHOD: dotFormatEncode
	///////////////////////////////////////////////////////////////////////////////////////////
	// - spaces and dashes are removed, each of the last two digits is incremented (9 wraps
	//   to 0) and a "." is appended
	// - if the encode can not be done the original string will have "-BAD" appended
	///////////////////////////////////////////////////////////////////////////////////////////
	public static String dotFormatEncode(String str) {
		if (str==null || str.length()==0) return "";
		String encodedStr = str;
		try {
			encodedStr = StringLib.replace(encodedStr, " ","");
			encodedStr = StringLib.replace(encodedStr, "-","");
			// Fewer than two characters left, or a non-digit among the last two, throws and
			// returns the original input plus "-BAD". "12-34" becomes "1245." and "129" becomes
			// "130.".
			String chr1 = encodedStr.substring(encodedStr.length()-2,encodedStr.length()-1);
			String chr2 = encodedStr.substring(encodedStr.length()-1);
			int digit1 = Integer.parseInt(chr1);
			int digit2 = Integer.parseInt(chr2);
			String encodedChr1 = ((digit1+1<10) ? String.valueOf(digit1+1) : "0" );
			String encodedChr2 = ((digit2+1<10) ? String.valueOf(digit2+1) : "0" );
			encodedStr = encodedStr.substring(0,encodedStr.length()-2) + encodedChr1 + encodedChr2 + ".";
		} catch (Exception e) {
			encodedStr = str + "-BAD";
		}
		return encodedStr;
	}
	
	
	


}
