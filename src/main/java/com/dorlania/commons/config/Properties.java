package com.dorlania.commons.config;

import com.dorlania.commons.ArrayLib;
import com.dorlania.commons.FileLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;

import org.apache.log4j.Logger;

/**
* The Properties class holds the configuration for servlets while they initialize. Properties
* are loaded, in this order, from:<br>
* <br>
* 1.) The web.xml file using the init parameters<br>
* 2.) The WAR properties file, WEB-INF/classes/"servletName".properties<br>
* 3.) The local properties file, "localPropsDir"/"servletName".props<br>
* 4.) The machine properties file, "localPropsDir"/"servletName"-"hostName".props<br>
* <br>
* Values loaded later replace values of the same name loaded earlier. Properties files that
* do not exist are logged and skipped.<br>
* <br>
* <b>NOTE:</b> This class is not thread safe. It is recommended that only the init() method uses this class.
* Once Properties object is used in init() simple copy, single argument properties to a local variable in
* the servlet class and use that threadsafe value during request processing.<br>
* <br>
* <b>NOTE:</b> getProperty() does not return properties defined in the web.xml file if they also
* exist in a properties file.<br>
*/
public class Properties
{
	private static final Logger logger = Logger.getLogger(Properties.class.getName());
	
	/**
	 * Every key is lowercased and every value is a String[], even a single value, so lookups must
	 * lowercase and cast to String[].
	 */
	private Hashtable<String,Object> hashMain;
	/**
	 * Maps a table name to the ordered list of column keys "name_column" from its definition row
	 * ending in "_".
	 */
	private Hashtable<String,Object> hashTabularKeys;
    private String servletName;

    private static final char fileComment = '#';
    private String localPropsDir = "uninitialized";

    /**
     * The default location of local property files can be changed
     * with the localPropsDir system property.
     * <br>
     * If the system property is not set, the default is /sc/props.
     */
    private void setPropsDir() {
        localPropsDir = System.getProperty("localPropsDir");
        if ( localPropsDir == null )
            localPropsDir = "/sc/props";
    }
	
	/**
	* Constructor that takes a ServletConfig object. Same as Properties(config, true).
	* @param config
	* <dt><b>Precondition:</b><dd> ServletConfig cannot be null.
	* <dt><b>Postcondition:</b><dd> Properties will be loaded from the web.xml file, then from the
	*        properties files that exist.
	* @exception FileNotFoundException If an existing properties file cannot be read.
	*/
	public Properties(ServletConfig config) throws FileNotFoundException {
		// The two-argument constructor already sets localPropsDir, so this second call changes
		// nothing.
		this(config, true);
        setPropsDir();
	}

	/**
	* Constructor that takes a ServletConfig object.
	* @param config
	* The ServletConfig object that controls the construction of the values from the web.xml file and holds the servlet's name (used for
	* properties file name construction).
	* @param requiresCommonProperties
	* Not used.
	* <dt><b>Precondition:</b><dd> ServletConfig cannot be null.
	* <dt><b>Postcondition:</b><dd> First, properties will be loaded from the web.xml file. Then properties will be loaded from
	*        the WAR, local and machine properties files, where each file exists.
	* @exception FileNotFoundException If an existing properties file cannot be read.
	*/
	public Properties(ServletConfig config, boolean requiresCommonProperties) throws FileNotFoundException {

	    hashMain = new Hashtable<String,Object>();
	    hashTabularKeys = new Hashtable<String,Object>();

		servletName = config.getServletName();

        setPropsDir();

	    // load values from the web.xml file first
		loadHashFromWebXml(config);

	    // next load the hash with the values from the properties file
	    String realPath = config.getServletContext().getRealPath("/WEB-INF/classes/");
	    // getRealPath returns null when the WAR is not unpacked; there is no WAR file to read then.
	    if ( realPath != null && !realPath.endsWith("/") ) {
	        realPath += "/";
	    }
	    
	    String warPropsFile = realPath + config.getServletName() + ".properties";
	    if ( realPath == null || !new File(warPropsFile).exists() ) {
	    	logger.info("Unable to find War Properties file: " + warPropsFile );
	    }
	    else {
	    	logger.info("Loading War Properties file: " + warPropsFile );
		    loadHashFromPropsFile(warPropsFile);
	    }

	    String localPropsFile = localPropsDir + "/" + config.getServletName() + ".props";
	    if ( !new File(localPropsFile).exists() ) {
	    	logger.info("Unable to find local Properties file: " + localPropsFile );
	    }
	    else {
	    	logger.info("Loading local Properties file: " + localPropsFile );
		    loadHashFromPropsFile(localPropsFile);
	    }

	    // If the host name cannot be resolved, "localhost" names the machine file instead.
	    String machineName = "localhost";
	    try {
	    	machineName = InetAddress.getLocalHost().getHostName();
	    }
	    catch ( Exception e ) {}
	    
	    // Loaded last, so machine values replace local values, which replace WAR and web.xml
	    // values of the same name.
	    String machinePropsFile = localPropsDir + "/" + config.getServletName() + "-" + machineName + ".props";
	    if ( !new File(machinePropsFile).exists() ) {
	    	logger.info("Unable to find machine Properties file: " + machinePropsFile );
	    }
	    else {
	    	logger.info("Loading machine Properties file: " + machinePropsFile );
		    loadHashFromPropsFile(machinePropsFile);
	    }

	}

