package com.dorlania.commons.logging;

import com.dorlania.commons.datastructures.DateTime;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.TreeMap;

/**
 * Creates a logger that:<br><br>
 * 
 * <ul>
 * <li> is named after the class you pass in and placed in a directory named after its package
 * <li>uses the logLevel you pass in or uses a default of {@link #INFO} (which means all logging levels will display except DEBUG)
 * <li>the location for the logs to be placed is based on the /sc/logs dir if it's Linux or d:/logs if Windows.  However, if the system property "commonLogsDir" is 
 * specified (which can be done via the -DcommonLogsDir option when running the JVM), that directory will be used instead.
 * <li>will roll daily if no roll rule is specified, or when the file gets bigger than 50M if the FILESIZE roll rule is used
 * <li>will never self purge by default but will obey your maxRolledFiles value if specified
 * <li>makes a best effort in printing multiline messages such that they will line up nicely with each newline.
 *</ul>
 * 
 * 
 * 
 * <p>
 * // creates a logger that writes log messages to /sc/logs/com.dorlania.foo.bar/MyClass.log, with all the options set to default
 * <br>Logger logger = new Logger(com.dorlania.foo.bar.MyClass.class)
 * </p>
 * <br>logger.debug("I'll show up only if logLevel was set to DEBUG");
 * <br>logger.info("I'll always show up");
 * <br>logger.error("I'll always show up");
 * <br>logger.warn("I'll always show up");
 * <p>
 * // creates a logger under d:/logs on Windows, named after the class of myClassInstance
 * </p>
 * <br>Logger logger = new Logger(myClassInstance);
 * <br>logger.debug("I'll show up only if logLevel was set to DEBUG");
 * <br>logger.info("I'll always show up");
 * <br>logger.error("I'll always show up");
 * <br>logger.warn("I'll always show up");
 * <p>
 * // creates a logger that uses a custom location, logLevel, the default roll rule of DAILY and default purge rule of never purge (by default of maxRolledFiles)
 * </p>
 * <br>Logger logger = new Logger("/usr/local/foo/bar.log", Logger.DEBUG);
 * <br>logger.debug("I'll be sent to this log");
 * <br>logger.info("I'll also be sent to this log");
 * <br>logger.error("I'll also be sent to this log");
 * <br>logger.warn("I'll also be sent to this log");
 * <br>
 * <br>Logger logger = new Logger("/usr/local/foo/bar.log");
 * <p>
 * // creates a log file with a specific roll and purge rule
 * </p>
 * <br>Logger logger = new Logger("/usr/local/foo/bar.log", Logger.INFO, Logger.DAILY, 10);
 * <br>
 * <br>// rolls when the file reaches 50M
 * <br>Logger logger = new Logger("/usr/local/foo/bar.log", Logger.INFO, Logger.FILESIZE)
 * <br>
 * <br>// rolls every hour and will purge files beyond the max of 24
 * <br>Logger logger = new Logger("/usr/local/foo/bar.log", Logger.INFO, Logger.HOURLY, 24)
 * <br>
 * <br>// rolls every hour and will never purge files, unless maxRolledFiles was passed in
 * <br>Logger logger = new Logger("/usr/local/foo/bar.log", Logger.INFO, Logger.HOURLY)
 * 
 * <p>
 * 
 * @deprecated
 */
@Deprecated
public class Logger {
	
	/**
	 * Messages are split on this separator, so text that uses a different line ending stays on one
	 * log line.
	 */
	private static String LF = System.getProperty("line.separator");
	private static String OS = System.getProperty("os.name").toLowerCase();
	private static String SEP = System.getProperty("file.separator");
	private static String WINDOWS_DIR = "d:\\logs";
	private static String LINUX_DIR = "/sc/logs";		

	/**
	 * Levels are compared by number: a logger at DEBUG (1) prints everything, and a logger at INFO
	 * (2) drops only debug calls.
	 */
	public static int DEBUG = 1;  
	public static int INFO = 2;
	
