package com.dorlania.commons;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

/**
 *	Useful functions associated with writing log events to files. 
 *
 */

public class LogLib {
    
    private static DecimalFormat df00 = new DecimalFormat ("00");            
    
    
    /**
     *  Appends the string to the specified file 
     *  @param fileName File to be opened for appending
     *  @param str String to be written
     */
    
    public static void appendToFile (String fileName, String str) {        
        appendToFile (fileName, str, true);        
    }
    
    
    /**
     *  Appends the Exception message to the specified file 
     *  @param fileName File to be opened for appending
     *  @param error Exception containing the message to be written
     */
    
    public static void appendToFile (String fileName, Exception error) {    	
    	// Only fw is closed. With autoflush each printed line is flushed through to fw, so closing
    	// fw alone keeps the trace.
    	FileWriter fw  = null;
        PrintWriter pw = null;
        try {
    		// open file
    		fw = new FileWriter (fileName, true);
    		pw = new PrintWriter (fw, true);
    		// print error
    		error.printStackTrace (pw);
    	}
    	catch (IOException e) {
    		// Failures go to stdout only and are never thrown to the caller.
    		System.out.println (DateLib.getTimestamp() + "Error opening: " + fileName);
    	}
    	finally {
    		try { 
    			if (fw != null) fw.close (); 
    		} 
    		catch (IOException e) {
    			System.out.println (DateLib.getTimestamp() + "Error closing: " + fileName);
    		}
    	}
    }


	/**
	 *  Appends the Error message to the specified file 
	 *  @param fileName File to be opened for appending
	 *  @param err Error containing the message to be written
	 */
	
	public static void appendToFile (String fileName, Error err) {    	
		FileWriter fw  = null;
		PrintWriter pw = null;
		try {
			// open file
			fw = new FileWriter (fileName, true);
			pw = new PrintWriter (fw, true);
			// print error
			err.printStackTrace (pw);
		}
		catch (IOException e) {
			System.out.println (DateLib.getTimestamp() + "Error opening: " + fileName);
		}
		finally {
			try {
				if (fw != null) fw.close ();
			}
			catch (IOException e) {
				System.out.println (DateLib.getTimestamp() + "Error closing: " + fileName);
			}
		}
	}
    

    /**
     *  Appends the string to the specified file and optionally adds a date/time stamp to the string
     *  @param fileName File to be opened for appending
     *  @param str String to be written
     *  @param showTimestamp true to prepend timestamp to string, false for no timestamp
     */
    
    public static void appendToFile (String fileName, String str, boolean showTimestamp) {    	
        FileWriter fn = null;
        try {
            // Open file
            fn = new FileWriter (fileName, true);
            // A newline is always appended; the timestamp, when asked for, sits directly before
            // str.
            String ln = showTimestamp ? DateLib.getTimestamp() + str + "\n" : str + "\n";
            // Print text
            fn.write (ln);
        }
        catch (IOException e) {
            System.out.println (DateLib.getTimestamp() + "Error opening: " + fileName);
            e.printStackTrace();
        } 
        finally {
            try { 
                if (fn != null) fn.close (); 
            } 
            catch (IOException e) {
                System.out.println (DateLib.getTimestamp() + "Error closing: " + fileName);	
            }
        }
    }
    
    
    /**
     *  Opens a named file for output replacing old file contents with the
     *  specified string, prefixed with a date/time stamp, and a trailing newline.
     *  @param fileName File to be overwritten
     *  @param str String to be written
     */
    
    public static void overwriteFile (String fileName, String str) {    	
        overwriteFile (fileName, str, true);    	
    }
    

    /**
     *  Opens a named file for output replacing old file contents with the
     *  specified string and a trailing newline. Optionally adds a date/time 
     *  stamp to the string.
     *  @param fileName File to be overwritten
     *  @param str String to be written
     *  @param showTimestamp true to prepend timestamp to string, false for no timestamp
     */

    public static void overwriteFile (String fileName, String str, boolean showTimestamp) {   	
        FileWriter fn = null;
        try {
            // Open file
            fn = new FileWriter (fileName, false);
            String ln = showTimestamp ? DateLib.getTimestamp() + str + "\n" : str + "\n";
            // Print text
            fn.write (ln);
        } 
        catch (IOException e) {
            System.out.println (DateLib.getTimestamp() + "Error opening: " + fileName);
        } 
        finally {
            try { 
                if (fn != null) fn.close(); 
            } 
            catch (IOException e) {
                System.out.println (DateLib.getTimestamp() + "Error closing: " + fileName);	
            }
        }
    }
    

    /**
     * Utility function which uses StringWriter and PrintWriter to convert a
     * stack trace to a string.
     * @param t Throwable (e.g. Exception or Error)
     */    

    public static String getStackTrace (Throwable t) {
        // A null throwable gives an empty string rather than an exception.
        if (t == null) return "";
        String str = "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter (sw); 
        t.printStackTrace(pw);
        str = sw.toString(); 
        pw.close();
        try {
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }       
        return str;
    }
    
}