	/**
	* Constructor that allows properties to be loaded from a custom properties file.
	* @param file
	* The name of the properties file to load properties from.
	* @exception FileNotFoundException If the properties file cannot be read.
	*/
	@Deprecated
	public Properties(String file) throws FileNotFoundException {
	    hashMain = new Hashtable<String,Object>();
	    hashTabularKeys = new Hashtable<String,Object>();

        // This constructor reads only the given file; no web.xml, WAR or machine files are loaded
        // and servletName stays null.
        localPropsDir = System.getProperty("localPropsDir");
        if ( localPropsDir == null )
            localPropsDir = "/sc/props";

	    loadHashFromPropsFile(file);
	}
	
	/**
	* Display name=value pairs of the properties.
	*
	* @return
	* String containing the properties in easily readable format
	*/
	@Override
	public String toString() {
		String s = "";
		Enumeration e = hashMain.keys();
		while ( e.hasMoreElements() ) {

			// get the next key
			String key = (String)e.nextElement();

			// get the values
			String[] a = (String[])hashMain.get(key);
			s += key + " ";
			if ( a.length == 1 )
				s += a[0];
			else
				s += arrayToString(a);
			if ( e.hasMoreElements() )
				s += "\n";
		}
		return s;
	}

	/**
	* Write name=value pairs of the properties to the given logger, one line each, at error level.
	*
	* @param logger
	* Logger to write the properties to
	*/
	public void toLog(Logger logger) {
		Enumeration e = hashMain.keys();
		while ( e.hasMoreElements() ) {

			// get the next key
			String key = (String)e.nextElement();

			// get the values
			String[] a = (String[])hashMain.get(key);
			String s = key + " ";
			if ( a.length == 1 )
				s += a[0];
			else
				s += arrayToString(a);
			logger.error(s);
		}
	}

	/**
	* Get an array of Strings that holds the value of a propery.
	*
	* @param keyword
	* String containing the value to get
	*
	* @return
	* String[] containing property values sorted in their original order. Null if the property
	*        is not found. <br>
	* <b>NOTE:</b> The property was not found if a null value is returned.
	*/
	public String[] getPropertyArray(String keyword) {
		return (String[])hashMain.get(keyword.toLowerCase());
	}

	/**
	* Get a String that holds the value of a propery. If more then one value is associated with the
	* property, all the values will be concatenated in this order and separated by " "
	*
	* @param keyword
	* String containing the value to get
	*
	* @return
	* String containing property values. If more then one value is associated with
	*        the property, all the values will be concatenated in this order and separated
	*        by " ".<br>
	* <b>NOTE:</b> The property was not found if null is returned.
	*/
	public String getProperty(String keyword) {

		if ( keyword == null )
		    return null;

		// get the array of values
		String[] str = (String[])hashMain.get(keyword.toLowerCase());

		// if no value, return a warning
		if ( str == null || str.length == 0 ) {
	    	logger.warn("Unable to find property: " + keyword);
			return null;
		}

		// if we only have one element, return it
	    if ( str.length == 1 )
			return str[0];
		else
			return arrayToString(str);

	}

	/**
	* Get a String[] that holds the unique keys for this Properties object.
	*
	* @return
	* String[] containing the unique keys for the Properties object.
	*/
	public String[] getKeys() {
		// Returns null, not an empty array, when no properties were loaded.
		String[] str = null;
		Enumeration e = hashMain.keys();
		while ( e.hasMoreElements() ) {
			str = ArrayLib.incrementStringArray(str, (String)e.nextElement() );
		}
		
		return str;
	}

	/**
	* Load the hash table from the ServletConfig object.
	* @param config
	* The ServletConfig object used when constructing this Properties object.
	*/
	private void loadHashFromWebXml(ServletConfig config) {

		if ( config == null )
			return;
		String keyword, value;
		keyword = value = "";

		// loop through the config values
		Enumeration e = config.getInitParameterNames();
		while ( e.hasMoreElements() ) {
			keyword = e.nextElement().toString();
			value = config.getInitParameter(keyword);
			if ( value == null ) value = "";

			// put the values in the hash table
			addToHash(hashMain, keyword, value);
		}
	}

