package com.dorlania.commons;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * String helpers built on the literal, non-regex replace below.
 */
public class StringLib {
    /**
     * Escape a string, replacing special chars.
     */
    public static String escape(String s) {
        if (s == null) return null;
        // The "%" replacement must run first, or the "%" in every later escape would itself be
        // re-escaped. For example, " " would become "%2520".
        s = replace(s, "%", "%25");
        s = replace(s, " ", "%20");
        s = replace(s, "!", "%21");
        s = replace(s, "\"", "%22");
        s = replace(s, "#", "%23");
        s = replace(s, "$", "%24");
        s = replace(s, "&", "%26");
        s = replace(s, "'", "%27");
        s = replace(s, "(", "%28");
        s = replace(s, ")", "%29");
        s = replace(s, ",", "%2C");
        s = replace(s, ":", "%3A");
        s = replace(s, ";", "%3B");
        s = replace(s, "<", "%3C");
        s = replace(s, "=", "%3D");
        s = replace(s, ">", "%3E");
        s = replace(s, "?", "%3F");
        s = replace(s, "[", "%5B");
        s = replace(s, "\\", "%5C");
        s = replace(s, "]", "%5D");
        s = replace(s, "^", "%5E");
        s = replace(s, "`", "%60");
        s = replace(s, "{", "%7B");
        s = replace(s, "|", "%7C");
        s = replace(s, "}", "%7D");
        s = replace(s, "~", "%7E");
        return s;
    }

    /**
     * Unescape a string, replacing escape sequences with their ASCII codes.
     */
    public static String unescape(String inStr) {
        if ((inStr == null) || (inStr.length() == 0)) return inStr;

        String otStr = inStr;
        // '+' becomes a space before any %-decoding, so a literal plus must arrive as %2B.
        otStr = otStr.replace('+', ' ');
        otStr = replace(otStr, "%20", " ");
        otStr = replace(otStr, "%21", "!");
        otStr = replace(otStr, "%22", "\"");
        otStr = replace(otStr, "%23", "#");
        otStr = replace(otStr, "%24", "$");
        otStr = replace(otStr, "%26", "&");
        otStr = replace(otStr, "%27", "'");
        otStr = replace(otStr, "%28", "(");
        otStr = replace(otStr, "%29", ")");
        otStr = replace(otStr, "%2b", "+");
        otStr = replace(otStr, "%2B", "+");
        otStr = replace(otStr, "%2c", ",");
        otStr = replace(otStr, "%2C", ",");
        otStr = replace(otStr, "%2f", "/");
        otStr = replace(otStr, "%2F", "/");
        otStr = replace(otStr, "%3a", ":");
        otStr = replace(otStr, "%3A", ":");
        otStr = replace(otStr, "%3b", ";");
        otStr = replace(otStr, "%3B", ";");
        otStr = replace(otStr, "%3c", "<");
        otStr = replace(otStr, "%3C", "<");
        otStr = replace(otStr, "%3d", "=");
        otStr = replace(otStr, "%3D", "=");
        otStr = replace(otStr, "%3e", ">");
        otStr = replace(otStr, "%3E", ">");
        otStr = replace(otStr, "%3f", "?");
        otStr = replace(otStr, "%3F", "?");
        otStr = replace(otStr, "%40", "@");
        otStr = replace(otStr, "%5b", "[");
        otStr = replace(otStr, "%5B", "[");
        otStr = replace(otStr, "%5c", "\\");
        otStr = replace(otStr, "%5C", "\\");
        otStr = replace(otStr, "%5d", "]");
        otStr = replace(otStr, "%5D", "]");
        otStr = replace(otStr, "%5e", "^");
        otStr = replace(otStr, "%5E", "^");
        otStr = replace(otStr, "%60", "`");
        otStr = replace(otStr, "%7b", "{");
        otStr = replace(otStr, "%7B", "{");
        otStr = replace(otStr, "%7c", "|");
        otStr = replace(otStr, "%7C", "|");
        otStr = replace(otStr, "%7d", "}");
        otStr = replace(otStr, "%7D", "}");
        otStr = replace(otStr, "%7e", "~");
        otStr = replace(otStr, "%7E", "~");
        // "%" is decoded last, so "%253A" gives "%3A", the text that escape was given.
        otStr = replace(otStr, "%25", "%");
        return otStr;
    }

