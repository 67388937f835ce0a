package com.dorlania.commons;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Work with XML Documents.  
 *
 * This class contains helper functions to work with XML in various ways.  
 * 
 */
public class XmlLib {

	private XmlLib() {}
	
	/**
	 * Pull the attribute value of a JDOM Element.  
	 * 
	 * Get the value of a provided attribute in a 
	 * JDOM Element.  The attribute name is case insensitive.
	 *
	 * @param element 
	 * An Element object from a JDOM object. 
	 *
	 * @param attributeName 
	 * A String holding the name of the attribute that needs to 
	 * have its value returned.
	 *
	 * @return
	 * A String containing the attribute value.  If the attribute name is 
	 * not found, an empty String is returned.  The String is also passed
	 * through StringLib.escapeXml.  
	 */
	public static String getAttribute(Element element, String attributeName) {
		Iterator iter = element.getAttributes().iterator();
		String value = "";
		while ( iter.hasNext() ) {
			Attribute attribute = (Attribute)iter.next();
			if ( attribute.getName().equalsIgnoreCase(attributeName) ) {
				value = attribute.getValue();
				break;
			}
		}
		return StringLib.escapeXml(value);
	}

	public static String getAttribute(String xmlFile, String tagName, String attributeName) {
		Element child;

		Document doc = getXmlDocument(xmlFile);
		Element root = getRoot(doc);
		// getChildren returns null for a null root or a root with no children: no tag matches then.
		Element[] child1 = getChildren(root);
		if (child1 == null) return null;

		String attributeValue = null;
		for (int i = 0; i < child1.length; i++) {
			child = child1[i];
			if (child.getName().equals(tagName)) {
				attributeValue = child.getAttributeValue(attributeName);
				break;
			}
		}
		// Second pass is reached when the tag has no such attribute, or no tag matched; it then
		// reads the text of a child element of that name instead. Result is null-safe only as far
		// as StringLib.escapeXml accepts null.
		if (attributeValue == null) { //see if it is a sub-tag
			for (int i = 0; i < child1.length; i++) {
				child = child1[i];
				if (child.getName().equals(tagName)) {
					attributeValue = child.getChildText(attributeName);
					break;
				}
			}
		}
		return StringLib.escapeXml(attributeValue);
	}

