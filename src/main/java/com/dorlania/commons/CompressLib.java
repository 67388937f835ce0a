/*
 * Turns a string into zlib-deflated bytes and back, writing into a ByteArrayOutputStream sink when
 * compressing and, when inflating, appending output in small chunks through
 * ArrayLib.incrementByteArray before handing it to StringLib.getString. I/O errors print a message
 * rather than propagate.
 */
package com.dorlania.commons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressLib {

    /**
     * Uses level 1, the fastest Deflater setting.
     */
    public static byte[] getCompressedAsciiBytes(String str) {
	return getCompressedAsciiBytes(str, 1);
    }

    public static byte[] getCompressedAsciiBytes(String str, int compressionLevel) {
	if (str == null || str.length() == 0) {
	    return null;
	}

	ByteArrayOutputStream byteStream = null;
	DeflaterOutputStream stream = null;
	Deflater deflater = new Deflater(compressionLevel);

	try {
	    byteStream = new ByteArrayOutputStream(str.length());
	    stream = new DeflaterOutputStream(byteStream, deflater);
	    stream.write(StringLib.getAsciiBytes(str));
        } catch (IOException e) {
	    System.out.println("Error");
        } finally {
	    try {
	        if (stream != null) {
	            stream.close();
	        }
		} catch (IOException e) {
        }
	    // Closing the stream does not end a Deflater it was handed
	    deflater.end();
	}

	if (byteStream == null){
            return null;
	}
        // Read only after the finally block has closed the stream, since closing is what writes
        // the final compressed data and trailer into byteStream.
        return byteStream.toByteArray();
    }


    public static String getUncompressedString(byte[] compressedByteArray) {
	ByteArrayInputStream byteStream = null;
	InflaterInputStream stream = null;

	byte[] buf = new byte[256];
	byte[] uncompressedBytes = null;
	int bytesRead = 0;

	try {
	    byteStream = new ByteArrayInputStream(compressedByteArray);
	    stream = new InflaterInputStream(byteStream);

	    // Each chunk of up to 256 bytes is copied onto a fresh, larger array, so buf can be
	    // reused; an empty result leaves uncompressedBytes null.
	    while ((bytesRead = stream.read(buf)) != -1) {
		uncompressedBytes = ArrayLib.incrementByteArray(uncompressedBytes, buf, bytesRead);
	    }
        } catch (IOException e) {
	    System.out.println("Error");
        } finally {
	    try {
	        if (stream != null) {
	            stream.close();
	        }
		} catch (IOException e) {
        }
	}

	return StringLib.getString(uncompressedBytes);
    }

}