    /**
     * Escape a string for xml processing.
     */
    public static String escapeXml(String s) {
        if (s == null) return null;
        // "&" must be replaced first, or the ampersands inside the entities added below would be
        // escaped again.
        s = replace(s, "&", "&amp;");
        // Quotes are mapped to "&quot;" and "&apos;", and unescapeXml maps them back, so the two
        // methods round-trip each other.
        s = replace(s, "\"", "&quot;");
        s = replace(s, "\'", "&apos;");
        s = replace(s, "<", "&lt;");
        s = replace(s, ">", "&gt;");
        return s;
    }

    /**
     * Unescape a string for xml processing.
     */
    public static String unescapeXml(String inStr) {
        if ((inStr == null) || (inStr.length() == 0)) return inStr;

        String otStr = inStr;
        otStr = replace(otStr, "&quot;", "\"");
        otStr = replace(otStr, "&apos;", "\'");
        otStr = replace(otStr, "&lt;", "<");
        otStr = replace(otStr, "&gt;", ">");
        // "&amp;" is decoded last, so "&amp;lt;" ends up as "&lt;", the text that escapeXml was given.
        otStr = replace(otStr, "&amp;", "&");
        return otStr;
    }

    /**
     * Escape a string for sql processing.
     */
    public static String escapeSql(String inData) {
        if (inData == null) {
            return null;
        }

        // Single quotes, double quotes and backticks all collapse to "%60". unEscapeSql turns
        // "%60" back into a single quote, so double quotes and backticks do not survive a round
        // trip.
        inData = StringLib.replace(inData, "'", "%60");  // do first
        inData = StringLib.replace(inData, "\"", "%60");
        inData = StringLib.replace(inData, "`", "%60");
        inData = StringLib.replace(inData, ";", "%3B");  // combining statements
        inData = StringLib.replace(inData, "|", "%7C");  // combining statements
        // Only the four case variants of " or " with surrounding single spaces are matched. Tabs
        // or repeated spaces are left alone.
        inData = StringLib.replace(inData, " or ", " %6F%72 "); // " or " SQL
        inData = StringLib.replace(inData, " OR ", " %6F%72 ");
        inData = StringLib.replace(inData, " oR ", " %6F%72 ");
        inData = StringLib.replace(inData, " Or ", " %6F%72 ");

        return inData;
    }

    /**
     * Unescape a string for sql processing.
     */
    public static String unEscapeSql(String inData) {
        if (inData == null) {
            return null;
        }

        inData = StringLib.replace(inData, "%27", "'");
        inData = StringLib.replace(inData, "%60", "'");
        inData = StringLib.replace(inData, "%3B", ";");
        inData = StringLib.replace(inData, "%7C", "|");
        // "%6F%72" is decoded to lowercase "or", so the original letter case is lost.
        inData = StringLib.replace(inData, "%6F%72", "or");

        return inData;
    }

    /**
     * Replace all instances of the substring with another substring.
     *
     * @param str       the original string.
     * @param oldSubStr the substring to remove.
     * @param newSubStr the string to replace the old substring with.
     * @return the string with the old substring replaced with the new
     *         substring.
     */
    public static String replace(String str, String oldSubStr, String newSubStr) {
        return replace(str, oldSubStr, newSubStr, false);
    }