	/**
	* Read a properties file and load the hashtable from its values. Values already
	* held under the same name are replaced; values with a tabular key are appended.
	*
	* @param file
	* String holding the filename.<br>
	* <dt><b>Postconditions</b></dt><dd>
	* •) Upon completion all properties file name/value pairs will be held in an
	*    internal hash table. Values with a tabular key will be stored in an internal
	*    table.
	* </dd>
	*/
	private void loadHashFromPropsFile(String file) throws FileNotFoundException {

		String keyword;

		// read the properties file
		String[] lines = FileLib.readFile(file);
		if ( lines == null ) {
	    	logger.warn("Properties file not found - " + file);
			throw new FileNotFoundException("Properties file not found - " + file);
		}

		// make sure to get the table definiton rows
		loadTableDefinitionRows(lines);

		keyword = null;
		// use a token stream that allows quoted values with spaces
		for ( int i=0; i<lines.length; i++ ) {

			// we'll tokenize on each line - token not 0 is value, token 0 is keyword
			String[] sa = getTokens(lines[i]);

			// count the number of tokens on this line
			int nTokens = sa.length;

			// make sure to skip empty lines
			if ( sa.length == 0 ) continue;

			keyword = sa[0].toLowerCase();

			// first make the keywords are not comments, lines starting with
			// a comment character or empty lines - these are skipped
			if ( nTokens == 0 ||
				 keyword.charAt(0) == fileComment	||
				 keyword.endsWith("_") )
					continue;

			// A keyword that names a table is a data row: each value is appended to its column
			// key, e.g. definition "rate_ low high" with row "rate 1 5" adds "1" to rate_low and
			// "5" to rate_high.
			String[] str = (String[])hashTabularKeys.get(keyword);
			if ( str != null ) {
				// The row must have exactly one value per defined column, otherwise the whole row
				// is skipped with a warning.
				if ( str.length != nTokens-1 ) {
			    	logger.warn(keyword + " does not contain the correct number of values on line " +
			    		(i+1) + " of properties file (ignoring).");
					continue;
				}
				for ( int j=0; j<str.length; j++ ) {
					keyword = str[j];
					addTableElementToHash(hashMain, keyword, sa[j+1]);
				}
				continue;
			}

			// How many elements does this key have?
			int count = nTokens-1;

			// if no values assign a blank string, shouldn't happen,
			// so it will be logged as a warning
			if ( count == 0 ) {
		    	logger.warn("Adding empty value for '" + keyword + "'");
				addToHash(hashMain, keyword, "");

			// if only one value, just store it in the hash
			} else if ( count == 1 ) {
				addToHash(hashMain, keyword, sa[1]);

			// got a bunch of values, put 'em in an array
			} else {
				// load them into an array in the order they appear...
				int j=0;
				String[] a = new String[count];
				for ( int k=0; k<count; k++ ) {
					a[j] = sa[k+1];
					j++;
				}
				addArrayToHash(hashMain, keyword, a);
			}
		}
	}

	/**
	* Get the table definition lines of the properties file so they can be loaded first.
	*
	* @param lines
	* String array holding the properties file
	*
	* <dt><b>Postconditions</b></dt>
	* <dd>hashTabularKeys will contain the keys for the table
	*/
	private void loadTableDefinitionRows(String[] lines) {
		String keyword;
		HashSet<String> definedHere = new HashSet<String>();

		keyword = null;
		// use a token stream that allows quoted values with spaces
		for ( int i=0; i<lines.length; i++ ) {

			// we'll tokenize on each line - token not 0 is value, token 0 is keyword
			String[] sa = getTokens(lines[i]);

			// make sure to skip empty lines
			if ( sa == null || sa.length <= 0 ) continue;

			keyword = sa[0];

			// Only store the table definitons keys:
			// (skip comments, invalid rows)
			if ( sa.length < 2 || keyword.charAt(0) == fileComment	|| !keyword.endsWith("_") )
					continue;

			// grab the actual readable key first
			keyword = keyword.substring(0, keyword.lastIndexOf("_"));

			// A definition replaces one of the same name from an earlier file; within a file, rows
			// with the same name accumulate, so a repeated definition row adds more column keys.
			if ( definedHere.add(keyword.toLowerCase()) )
				hashTabularKeys.remove(keyword.toLowerCase());

			// now load in the rest of the keys from the array in Keyword_Key format
			for ( int j=1; j<sa.length; j++ ) {
				addTableElementToHash(hashTabularKeys, keyword, keyword + "_" + sa[j]);
			}
		}
	}

