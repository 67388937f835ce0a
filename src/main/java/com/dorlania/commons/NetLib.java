/*
 * Fetches a URL over a raw socket with a hand-built HTTP/1.0 GET and returns what follows the
 * response header. Both methods take the same steps: parse the URL, default the port to 80,
 * rebuild the path with its query, open the socket through TimedSocket with one timeout used for
 * the connect and for each read, send the request line, then split off the header at the first
 * blank line (CR LF CR LF). readSocketBytes buffers the whole reply as bytes and cuts it.
 * getResponse reads the header byte by byte, then reads the body by Content-Length or to end of
 * stream and returns it as a String. Both close the socket in a finally block and return null on a
 * bad URL or failed I/O.
 */
package com.dorlania.commons;

import com.dorlania.commons.net.TimedSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import org.apache.log4j.Logger;

public class NetLib {
	private static final Logger logger = Logger.getLogger(NetLib.class.getName());
	
	/**
	 * Returns the body bytes after the header, or null when the URL is malformed, the connection
	 * or a read fails or times out, or no CR LF CR LF is ever seen.
	 */
	public static byte[] readSocketBytes(String address, int timeout) {
		URL u = null;
		try {
			u = new URL(address);
		} catch (MalformedURLException e) {
			return null;
		}

		int port = u.getPort();
		if (port < 0) {
			port = 80;
		}
		final String host = u.getHost();
		final String query = u.getQuery();
		String path = ((query != null) && (query.length() > 0)) ?
				u.getPath() + "?" + query : u.getPath();
		// A site root such as http://host has an empty path; the request target is then "/"
		if (!path.startsWith("/")) path = "/" + path;
		String request =
			"GET " + path + " HTTP/1.0\r\n";


		Socket socketConnection = null;
		final int sizeSml = 65536;
		// The reply accumulates in bytesLrg, which starts at 256 KiB; each chunk read into
		// bytesSml is appended at offset bufSize.
		final int sizeLrg = 1024 * 256;
		byte[] bytesSml = new byte[sizeSml];
		byte[] bytesLrg = new byte[sizeLrg];
		int bytesRead = 0;
		int bufSize = 0;
		byte[] bytesReturn = null;
		try {
			socketConnection = TimedSocket.getSocket(host, port, timeout);
			socketConnection.setSoTimeout(timeout);
			PrintWriter toServer = new PrintWriter(new BufferedOutputStream(socketConnection.getOutputStream()),  true);

			toServer.println(request);
			InputStream fromServer = new BufferedInputStream(socketConnection.getInputStream());
			while ((bytesRead = fromServer.read(bytesSml)) != -1) {
				// Growing by one sizeSml step is enough because a single read returns at most
				// sizeSml bytes: with bufSize 262000 and bytesRead 5000, 267000 exceeds 262144, so
				// the buffer becomes 327680 bytes.
				if (bufSize + bytesRead > bytesLrg.length) {
					byte[] bytesNew = new byte[bytesLrg.length + sizeSml];
					System.arraycopy(bytesLrg, 0, bytesNew, 0, bytesLrg.length);
					bytesLrg = bytesNew;
				}
				System.arraycopy(bytesSml, 0, bytesLrg, bufSize, bytesRead);
				bufSize += bytesRead;
			}

			// find where the header ends
			boolean foundDelimiter = false;
			int indexDelimiter = 0;
			// The bound bufSize - 4 keeps i + 3 inside the filled part; indexDelimiter then points
			// at the first body byte.
			for (int i = 0; i <= bufSize - 4; i++) {
				if (bytesLrg[i] == '\r' && bytesLrg[i + 1] == '\n' && bytesLrg[i + 2] == '\r' && bytesLrg[i + 3] == '\n') {
					indexDelimiter = i + 4;
					foundDelimiter = true;
					break;
				}
			}
			if (foundDelimiter) {
				bytesReturn = new byte[bufSize - indexDelimiter];
				System.arraycopy(bytesLrg, indexDelimiter, bytesReturn, 0, bufSize - indexDelimiter);
			}
		} catch (IOException e) {
			// A failure discards any partial data rather than returning a truncated body.
			bytesReturn = null;
			bufSize = 0;
		} finally {
			try {
				if (socketConnection != null) {
					socketConnection.close();
				}
			} catch (IOException e) {
			}
		}
		return bytesReturn;
	}