    /**
     * Replace all instances of the substring with another substring.
     *
     * @param str        the original string.
     * @param pattern    the substring to remove.
     * @param replaceStr the string to replace the old substring with.
     * @param ignoreCase boolean that tells us whether to ignore case.
     * @return the string with the old substring replaced with the new
     *         substring.
     */
    public static String replace(String str, String pattern, String replaceStr,
                                 boolean ignoreCase) {
        // Nulls are rejected outright rather than treated as empty.
        if (str == null || pattern == null || replaceStr == null) {
            throw new NullPointerException();
        }

        // When both pattern and replacement are single chars and case matters,
        // String.replace(char,char) gives the same result without a buffer.
        if (pattern.length() == 1 && replaceStr.length() == 1 && !ignoreCase) {
            return str.replace(pattern.charAt(0), replaceStr.charAt(0));
        }

        int i = 0;
        int j = 0;
        StringBuffer result = new StringBuffer();
        if (!ignoreCase) {
            // Matches do not overlap, and scanning resumes after each replacement. An empty
            // pattern matches at every position without advancing, so this loop would never end.
            while ((j = str.indexOf(pattern, i)) >= 0) {
                // accumulate chars till we encounter the pattern string
                result.append(str.substring(i, j));
                // add the replacement string
                result.append(replaceStr);
                // advance the marker past the matched pattern
                i = j + pattern.length();
            }
            // adds the remaining chars
            result.append(str.substring(i));
        } else {
            // convert the target string to lowercase
            String strLow = str.toLowerCase();
            // convert the pattern to lowercase
            pattern = pattern.toLowerCase();
            // while there are pattern, indexes to replace
            while ((j = strLow.indexOf(pattern, i)) >= 0) {
                // fill of the initial data
                result.append(str.substring(i, j));
                // add the replacement string
                result.append(replaceStr);
                // advances to next index
                i = j + pattern.length();
            }
            // fill it with the remanescent part
            result.append(str.substring(i));
        }

        return result.toString();
    }

    /**
     * Replace all instances of the substring with another substring.
     *
     * @param buf        the buffer to modify in place.
     * @param pattern    the substring to remove.
     * @param replaceStr the string to replace the old substring with.
     */
    public static void replace(StringBuffer buf, String pattern,
                               String replaceStr) {
        if (buf == null || replaceStr == null || pattern == null) {
            throw new NullPointerException();
        }

        String s = replace(buf.toString(), pattern, replaceStr, false);
        buf.delete(0, buf.length());
        buf.append(s);
    }

    /**
     * Takes a string with &amp;amp;'s and replaces them with &amp;'s.
     *
     * @param str String containing &amp;amp;'s
     * @return String containing the converted &amp;'s.
     */
    public static String replaceAmpersand(String str) {
        if (str == null) {
            return null;
        }

        // The input is trimmed before the ampersands are replaced, so leading and trailing
        // whitespace is always dropped.
        str = str.trim();
        int start = 0;
        int end = str.indexOf("&amp;", start);
        StringBuffer buf = new StringBuffer();

        while (end != -1) {
            buf.append(str.substring(start, end)).append("&");
            start = end + 5;
            end = str.indexOf("&amp;", start);
        }
        buf.append(str.substring(start, str.length()));

        return buf.toString();
    }

    /**
     * Convert a String into an array of ascii characters.
     */
    public static byte[] getAsciiBytes(String str) {
        if (str == null) {
            return null;
        }

        int len = str.length();
        byte[] buf = new byte[len];

        for (int i = 0; i < len; i++) {
            // Each char is truncated to its low 8 bits, so characters above 0xFF are mangled.
            buf[i] = (byte) str.charAt(i);
        }

        return buf;
    }

    /**
     * Get a string that contains ascii characters only.
     * This is the reverse of getAsciiBytes().
     *
     * @param byteArray
     * @return string
     */
    public static String getString(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }

        int len = byteArray.length;
        char[] chr = new char[len];
        for (int i = 0; i < len; i++) {
            // Bytes are sign-extended, so 0x80 to 0xFF become chars 0xFF80 to 0xFFFF rather than
            // 0x80 to 0xFF. This is not an exact inverse of getAsciiBytes for those values.
            chr[i] = (char) byteArray[i];
        }