	// roll rules
	public static long FILESIZE = 1;
	/**
	 * Any roll-rule value not matched in isReadyToRoll, FILESIZE included, falls back to rolling
	 * by size.
	 */
	public static long HOURLY = 2;
	public static long DAILY = 3;
	public static long MONTHLY = 4;	
	
	/** The output file */
	private File logFile;

	// time stamps to facilitate rolling...
	private DateTime start;
	/**
	 * Set on every write and used both as the line timestamp and as the upper end of a file-size
	 * roll name.
	 */
	private DateTime end;

	/** The pre-determined log level */
	private int logLevel;
	
	/** The rolling rule for the logs */
	private long rollRule;
	
	/** The maximum number of rolled files to maintain */
	private int maxRolledFiles;	
	
	/** The maximum file size when FILESIZE roll rule is applied */
	private long maxFileSize = 50000000;		

	/** Should log messages be sent to system out as well? by default no.  You would do this if you didn't have some form of
	 *  persisting the console somewhere else.
	 */
	private boolean sendToSystemOut = false;
	
	///////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Creates a new logger based on the object passed in with a logLevel set to INFO and a default roll policy of daily.
	 * 
	 * @param object the object
	 */
	public Logger(Object object) {
		this(object, INFO, DAILY, 0, null);
	}	
	
	/**
	 * Creates a new logger based on the object passed in with a user defined logLevel and a default roll policy of daily.
	 * 
	 * @param object the object
	 * @param logLevel the log level
	 */
	public Logger(Object object, int logLevel) {
		this(object, logLevel, DAILY, 0, null);
	}		
	
	/**
	 * Creates a new logger based on the object passed in with a user defined roll rule and a log level set to INFO.
	 * 
	 * @param object the object
	 * @param rollRule the roll rule
	 */
	public Logger(Object object, long rollRule) {
		this(object, INFO, rollRule, 0, null);
	}		
	
	/**
	 * Creates a new logger based on the object passed in with a user defined roll rule, a maximum number of rolled files to retain, and a log level set to INFO.
	 * 
	 * @param object the object
	 * @param rollRule the roll rule
	 * @param maxRolledFiles the max number of rolled files to retain
	 */
	public Logger(Object object, long rollRule, int maxRolledFiles) {
		this(object, INFO, rollRule, maxRolledFiles, null);
	}
	
	/**
	 * Creates a new logger based on the object passed in with a user defined logLevel and a user defined roll rule.
	 * 
	 * @param object the object
	 * @param logLevel the log level
	 * @param rollRule the roll rule
	 */
	public Logger(Object object, int logLevel, long rollRule) {
		this(object, logLevel, rollRule, 0, null);
	}	
	
	/**
	 * Creates a new logger based on the object passed in with a user defined logLevel, roll rule, and maximum number of rolled files to retain.
	 * 
	 * @param object the object
	 * @param logLevel the log level
	 * @param rollRule the roll rule
	 * @param maxRolledFiles the max number of rolled files to retain
	 */
	public Logger(Object object, int logLevel, long rollRule, int maxRolledFiles) {
		this(object, logLevel, rollRule, maxRolledFiles, null);
	}	
	
	/**
	 * Creates a new logger based on the object passed in with a logLevel set to INFO and a default roll policy of daily.  The
	 * value you pass in for suffix will be appended to the end of the class name.  For example, if you create Group with a suffix of
	 * APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param object the object
	 * @param suffix the value to append to the class name
	 */
	public Logger(Object object, String suffix) {
		this(object, INFO, DAILY, 0, suffix);
	}		
	
	/**
	 * Creates a new logger based on the object passed in with a user defined logLevel and a default roll policy of daily.  The
	 * value you pass in for suffix will be appended to the end of the class name.  For example, if you create Group with a suffix of
	 * APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param object the object
	 * @param logLevel the log level
	 * @param suffix the value to append to the class name
	 */
	public Logger(Object object, int logLevel, String suffix) {
		this(object, logLevel, DAILY, 0, suffix);
	}		
	