	/**
	 * Returns the body as a String with one char per byte (values 0 to 255), minus one trailing CR
	 * LF, or null on a bad URL, a failed connect, or any exception while reading.
	 */
	public static String getResponse(String url, int timeout) {
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}

		// getPort gives -1 when the URL names no port; any value not above zero falls back to 80.
		int port = u.getPort() > 0 ? u.getPort() : 80;
		final String host = u.getHost();
		final String query = u.getQuery();
		String path = ((query != null) && (query.length() > 0)) ?
				u.getPath() + "?" + query : u.getPath();
		// A site root such as http://host has an empty path; the request target is then "/"
		if (!path.startsWith("/")) path = "/" + path;
		String request =
			"GET " + path + " HTTP/1.0\r\n";

		Socket socketConnection = null;
		try {
			socketConnection = TimedSocket.getSocket(host, port, timeout);
			socketConnection.setSoTimeout(timeout);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage()+" [Cannot connect to "+host+","+port+","+timeout+"]");
		}

		String response = null;
		try {
			// A failed connect was only logged above, so the null socket is caught here and
			// nothing is sent.
			if ((request == null) || (socketConnection == null)) {
				return null;
			}

			PrintWriter toServer = new PrintWriter(new BufferedOutputStream(socketConnection.getOutputStream()),  true);
			toServer.println(request);
			InputStream fromServer = new BufferedInputStream(socketConnection.getInputStream());
			int unsignedByte;
			char chr;
			StringBuffer buf = new StringBuffer();
			char[] fourChar = new char[4];

			// The HTTP header is read until end-of-header is detected
			while ((unsignedByte = fromServer.read()) != -1) {
				chr = (char) unsignedByte;
				// fourChar holds the last four chars read, so the loop stops right after the blank
				// line and buf holds the header including it.
				fourChar[0] = fourChar[1];
				fourChar[1] = fourChar[2];
				fourChar[2] = fourChar[3];
				fourChar[3] = chr;
				boolean isCRLFCRLF = (fourChar[0] == '\r' && fourChar[1] == '\n' && fourChar[2] == '\r' && fourChar[3] == '\n');
				buf.append(chr);
				if (isCRLFCRLF) {
					break;
				}
			}
			String header = buf.toString();

			// if there is a content-length element, then use the length to
                        // get the body
            String contentLengthStr = "Content-Length: ";
            if (header.indexOf(contentLengthStr) != -1) {
                    // The match is case-sensitive and needs exactly one space; the value runs to
                    // the next CR, and a non-numeric value throws, which is caught below and
                    // leaves response null.
                    int iStart = header.indexOf(contentLengthStr) + contentLengthStr.length();
                    int iEnd = header.indexOf('\r', iStart);
                    int contentLength = Integer.parseInt(header.substring(iStart, iEnd));
                    buf = new StringBuffer();
                    // Reads at most contentLength bytes; a stream that ends early yields a shorter
                    // body instead of an error.
                    for (int i = 0; i < contentLength; i++) {
                            unsignedByte = fromServer.read();
                            if (unsignedByte == -1) {
                                break;
                            }
                            chr = (char) unsignedByte;
                            buf.append(chr);
                    }
                    response = buf.toString();
			}
            else {
                    // Read the reply past the header until end-of-stream
                    buf = new StringBuffer();
                    int loopCounter = 0;
                    while ((unsignedByte = fromServer.read()) != -1) {
                            chr = (char)unsignedByte;
                            buf.append(chr);
                            loopCounter++;
                            // The check runs after the append, so this path keeps at most 100001
                            // chars before logging and returning what it has.
                            if (loopCounter > 100000) {
                                logger.error("ERROR: Infinite loop reading data from "+host+":"+port+" "+request);
                            	break;
                            }
                    }
                    response = buf.toString();
			}

           	// Only one trailing CR LF is dropped, and only when the body is longer than two chars;
           	// a body of exactly CR LF is kept as is.
           	if ((response.length() > 2) && (response.charAt(response.length() - 2) == '\r') && (response.charAt(response.length() - 1) == '\n')) {
           		response = response.substring(0, response.length() - 2);
           	}
		} catch (Exception e) {
			logger.error(e.getMessage()+" [Timeout from "+url+","+timeout+"]");
		} finally {
			try {
				if (socketConnection != null) {
					socketConnection.close();
				}
			} catch (IOException e) {
				logger.error(LogLib.getStackTrace(e));
			}
			socketConnection = null;
		}

		return response;
	}
}