	/**
	* Add a pair of key, value to a hash.
	*
	* @param hash
	* Hashtable the hash that the values will be stored in.
	*
	* @param keyword
	* String the name of the hash key that will store the value(s).
	*
	* @param value
	* String the value to store.
	*/
	private void addToHash(Hashtable<String,Object> hash, String keyword, String value) {
		keyword = keyword.toLowerCase();
		logger.debug("Adding pair (" + keyword +","+ value + ") to hash");
		String[] valueArray = new String[1];
		valueArray[0] = value;
		// Replaces any earlier value, which is how later files override earlier sources.
		hash.put(keyword, valueArray);
	}

	/**
	* Add a pair of key, value to a hash table.
	*
	* @param hash
	* Hashtable the hash that the values will be stored in.
	*
	* @param keyword
	* String the name of the hash key that will store the value(s).
	*
	* @param array
	* String[] the array that holds the values to add
	*/
	private void addArrayToHash(Hashtable<String,Object> hash, String keyword, String[] array) {
		keyword = keyword.toLowerCase();
		logger.debug("Adding array (" + keyword +","+ array + ") to hash");
		hash.put(keyword, array);
	}

	/**
	* Add a pair of key, value to a hash table. This method is meant to deal with a sepcified
	* table format that uses a dynamic key, but always has the same number of values.
	*
	* @param hash
	* Hashtable the hash that the values will be stored in.
	*
	* @param keyword
	* String the name of the hash key that will store the value(s).
	*
	* @param value
	* String the value to store in an array in the hash table.
	*/
	private void addTableElementToHash(Hashtable<String,Object> hash, String keyword, String value) {
		keyword = keyword.toLowerCase();
		logger.debug("Adding table element pair (" + keyword +","+ value + ") to hash");
		String[] valueArray = (String[])hash.get(keyword);
		// Appends rather than replaces, so table columns collect values from every row across all
		// files.
		String[] newValueArray = ArrayLib.incrementStringArray(valueArray, value);
		hash.put(keyword, newValueArray);
	}

	/**
	* Put all the values in the array into one space separated String.
	*
	* @param a
	* String[] containing values that will be inserted into a single String
	*          with spaces between the values.
	*
	* @return
	* String with values separated by spaces.
	*/
	private String arrayToString(String[] a) {
		String s = "";
		for ( int i=0; i<a.length; i++ ) {
			s += a[i];
			if ( i < a.length-1 ) s += " ";
		}
		return s;
	}

	/**
	* Tokenize a String on whitespace without breaking values that contain quoted spaces into 
	* separate values. For example, the String: <br>
	*   ALERT_FOOTER "Tested Navigator Alert" other
	* <br>
	* Will be split into three values:
	* <br>
	*   'ALERT_FOOTER', 'Tested Navigator Alert' and 'other'
	* <br>
	* The enclosing quotes are removed from quoted values.
	*
	* @param str
	* String containing value(s) to process.
	*
	* @return
	* String[] containing proccessed values
	*/
	private String[] getTokens(String str) {

		StringTokenizer st = new StringTokenizer(str);
		ArrayList<String> al = new ArrayList<String>();
		String token = "";
		boolean midToken = false;

		// loop through the tokens returned
		while ( st.hasMoreTokens() ) {

			String cur = st.nextToken();

			// Does this token start and not end with quotes? A lone quote outside a value starts one.
			if ( cur.startsWith("\"") && (!cur.endsWith("\"") || cur.length() == 1 && !midToken) ) {
				token = cur.substring(1);
				midToken = true;

			// Does this token end with quotes and are we collecting on an earlier token?
			} else if ( cur.endsWith("\"") && midToken ) {
				// The closing piece is joined with one space, so runs of spaces or tabs inside
				// quotes collapse to a single space.
				token += " " + cur.substring(0, cur.length()-1);
				midToken = false;

			// does this token both start and end with quotes?
			} else if ( cur.startsWith("\"") && cur.endsWith("\"") ) {
				token = cur.substring(1,cur.length()-1);

			// append this to the existing one
			} else if ( midToken ) {
				token += " " + cur;  // put the space back

			// otherwise, just accept this token
			} else {
				token = cur;
			}

			// don't add this token if it's just a mid-token, we're collecting on it still
			if ( !midToken ) {
  			    al.add(token);
    		}
		}

		// transfer the ArrayList to a String[]
		String[] sa = new String[al.size()];
		for ( int i=0; i<al.size(); i++ ) {
			sa[i] = (String)al.get(i);
		}

		// pass it out
		return sa;
	}

}