	/**
	 * Creates a new logger based on the object passed in with a user defined roll rule and a log level set to INFO.  The
	 * value you pass in for suffix will be appended to the end of the class name.  For example, if you create Group with a suffix of
	 * APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param object the object
	 * @param rollRule the roll rule
	 * @param suffix the value to append to the class name
	 */
	public Logger(Object object, long rollRule, String suffix) {
		this(object, INFO, rollRule, 0, suffix);
	}		
	
	/**
	 * Creates a new logger based on the object passed in with a user defined roll rule, a maximum number of rolled files to retain, and a log level set to INFO.
	 *  The value you pass in for suffix will be appended to the end of the class name.  For example, if you create Group with a suffix of
	 * APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param object the object
	 * @param rollRule the roll rule
	 * @param maxRolledFiles the max number of rolled files to retain
	 * @param suffix the value to append to the class name
	 */
	public Logger(Object object, long rollRule, int maxRolledFiles, String suffix) {
		this(object, INFO, rollRule, maxRolledFiles, suffix);
	}
	
	
	/**
	 * Creates a new logger based on the object passed in with a user defined logLevel, a user defined roll rule and a maximum number of
	 * rolled files to retain.  The value you pass in for suffix will be appended to the end of the class name.  For example, if you create
	 * Group with a suffix of APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param object the object
	 * @param logLevel the log level
	 * @param rollRule the roll rule
	 * @param maxRolledFiles the max number of rolled files to retain
	 * @param suffix the value to append to the class name
	 */
	public Logger(Object object, int logLevel, long rollRule, int maxRolledFiles, String suffix) {
		// Names the logger after the runtime class of the object; a null object throws here.
		this(object.getClass(), logLevel, rollRule, maxRolledFiles, suffix);
	}	
	
	
	/**
	 * Creates a new logger based on the class passed in with a logLevel set to INFO and a default roll policy of daily.
	 * 
	 * @param clazz the class
	 */
	public Logger(Class clazz) {
		this(clazz, INFO, DAILY, 0, null);
	}
	
	/**
	 * Creates a new logger based on the class passed in with a user defined logLevel and a default roll policy of daily.
	 * 
	 * @param clazz the class
	 * @param logLevel the log level.  See the {@link #DEBUG} and {@link #INFO} constants for more details.
	 */
	public Logger(Class clazz, int logLevel) {
		this(clazz, logLevel, DAILY, 0, null);
	}
	
	/**
	 * Creates a new logger based on the class passed in with a user defined roll rule and a log level set to INFO.
	 * 
	 * @param clazz the class
	 * @param rollRule the roll rule
	 */
	public Logger(Class clazz, long rollRule) {
		this(clazz, INFO, rollRule, 0, null);
	}	
	
	/**
	 * Creates a new logger based on the class passed in with a user defined roll rule, a maximum number of rolled files to retain, and a log level of INFO.
	 * 
	 * @param clazz the class
	 * @param rollRule the roll rule
	 * @param maxRolledFiles the max number of rolled files to retain
	 */
	public Logger(Class clazz, long rollRule, int maxRolledFiles) {
		this(clazz, INFO, rollRule, maxRolledFiles, null);
	}	
	
	/**
	 * Creates a new logger based on the class passed in with a user defined logLevel and a user defined roll rule.
	 * 
	 * @param clazz the class
	 * @param logLevel the log level.  See the {@link #DEBUG} and {@link #INFO} constants for more details.
	 * @param rollRule the roll rule.  See the {@link #HOURLY} and {@link #DAILY} constants for more details.
	 */
	public Logger(Class clazz, int logLevel, long rollRule) {
		this(clazz, logLevel, rollRule, 0, null);
	}
	
	/**
	 * Creates a new logger based on the class passed in with a user defined logLevel, roll rule, and maximum number of rolled files to retain.
	 * 
	 * @param clazz the class
	 * @param logLevel the log level.  See the {@link #DEBUG} and {@link #INFO} constants for more details.
	 * @param rollRule the roll rule.  See the {@link #HOURLY} and {@link #DAILY} constants for more details.
	 * @param maxRolledFiles the max number of rolled files to retain
	 */
	public Logger(Class clazz, int logLevel, long rollRule, int maxRolledFiles) {
		this(clazz, logLevel, rollRule, maxRolledFiles, null);
	}		
	
