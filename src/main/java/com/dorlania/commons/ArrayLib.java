/*
 * Joins arrays into newly allocated ones, treating null or empty input as nothing to add; the
 * single-string form wraps its argument and calls the array form.
 */
package com.dorlania.commons;

public class ArrayLib {

    public static String[] incrementStringArray(String[] str, String[] appendStr) {
	if (appendStr == null || appendStr.length == 0) {
	    if (str == null) {
		str = new String[]{};
	    }

	    return str;
	} else if (str == null || str.length == 0) {
	    return appendStr;
	}
	
	String[] newArray = new String[str.length + appendStr.length];
	System.arraycopy(str, 0, newArray, 0, str.length);
	System.arraycopy(appendStr, 0, newArray, str.length, appendStr.length);

	return newArray;
    }

    public static String[] incrementStringArray(String[] str, String appendStr) {
	if (appendStr == null || appendStr.length() == 0) {
	    if (str == null) {
		str = new String[]{};
	    }

	    return str;
	}
	
	String[] append = new String[]{appendStr};
	return incrementStringArray(str, append);
    }

    /**
     * Appends the first lengthSecond bytes, e.g. [1,2] plus 3 of [7,8,9,0] gives [1,2,7,8,9]; a
     * null first array yields a copy of those bytes alone.
     */
    public static byte[] incrementByteArray(byte[] arrayFirst, byte[] arraySecond, int lengthSecond) {
	if (arraySecond == null || lengthSecond == 0) {
	    return arrayFirst;
	}

	if (arrayFirst != null) {
	    byte[] newArray = new byte[arrayFirst.length + lengthSecond];
	    System.arraycopy(arrayFirst, 0, newArray, 0, arrayFirst.length);
	    System.arraycopy(arraySecond, 0, newArray, arrayFirst.length, lengthSecond);
	    
	    return newArray;
	} else {
	    byte[] newArray = new byte[lengthSecond];
	    System.arraycopy(arraySecond, 0, newArray, 0, lengthSecond);
	    
	    return newArray;
	}
    }


}