        return String.valueOf(chr);
    }

    /**
     * Converts a string to a integer.
     * Will return <code>null</code> if invalid number.
     */
    public static Integer parseInt(String s) {
        Integer i = null;
        try {
            // A null input throws NumberFormatException here, so null is returned.
            i = Integer.valueOf(s);
        } catch (NumberFormatException e) {
        }
        return i;
    }

    /**
     * Converts a string to a float.
     * Will return <code>null</code> if invalid number.
     */
    public static Float parseFloat(String s) {
        Float f = null;
        try {
            f = Float.valueOf(s);
        } catch (NumberFormatException e) {
        }
        return f;
    }

    /**
     * Takes a floating point number and converts it to a string.
     *
     * @param inFloat       Floating point number to convert to a string.
     * @param inMinDecimals Minimum number of places after the decimal point.
     * @param inMaxDecimals Maximum number of places after the decimal point.
     * @return String containing the formatted representation of the float.
     */
    public static String convertFloatToString(float inFloat, int inMinDecimals, int inMaxDecimals) {
        NumberFormat nf;
        int min;
        int max;

        nf = NumberFormat.getInstance();
        min = (inMinDecimals >= 0) ? inMinDecimals : 0;
        // A negative minimum falls back to 0 and a negative maximum to 8. The formatter uses the
        // default locale, so separators vary with it.
        max = (inMaxDecimals >= 0) ? inMaxDecimals : 8;
        nf.setMinimumFractionDigits(min);
        nf.setMaximumFractionDigits(max);

        return nf.format(inFloat);
    }

    /**
     * Right aligns a string with a given string length.
     *
     * @param inStr  string to right align.
     * @param length length of string.
     * @param chr    padding character.
     * @return aligned string.
     */
    public static String rightJustify(String inStr, int length, char chr) {
        if (inStr == null) {
            return null;
        }

        int len = inStr.length();
        // Strings already at or beyond the requested length are returned unchanged, never
        // truncated.
        if (len >= length) {
            return inStr;
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length - len; i++) {
            buf.append(chr);
        }
        buf.append(inStr);

        return buf.toString();
    }

    /**
     * Right aligns a string with a given string length.
     *
     * @param inStr  string to right align.
     * @param length length of string.
     * @return aligned string.
     */
    public static String rightJustify(String inStr, int length) {
        return rightJustify(inStr, length, ' ');
    }

    /**
     * Right aligns a integer with a given length into a String.
     *
     * @param value  integer to right align.
     * @param length length of string.
     * @return aligned string.
     */
    public static String rightJustify(int value, int length) {
        return rightJustify(String.valueOf(value), length);
    }

    /**
     * Right aligns a float with a given length into a String.
     *
     * @param value  float to right align.
     * @param length length of string.
     * @return aligned string.
     */
    public static String rightJustify(float value, int length) {
        return rightJustify(String.valueOf(value), length);
    }

    /**
     * Right aligns a long with a given length into a String.
     *
     * @param value  long to right align.
     * @param length length of string.
     * @return aligned string.
     */
    public static String rightJustify(long value, int length) {
        return rightJustify(String.valueOf(value), length);
    }

    /**
     * Right aligns a long with a given length into a String.
     *
     * @param value  long to right align.
     * @param length length of string.
     * @param chr    padding character.
     * @return aligned string.
     */
    public static String rightJustify(long value, int length, char chr) {
        return rightJustify(String.valueOf(value), length, chr);
    }

    /**
     * left aligns a string with a given string length.
     *
     * @param inStr  string to left align.
     * @param length length of string.
     * @return aligned string.
     */
    public static String leftJustify(String inStr, int length) {
        if (inStr == null) {
            return null;
        }

        int len = inStr.length();
        if (len >= length) {
            return inStr;
        }

        StringBuffer buf = new StringBuffer();
        buf.append(inStr);
        for (int i = 0; i < length - len; i++) {
            buf.append(" ");
        }

        return buf.toString();
    }

    /**
     * Left aligns a integer with a given length into a String.
     *
     * @param value  integer to left align.
     * @param length length of string.
     * @return aligned string.
     */
    public static String leftJustify(int value, int length) {
        return leftJustify(String.valueOf(value), length);
    }

    /**
     * Extracts tokens from a string based on a delimiter.
     * Similar to String.split(), but the delimiter is taken literally
     * rather than as a regular expression.
     *
     * @param inString originating string containing tokens.
     * @param delim    delimiter to extract tokens.
     * @return array of tokens.
     */
    public static String[] extractTokens(String inString, String delim) {
        if (inString == null) {
            return null;
        }
        if ((delim == null) || (delim.length() == 0)) {
            String[] token = {inString};
            return token;
        }

        int index = inString.indexOf(delim);
        if (index == -1) {
            String[] token = {inString};
            return token;
        }

        boolean useStringTokenizer = true;
        for (int i = 0; i < delim.length(); i++) {
            if (delim.charAt(i) != ' ') {
                useStringTokenizer = false;
                break;
            }
        }

        // When the delimiter is only spaces, let StringTokenizer
        // peel out the words.
        if (useStringTokenizer) {
            StringTokenizer st = new StringTokenizer(inString, delim);
            int nTokens = st.countTokens();
            String[] token;
            if (nTokens == 0) {
                token = new String[1];
                token[0] = inString;
            } else {
                token = new String[nTokens];
                for (int i = 0; i < nTokens; i++) {
                    token[i] = st.nextToken();
                }
            }
            return token;
        }

        // count the delimiter occurrences to size the token array
        int nDelim = 0;
        while (index != -1) {
            nDelim++;
            index = inString.indexOf(delim, index + delim.length());
        }
        // Adjacent delimiters produce empty tokens here. For example, "a,,b" split on "," gives
        // {"a","","b"}, and a trailing delimiter gives a trailing "".
        String[] token = new String[nDelim + 1];

        int i = 0;
        int start = 0;
        int end = inString.indexOf(delim);

        while (end != -1) {
            token[i] = inString.substring(start, end);
            start = end + delim.length();

            end = inString.indexOf(delim, start);
            if (end == -1) {
                token[i + 1] = inString.substring(start, inString.length());
            }

            i++;
        }

        return token;
    }

    /**
     * Extracts tokens from a string based on a single character delimiter.
     *
     * @param inString originating string containing tokens.
     * @param delim    character delimiter to extract tokens.
     * @return array of tokens.
     */
    public static String[] extractTokens(String inString, char delim) {
        return extractTokens(inString, String.valueOf(delim));
    }
    
    /**
     * Finds the non-empty strings that occur more than once in an array.
     *
     * @param str
     * @return the duplicated strings, or <code>null</code> if there are none.
     */
    public static String[] getDuplicates(String[] str) {
        if ((str == null) || (str.length == 0)) {
            return null;
        }

        // add returns false for a value already seen, which marks it as a duplicate. Null and
        // empty entries are skipped. The order of the result follows HashSet iteration and is not
        // defined.
        HashSet<String> setAccumulate = new HashSet<String>();
        HashSet<String> setDuplicate = new HashSet<String>();

        for (int i = 0; i < str.length; i++) {
            if ((str[i] != null) && (str[i].length() != 0)) {
                if (!setAccumulate.add(str[i])) {
                    setDuplicate.add(str[i]);
                }
            }
        }

        int len = setDuplicate.size();
        if (len == 0) {
            return null;
        }

        String[] duplicates = new String[len];
        Iterator iter = setDuplicate.iterator();

        int i = 0;
        while (iter.hasNext()) {
            duplicates[i++] = (String) iter.next();
        }

        return duplicates;
    }
}