	/**
	 * Creates a new logger based on the class passed in with a logLevel set to INFO and a default roll policy of daily.  The
	 * value you pass in for suffix will be appended to the end of the class name.  For example, if you create Group with a suffix of
	 * APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param clazz the class
	 * @param suffix the value to append to the class name
	 */
	public Logger(Class clazz, String suffix) {
		this(clazz, INFO, DAILY, 0, suffix);
	}		
	
	/**
	 * Creates a new logger based on the class passed in with a user defined logLevel and a default roll policy of daily.  The
	 * value you pass in for suffix will be appended to the end of the class name.  For example, if you create Group with a suffix of
	 * APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param clazz the class
	 * @param logLevel the log level
	 * @param suffix the value to append to the class name
	 */
	public Logger(Class clazz, int logLevel, String suffix) {
		this(clazz, logLevel, DAILY, 0, suffix);
	}		
	
	/**
	 * Creates a new logger based on the class passed in with a user defined roll rule and a log level set to INFO.  The
	 * value you pass in for suffix will be appended to the end of the class name.  For example, if you create Group with a suffix of
	 * APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param clazz the class
	 * @param rollRule the roll rule
	 * @param suffix the value to append to the class name
	 */
	public Logger(Class clazz, long rollRule, String suffix) {
		this(clazz, INFO, rollRule, 0, suffix);
	}		
	
	/**
	 * Creates a new logger based on the class passed in with a user defined roll rule, a maximum number of rolled files to retain, and a log level set to INFO.
	 *  The value you pass in for suffix will be appended to the end of the class name.  For example, if you create Group with a suffix of
	 * APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param clazz the class
	 * @param rollRule the roll rule
	 * @param maxRolledFiles the max number of rolled files to retain
	 * @param suffix the value to append to the class name
	 */
	public Logger(Class clazz, long rollRule, int maxRolledFiles, String suffix) {
		this(clazz, INFO, rollRule, maxRolledFiles, suffix);
	}
	
	/**
	 * Creates a new logger based on the class passed in with a user defined logLevel and a user defined roll rule.  The
	 * value you pass in for suffix will be appended to the end of the class name.  For example, if you create Group with a suffix of
	 * APIGroupCommand, that log file will be called Group-APIGroupCommand.log
	 * 
	 * @param clazz the class
	 * @param logLevel the log level
	 * @param rollRule the roll rule
	 * @param maxRolledFiles the max number of rolled files to retain
	 * @param suffix the value to append to the class name
	 */
	public Logger(Class clazz, int logLevel, long rollRule, int maxRolledFiles, String suffix) {
		// inspect the class and construct a dir/file location for the file we're going to output
		String fullClassName = clazz.getName();
		// get the file name
		String[] tokens = fullClassName.split("\\.");
		// The last dotted token becomes the file name. Nested classes keep their "$" form, for
		// example Outer$Inner.log.
		String fileName = tokens[tokens.length-1];
		// add the suffix if there is one
		if (suffix != null && suffix.length() > 0) {
			fileName = fileName + "-" + suffix;
		}
		String dirName = "";
		// The package name becomes the directory, so a.b.C goes to <logsDir>/a.b/C.log. A class
		// with no package gets an empty directory name and lands straight under the logs
		// directory.
		if (tokens.length > 1) {
			dirName = tokens[0];
			for (int i = 1; i < (tokens.length-1); i++) {
				dirName = dirName + "." + tokens[i];
			}
		}
		init(getLogsDir() + SEP + dirName + SEP + fileName + ".log", logLevel, rollRule, maxRolledFiles);
	}
	
	
	/**
	 * Creates a new logger based on the full path name of the log file desired, a default log level of INFO, and a default roll policy of daily.
	 * 
	 * @param fullPathName the full path name of the log file to use
	 */
	public Logger(String fullPathName) {
		init(fullPathName, INFO, DAILY, 0);
	}	
	
