/*
 * Reads and writes text files and reads whole files or URL contents as bytes, logging I/O failures
 * through log4j instead of throwing them. Readers return null on failure, and readStream gathers a
 * stream's bytes for both byte readers, leaving each caller to close its own stream.
 */
package com.dorlania.commons;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.apache.log4j.Logger;

public class FileLib {

    private static final Logger logger = Logger.getLogger(FileLib.class.getName());
    private static final String cr = System.getProperty("line.separator");

    public static boolean exists(String filename) {
	File f = new File(filename);
	return f.exists();
    }

    public static void writeFile(String filename, String str) {
	writeFile(filename, str, false);
    }

    /**
     * Overwrites unless doAppend is set; when appending to a file that already existed, a line
     * separator is written first so the text starts on a new line.
     */
    public static void writeFile(String filename, String str, boolean doAppend) {
	File f = new File(filename);
	// Checked before FileWriter is constructed, since constructing it creates a missing file.
	boolean exists = f.exists();

	FileWriter fn = null;
	try {
	    fn = new FileWriter(f, doAppend);
	    if (doAppend) {
		fn.write(exists ? cr + str : str);
	    }
	    else {
		fn.write(str);
	    }
	}
	catch (IOException e) {
	    // Failures are only logged, with the filename and full content, so callers cannot tell a
	    // write failed.
	    logger.error("FileLib.writeFile(\"" + filename + "\",\"" + str + "\"): UNABLE TO WRITE FILE "
		    + filename);
	}
	finally {
	    try {
		if (fn != null) {
		    fn.close();
		}
	    }
	    catch (IOException e) {
		logger.error("FileLib.writeFile(\"" + filename + "\",\"" + str + "\"): UNABLE TO CLOSE FILE "
			+ filename);
	    }
	}

    }

    /**
     * Returns each line without its terminator, an empty array for an empty file, or null if the
     * file cannot be opened or read.
     */
    public static String[] readFile(String filename) {
	BufferedReader reader = null;
	Vector<String> v = new Vector<String>();
	String ln = null;

	try {
	    reader = new BufferedReader(new FileReader(filename));

	    while ((ln = reader.readLine()) != null) {
		v.addElement(ln);
	    }
	}
	catch (IOException e) {
	    logger.info("FileLib.readFile(\"" + filename + "\"): UNABLE TO READ FILE " + filename);
	    return null;
	}
	finally {
	    try {
		if (reader != null) {
		    reader.close();
		}
	    }
	    catch (IOException e) {
		logger.info("FileLib.readFile(\"" + filename + "\"): UNABLE TO CLOSE FILE " + filename);
	    }
	}

	int len = v.size();
	String[] str = new String[len];
	for (int i = 0; i < len; i++) {
	    str[i] = v.elementAt(i);
	}
	return str;
    }

    public static String readFile(String filename, String linebreak) {
	BufferedReader reader = null;

	if (linebreak == null) {
	    linebreak = System.getProperty("line.separator");
	}

	StringBuffer buf = new StringBuffer();
	String ln = null;

	try {
	    reader = new BufferedReader(new FileReader(filename));

	    while ((ln = reader.readLine()) != null) {
		buf.append(ln + linebreak);
	    }
	    if (buf.length() > 0) {
		// Removes the separator appended after the last line, e.g. lines "a" and "b" with "\n"
		// give "a\nb".
		buf.delete(buf.length() - linebreak.length(), buf.length());
	    }
	}
	catch (IOException e) {
	    logger.error("FileLib.readFile(\"" + filename + "\",\"" + linebreak + "\"): UNABLE TO READ FILE "
		    + filename);
	    return null;
	}
	finally {
	    try {
		if (reader != null) {
		    reader.close();
		}
	    }
	    catch (IOException e) {
		logger.error("FileLib.readFile(\"" + filename + "\",\"" + linebreak + "\"): UNABLE TO CLOSE FILE "
			+ filename);
	    }
	}

	return buf.toString();
    }

    public static byte[] readFileBytes(String filename) {
	byte[] byteReturn = null;
	FileInputStream inStream = null;
	
	try {
	    inStream = new FileInputStream(filename);
	    // A missing or unreadable file leaves byteReturn null, while an empty file yields a
	    // zero-length array.
	    byteReturn = readStream(inStream);
	}
	catch (IOException e) {
	    logger.error("FileLib.readFileBytes(\"" + filename + "\"): UNABLE TO READ FILE "
		    + filename);
	}
	finally {
	    try {
		if (inStream != null) {
		    inStream.close();
		}
	    }
	    catch (IOException e) {
		logger.error("FileLib.readFileBytes(\"" + filename + "\"): UNABLE TO CLOSE FILE "
			+ filename);
	    }
	}

	return byteReturn;
    }

    public static byte[] readUrlBytes(String address) {
	byte[] byteReturn = null;
	URL theURL = null;
	InputStream inStream = null;

	try {
	    // MalformedURLException is an IOException, so a bad address lands in the catch below.
	    theURL = new URL(address);
	    inStream = theURL.openStream();
	    byteReturn = readStream(inStream);
	}
	catch (IOException e) {
	    // a malformed address leaves theURL unset
	    String query = (theURL != null) ? theURL.getQuery() : address;
	    logger.error("FileLib.readURLBytes(\"" + query + "\"): UNABLE TO READ URL "
			+ query);
	}
	finally {
	    try {
		if (inStream != null) {
		    inStream.close();
		}
	    }
	    catch (IOException e) {
		logger.error("FileLib.readURLBytes(\"" + theURL.getQuery() + "\"): UNABLE TO CLOSE URL "
			    + theURL.getQuery());
	    }
	}

	return byteReturn;
    }


    /**
     * Accumulates into a buffer grown 64 KiB at a time; one step always suffices because a single
     * read returns at most byteBuf.length bytes. E.g. 60000 bytes held plus a 10000-byte read
     * exceeds 65536, so the buffer grows to 131072.
     */
    private static byte[] readStream(InputStream inStream) throws IOException {
	int sizeInc = 65536;
	byte[] byteBuf = new byte[sizeInc];
	byte[] byteAccum = new byte[sizeInc];
	byte[] byteReturn = null;
	int bytesRead = 0;
	int accumSize = 0;

	while ((bytesRead = inStream.read(byteBuf)) != -1) {
	    if (accumSize + bytesRead > byteAccum.length) {
		byte[] byteResize = new byte[byteAccum.length + sizeInc];
		System.arraycopy(byteAccum, 0, byteResize, 0, byteAccum.length);
		byteAccum = byteResize;
	    }
	    System.arraycopy(byteBuf, 0, byteAccum, accumSize, bytesRead);
	    accumSize += bytesRead;
        }

	// Trims to the exact byte count; the stream is left open for the caller to close.
	byteReturn = new byte[accumSize];
	if (accumSize > 0) {
	    System.arraycopy(byteAccum, 0, byteReturn, 0, accumSize);
	}

	return byteReturn;
    }


}