	/**
	create JDOM Document hierarchy from XML file

	@param xmlFile	source of information:
		Could be URL to read real-time data, an XML String starting with "<",
		or a physical filename.

	@return	Root of constructed JDOM Document hierarchy, or null on error
	*/
	public static Document getXmlDocument(String xmlFile)
	{
		boolean	isUrl = xmlFile.startsWith("http://") || xmlFile.startsWith("https://"),
			isString = xmlFile.startsWith("<");

		SAXBuilder	builder = null;
		Document	doc = null;
		BufferedReader	reader = null;

		try {
			if (isUrl) {
				URL site = new URL(xmlFile);
				URLConnection uc = site.openConnection();
	
				// The reader uses the platform default charset, not one declared in the XML or by
				// the server.
				reader = new BufferedReader(new InputStreamReader(uc.getInputStream())); 
			}
			else if (isString) {
				reader = new BufferedReader(new StringReader(xmlFile));
			}
			else {
				FileInputStream fis = new FileInputStream(xmlFile);
				reader = new BufferedReader(new InputStreamReader(fis));
			}
	
			builder = new SAXBuilder();
			// External general and parameter entities are switched off before parsing, so entity
			// references in the input are not resolved against outside files or URLs.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(reader);
		}
		catch (MalformedURLException mfue) {
			mfue.printStackTrace();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		catch (JDOMException jdome) {
			jdome.printStackTrace();
		}
		finally {
			try {
				if (reader != null) {
					reader.close();
				}
			}
			catch (IOException ioe2) {}
		}

		// Null on any read or parse failure; the exception is only printed, so callers must check
		// for null.
		return doc;
	}

	/**
	create JDOM Document hierarchy from XML input

	@param iStream	source of information:
		InputStream to read the XML from.

	@return	Root of constructed JDOM Document hierarchy, or null on error
	*/
	public static Document getXmlDocument(InputStream iStream)
	{

		SAXBuilder	builder = null;
		Document	doc = null;
		BufferedReader	reader = null;

		try {
	
			reader = new BufferedReader(new InputStreamReader(iStream));
	
			builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(reader);
		}
		catch (MalformedURLException mfue) {
			mfue.printStackTrace();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		catch (JDOMException jdome) {
			jdome.printStackTrace();
		}
		finally {
			try {
				if (reader != null) {
					reader.close();
				}
			}
			catch (IOException ioe2) {}
		}

		return doc;
	}

	/**
	Extract XML root from JDOM Document

	@param doc	JDOM Document
	@return	root Element in XML hierarchy
	*/
	public static Element getRoot(Document doc)
	{
		if (doc == null) return null;

		return doc.getRootElement();
	}

	/**
	Extract all children of an XML tag.

	@param element	JDOM Element
	@return array of children
	*/
	public static Element[] getChildren(Element element)
	{
		if ( element == null )
			return null;
		List	list = element.getChildren();
		int	len = list.size();

		// Returns null rather than an empty array when there are no children, so callers must
		// null-check before reading length.
		if (len == 0) return null;

		Element[] children = new Element[len];

		for (int i = 0; i < len; i++) {
			children[i] = (Element)list.get(i);
		}
		return children;
	}
	
	/**
	Compress a String.
	
	@param in
	Input String to be compressed.
	
	@return 
	String in compressed format, as hex digits
	*/
	
	public static String compress(String in) {
		StringBuffer buf = new StringBuffer();
		// UTF-8 here and in uncompress(String), so any text round-trips unchanged.
		byte[] b = compress (in.getBytes(StandardCharsets.UTF_8));
		for (int i=0; i<b.length; i++) buf.append(byteToHex(b[i]));
		return buf.toString();
	} /* end compress */

	/**
	Compress bytes.
	
	@param in
	Input bytes to be compressed.
	
	@return
	Output compressed bytes.
	*/
	public static byte[] compress (byte[] in) {
		Deflater compressor = new Deflater();
		compressor.setLevel(Deflater.BEST_COMPRESSION);
	
		compressor.setInput(in); 
		compressor.finish();
		// Output buffer starts at the input size as a guess; it grows if compressed data is
		// larger, as with very short input.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(in.length);
		byte[] buf = new byte[1024];
		// finish() was called before this loop, so deflate keeps producing output until finished()
		// turns true; a 1024-byte chunk just bounds each write.
		while (!compressor.finished()) {
			int count = compressor.deflate(buf);
			bos.write(buf, 0, count); 
		}
		compressor.end();
		try {
			bos.close();
		}
		catch(IOException e) {}

		return bos.toByteArray();
	}

	/**
	Uncompress bytes.  
	* @param in
	Input bytes to be uncompressed.
	* @return
	Output uncompressed bytes.
	*/

	public static byte[] uncompress (byte[] in) {
		Inflater decompressor = new Inflater();
		decompressor.setInput(in);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(in.length);
		byte[] buf = new byte[1024];

		while (!decompressor.finished()) {
			try {
				int count = decompressor.inflate(buf);
				// A zero count with finished() false means the inflater needs more input or a
				// dictionary; breaking here avoids an endless loop and returns whatever was
				// produced.
				if(count == 0) break;
				bos.write(buf, 0, count);
			}
			catch (DataFormatException e) {
				e.printStackTrace();
				break;
			}
		}
		decompressor.end();
		try {
			bos.close();
		}

		catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	
	/**
	Uncompress to String.
	
	@param in
	Input String.
	
	@return
	Output uncompressed String.
	*/

	public static String uncompress(String in) {
		String scrape;
		StringBuffer buf = new StringBuffer();
		// Expects an even number of hex digits as made by compress(String); an odd length throws
		// in substring and the catch yields an empty string.
		byte[] b = new byte[in.length()/2];
		scrape = null;
		int index = 0;
		try {
			for (int i=0; i<in.length(); i+=2) {
				scrape = in.substring(i,i+2);
				b[index] = hexToByte(scrape);
				index++;
			}
			byte[] bBig = uncompress(b);
			buf.append(new String(bBig, StandardCharsets.UTF_8));
		}
	
		catch (Exception ex){
			ex.printStackTrace();
		}
		return buf.toString();
	}

	public static byte hexToByte(String s) {
		int i = Integer.parseInt(s,16);
		// Maps 128..255 to the signed byte range, e.g. "FF" gives 255, then -1.
		if (i > 127) i = i-256;
			return (byte)i;
	}
	
	public static String byteToHex(byte b) {
		// Masking with 0xff undoes sign extension, e.g. byte -1 becomes 255, "FF"; single digits
		// get a leading zero so every byte is two characters.
		int i = b & 0xff;
		String hex = Integer.toHexString(i);
		if ( hex.length() == 1 ) hex = "0" + hex;
			return hex.toUpperCase();
	}

}