	/**
	 * Creates a new logger based on the full path name of the log file desired, a user defined log level, and a default roll policy of daily.
	 * 
	 * @param fullPathName the full path name of the log file to use
	 * @param logLevel the log level.  See the {@link #DEBUG} and {@link #INFO} constants for more details.
	 */
	public Logger(String fullPathName, int logLevel) {
		init(fullPathName, logLevel, DAILY, 0);
	}	
	
	/**
	 * Creates a new logger based on the full path name of the log file desired, a user defined log level and a user defined roll rule.
	 * 
	 * @param fullPathName the full path name of the log file to use
	 * @param logLevel the log level.  See the {@link #DEBUG} and {@link #INFO} constants for more details.
	 * @param rollRule the roll rule.  See the {@link #HOURLY} and {@link #DAILY} constants for more details.
	 */
	public Logger(String fullPathName, int logLevel, long rollRule) {
		init(fullPathName, logLevel, rollRule, 0);
	}		

	/**
	 * Creates a new logger based on the full path name of the log file desired, a user defined log level, a user defined roll rule, and a
	 * maximum number of remaining rolled files.
	 * 
	 * @param fullPathName the full path name of the log file to use
	 * @param logLevel the log level.  
	 * @param rollRule the roll rule.
	 * @param maxRolledFiles the max number of rolled files to retain.
	 */
	public Logger(String fullPathName, int logLevel, long rollRule, int maxRolledFiles) {
		init(fullPathName, logLevel, rollRule, maxRolledFiles);
	}		
	
	/*
	 * Shared init logic
	 */
	private void init(String fullPathName, int logLevel, long rollRule, int maxRolledFiles) {
		File file = new File(fullPathName);
		// create dir if not existing
		File dir = file.getParentFile();
		// mkdirs creates the logs directory too when it is missing. A path with no parent
		// directory gives a null dir here and throws.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		this.logLevel = logLevel;
		this.rollRule = rollRule;
		this.maxRolledFiles = maxRolledFiles;
		// finally create the log file object
		logFile = new File(dir, file.getName());
		start = new DateTime("local");
	}
	
	////////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @return the last modified time of the output file
	 */
	public DateTime getLastModifiedTime() {
		long millis = logFile.lastModified();
		// lastModified is 0 when the file does not exist yet, so the current time is used instead
		// and a brand-new logger does not roll on its first write.
		return (millis > 0) ? new DateTime(millis, "local") : new DateTime("local");
	}
	
	/**
	 * Sets the log level.
	 * 
	 * @param logLevel the log level
	 */
	public Logger setLogLevel(int logLevel) {
		this.logLevel = logLevel;
		// The change is itself logged at no level, so it is written whatever the level.
		write("LOG LEVEL SET TO: " + this.logLevel);
		return this;
	}
	
	/**
	 * Sets the roll rule.
	 * 
	 * @param rollRule a fixed roll rule constant HOURLY or DAILY
	 */
	public Logger setRollRule(long rollRule) {
		this.rollRule = rollRule;
		write("ROLL RULE SET TO: " + this.rollRule);
		return this;
	}	
	
	/**
	 * Sets the maximum number of logs to retain.  Going over the max will automatically purge the oldest file.
	 * 
	 * @param maxRolledFiles the max number of rolled files to keep.  Note there is always the live file named XXXXX.log so this will 
	 *  keep max files + this running live file
	 */
	public Logger setMaxRolledFiles(int maxRolledFiles) {
		this.maxRolledFiles = maxRolledFiles;
		write("MAX ROLLED FILES SET TO: " + this.maxRolledFiles);
		return this;
	}		
	
	/**
	 * Enables sending messages to system out as well.
	 */
	public void sendToSystemOut() {
		this.sendToSystemOut = true;
	}
	
	/**
	 * Logs a debug message.  This message will only show up if the {@link #logLevel} was set to DEBUG.  It will roll
	 * and purge logs if appropriate.  Will not include the parameter values when running.
	 * 
	 * @param message the message to log
	 */
	public void debug(String message) {
		if (logLevel <= DEBUG) {
			write("DEBUG", message);
		}
	}
	
	
	/**
	 * Logs a debug message.  This message will only show up if the {@link #logLevel} was set to DEBUG.  It will roll
	 * and purge logs if appropriate. Use this method to include parameter values.
	 * 
	 * @param fmt the format of the message to log
	 * @param args the parameter values
	 */
	public void debug(String fmt, Object... args) {
		if (logLevel <= DEBUG) {
			write("DEBUG", String.format(fmt, args));
		}
	}	
	
	/**
	 * Logs an info message.  This message will always show up regardless of the {@link #logLevel}.  It will roll
	 * and purge logs if appropriate.  Will not include the parameter values when running.
	 * 
	 * @param message the message to log
	 */
	public void info(String message) {
		write("INFO", message);
	}	
	
	/**
	 * Logs an info message.  This message will always show up regardless of the {@link #logLevel}.  It will roll
	 * and purge logs if appropriate.  Use this method to include parameter values.
	 * 
	 * @param fmt the format of the message to log
	 * @param args the parameter values
	 */
	public void info(String fmt, Object... args) {
		write("INFO", String.format(fmt, args));
	}		
	
	/**
	 * Logs a warning.  This message will always show up regardless of the {@link #logLevel}.  It will roll
	 * and purge logs if appropriate. Will not include the parameter values when running.
	 * 
	 * @param message the message to log
	 */
	public void warn(String message) {
		write("WARN", message);
	}
	
	/**
	 * Logs a warning.  This message will always show up regardless of the {@link #logLevel}.  It will roll
	 * and purge logs if appropriate.  Use this method to include parameter values.
	 * 
	 * @param fmt the format of the message to log
	 * @param args the parameter values
	 */
	public void warn(String fmt, Object... args) {
		write("WARN", String.format(fmt, args));
	}	
	
	/**
	 * Logs an error.  This message will always show up regardless of the {@link #logLevel}.  It will roll
	 * and purge logs if appropriate.  Will not include the parameter values when running.
	 * 
	 * @param message the message to log
	 */
	public void error(String message) {
		write("ERROR", message);
	}	
	
	/**
	 * Logs the stack trace of an error.  This message will always show up regardless of the {@link #logLevel}.  It will roll
	 * and purge logs if appropriate.
	 * 
	 * @param err the Throwable object
	 */
	public void error(Throwable err) {
		write("ERROR", getStackTrace(err));
	}	
	
	/**
	 * Logs an error.  This message will always show up regardless of the {@link #logLevel}.  It will roll
	 * and purge logs if appropriate.
	 * 
	 * @param fmt the format of the message to log
	 * @param args the parameter values
	 */
	public void error(String fmt, Object... args) {
		write("ERROR", String.format(fmt, args));
	}	
	
	/**
	 * Logs an error message along with the stack trace of the error. This message will always show up regardless of the {@link #logLevel}.  It will roll
	 * and purge logs if appropriate.  Will not include the parameter values when running.
	 * 
	 * @param message the message to log
	 * @param err the Throwable object
	 */
	public void error(String message, Throwable err) {
		error(message);
		error(err);
	}	
	
	////////////////////////////////////////////////////////////////////////////
	// private methods
	////////////////////////////////////////////////////////////////////////////

	
	/**
	 * This is the common write method.
	 * 
	 * @param logLevel the log level of the message
	 * @param message the message to write
	 */
	private Logger write(String logLevel, String message) {
		// Pads the level name to 5 characters so "INFO" and "ERROR" start their messages at the
		// same column.
		logLevel = String.format("%5s", logLevel);
		String[] lines = message.split(LF);
		if (lines.length > 1) {
			// first line is always "as is"
			message = lines[0] + LF;
			// now set the indent marker based on the first line
			String indent = getIndent(message);
			// for subsequent lines, add the indent automatically so that each message lines up nicely.
			for (int i = 1; i < lines.length; i++) {
				// Continuation lines are indented by 24 spaces, meant to line up with the
				// timestamp, plus the padded level and the first line's own leading spaces. Their
				// own leading whitespace is trimmed off.
				message += "                        " + logLevel + "  " + indent + lines[i].trim();
				// No separator goes after the last line because the final write appends one.
				message += (i < (lines.length-1)) ? LF : ""; // don't add another newline if we're on the last line
			}
		}
		return write(logLevel + "  " + message);
	}
	
	private String getIndent(String line) {
		// Returns the run of leading spaces; tabs are not counted.
		if (line == null || line.length() == 0) {
			return "";
		}
		String indent = "";
		char[] chars = line.toCharArray();
		for (int i = 0; i < chars.length; i++ ) {
			if (chars[i] == ' ') {
				indent += " ";
			} else {
				break;
			}
		}
		return indent;
	}
	
	/**
	 * This is the final write and command center method.
	 * 
	 * @param message the message to write
	 */
	private Logger write(String message) {
		FileWriter writer = null;
		try {
			// update end date because we want the most recent log rolling to be based on the most recent time
			end = new DateTime("local");
			// Rolling happens only when a message is written, so an idle logger keeps its old file
			// until the next write.
			if (isReadyToRoll()) {
				roll();
				// handle purge?
				purgeOldFiles();
			}
			// Opened in append mode on every call and closed after, so a file just renamed by
			// roll() is recreated here under the live name.
			writer = new FileWriter(logFile, true);
			writer.write(end.toString() + " " + message + LF);
			writer.flush();
		} catch (IOException e) {
			// TODO: not sure how to gracefully handle this.
		} finally {
			// always clean up in finally
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception eh) {
					// error closing?  nothing to do.
				}
			}
		}
		// The console gets the message without the timestamp, and it is printed even when the file
		// write failed.
		if (sendToSystemOut) {
			System.out.println(message);
		}
		return this;
	}
	
	/*
	 * Gets the base directory for the logs.  
	 * 
	 * If the system property "commonLogsDir" is set @runtime, for example by adding -DcommonLogsDir=/foo/bar to the start command for the JVM, 
	 * then will return this application's defined commonLogsDir.  Otherwise, will return d:\logs if Windows, /sc/logs if Linux. 
	 * 
	 * Therefore you can override the default behavior by setting the system property commonLogsDir via the command line, for example, if you were trying to 
	 * not have logs write to the default /sc/logs folder.
	 */
	private String getLogsDir() {
		// use a system property if defined
		String logsDir = System.getProperty("commonLogsDir");
		// The property value is used as given, with no check that the directory exists.
		if (logsDir != null) {
			return logsDir;
		}
		// no custom system property so get default based on the O/S
		return (OS.indexOf("windows") != -1) ? WINDOWS_DIR : LINUX_DIR;
	}
	
	/*
	 * Whether or not we're ready to roll
	 */
	private boolean isReadyToRoll() {
		// These are wall-clock field comparisons with the file's last write, not elapsed time:
		// hour 9 on one day against hour 9 on another does not roll under HOURLY.
		DateTime lastModified = getLastModifiedTime();
		if (rollRule == HOURLY) {
			return end.getHour() != lastModified.getHour();
		} else if (rollRule == DAILY) {
			return end.getDay() != lastModified.getDay();
		} else if (rollRule == MONTHLY) {
			return end.getMonth() != lastModified.getMonth();
		} else {
			// roll by file size if not using a roll rule
			return logFile.length() > maxFileSize;
		}
	}

	/**
	 * @return the log file
	 */
	public File getLogFile() {
		return logFile;
	}
	
	/**
	 * @return the log directory
	 */
	public File getLogDirectory() {
		return logFile.getParentFile();
	}
	
	/*
	 * Rolls the log based on the rolling rule.  
	 * 
	 * 1.  Foo.log 
	 * 2.  Foo-20120124-09.log (hourly roll)
	 * 3.  Foo-20120124.log (daily roll)
	 * 4.  Foo-2012-Jan.log (monthly roll)
	 * 5.  Foo-20120124.090000-20120124.100000.log (filesize roll)
	 */
	private void roll() {
		// The rolled name is stamped with the old file's last-modified time, so it names the
		// period the contents belong to.
		File dir = logFile.getParentFile();
		String oldFileName = logFile.getName();
		String newFileName = "";
		// this is the last modfied date of the old file
		DateTime lastModified = getLastModifiedTime();
		if (rollRule == HOURLY) {
			// replace strips every ".log" in the name, not only the extension.
			newFileName = oldFileName.replace(".log", "") + "-" +lastModified.format("YYYYMMdd-HH") + ".log";
		} else if (rollRule == DAILY) {
			newFileName = oldFileName.replace(".log", "") + "-" +lastModified.format("YYYYMMdd") + ".log"; 
		} else if (rollRule == MONTHLY) {
			newFileName = oldFileName.replace(".log", "") + "-" +lastModified.format("YYYY-MMM") + ".log"; 
		} else {
			// A size roll name spans from the old file's last write to now. In this format HH is a
			// 24-hour hour.
			newFileName = oldFileName.replace(".log", "") + "-" +lastModified.format("YYYYMMdd.HHmmss") + "-" + end.format("YYYYMMdd.HHmmss") + ".log"; 
		}
		// rename
		logFile.renameTo(new File(dir, newFileName));
		// now recreate new file.  This is performed by the write method because we don't actually write to the file here.
		logFile = new File(dir, oldFileName);
		start = new DateTime("local");
	}
	
	private void purgeOldFiles() {
		if (maxRolledFiles <= 0) {
			return;
		}
		File dir = logFile.getParentFile();
		File[] files = dir.listFiles();
		TreeMap<String, File> map = new TreeMap<String, File>();
		// get the live file prefix so we know what's considered a rolled file and what isn't
		String logFilePrefix = logFile.getName().substring(0, logFile.getName().lastIndexOf(".")) + "-";
		for (File file: files) {
			// only add other rolled logs: their stamp starts with a digit, unlike a suffixed logger's files
			if (file.getName().startsWith(logFilePrefix) && file.getName().substring(logFilePrefix.length()).matches("\\d.*")) {
				// The key begins with the modification time so files sort oldest first. The
				// millisecond count is compared as a string, which holds only while all times have
				// the same digit count.
				map.put(file.lastModified() + "_" + file.getName(), file);
			}
		}
		// now loop through the sorted logs and only delete the max we want to keep
		int nToDelete = map.size() - maxRolledFiles;
		for (File file: map.values()) {
			if (nToDelete > 0) {
				file.delete();	
				nToDelete--;
			}
		}
	}
	
	/*
	 * Gets the stack trace
	 */
	private String getStackTrace(Throwable err) {
		String trace = "";
		StringWriter sw = null;
		PrintWriter pw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			err.printStackTrace(pw);	
			trace = sw.toString();
		} catch (Exception e) {
			// TODO: nothing to do about this except not throw it back up
		} finally {
			try {
				// The writers are created first thing in the try, so they are set here unless
				// construction itself failed.
				pw.close();
				sw.close();
			} catch (IOException e) {
				// nothing to do, can't close them
			}
		}
		return trace;
	}
	
	
	public static void main(String args[]) {
		
		// Hard-coded demonstration path; the directory must already exist for the lines to be
		// written.
		String fullPath = "/Users/jdoe/Desktop/logger.log";
		Logger logger = new Logger(fullPath, Logger.DEBUG, Logger.HOURLY, 24);
		logger.debug("Hello");
		
		try {
			throw new Exception("Oops, this is an exception!");
		} catch (Exception e) {
			logger.error(e);
			logger.error("I intentionally threw this exception: ", e);
			logger.error("I threw this exception on %s, free/max memory = %.1f/%.1f MB", new Date(), Runtime.getRuntime().freeMemory()/1000000.0, Runtime.getRuntime().maxMemory()/1000000.0);
			logger.warn("This is\na multiline\nmessage");
			// Shows the indent carry-over: the two leading spaces of the first line are repeated
			// on each following line.
			logger.debug("  This is\na multiline message\nthat is indented");
			logger.info("Goodbye");
		}

	}
	
} // class
