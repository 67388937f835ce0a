package com.dorlania.commons.logging;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * This class contains common logging functions that can be used across multiple loggers and apps.
 *
 */
public final class LogLib2 
{	
	private LogLib2() 
	{}

	
	/**
	 * @param request the HTTPServletRequest.
	 * @return a String indicating an inbound call.
	 */
	public static String inMsg(HttpServletRequest request) 
	{
		String logMessage = "IN ";
		logMessage += getMessageBody(request);
		return logMessage;
	}

	/**
	 * @param request the HTTPServletRequest.
	 * @return a String indicating an outbound call.
	 */
	public static String outMsg(HttpServletRequest request) 
	{
		String logMessage = "OT ";
		logMessage += getMessageBody(request);
		return logMessage;
	}

	/**
	 * Gets the query portion of the request formatted for logging.  If the request is a GET request, it will return the query string
	 * enclosed in brackets that looks like this: query[param1=value1&amp;param2=value2]<br><br>
	 * 
	 * If the request is not a GET request and there is a parameter simply named "cmd", it will return it like this: cmd=snapshotQuotes<br><br>
	 * 
	 * If there is not a "cmd" parameter, it will return all of the parameter names and values, but truncating
	 * the values so that you don't end up with long logs due to long parameter values.
	 * 
	 * @param request the HTTPServletRequest
	 * @return a String representing the query part of the request.   See the description for details.
	 */
	public static String query(HttpServletRequest request) 
	{
		// A null method, as from a request object not backed by a live call, throws here; only an
		// exact, case-sensitive "GET" takes the query-string branch.
		String method = request.getMethod();
		if (method.equals("GET")) {
			// For a GET with no query string this logs "query[null]" rather than failing.
			return "query[" + request.getQueryString() + "]";
		}
		String cmd = request.getParameter("cmd");
		if (cmd != null) {
			// Only the "cmd" value is logged, with no cap on its length; every other parameter is
			// dropped.
			return "cmd=" + cmd;
		} else {
			String sep = "";
			String fields = "";
			Enumeration<String> parameterNames = request.getParameterNames();
			while (parameterNames.hasMoreElements()) {
				String paramName = parameterNames.nextElement();
				// getParameter returns the first value only, so repeated parameters log just one
				// value each.
				String param = request.getParameter(paramName);
				// Values over 20 characters are cut to their first 20 plus "...", so a
				// 25-character value logs as 23 characters.
				if (param.length() > 20) {
					param = param.substring(0, 20) + "...";
				}
				fields += sep + paramName + "=" + param;
				sep = ",";
			} // while loop for fields
			// Returns an empty string when there are no parameters; names come out in the order
			// the container enumerates them.
			return fields;	
		} // else
	}	
	
	/**
	 *  Creates a histogram bar where the filled part of the bar shows where its value falls in relation to a range of 0 to 1000.  For example, 
	 *  if you passed a value of 500 in then half of the bar would be filled, followed by : 500ms.<br><br>
	 *  
	 *  Uses the default width of 20 characters.
	 *  
	 * @param latency a number, representing an observation
	 * @return a String representing the bar.
	 */
	public static String histogram(long latency) {
		return histogram(latency, 1000, 20);
	}
	
	
	
	/**
	 *  Creates a histogram bar where the filled part of the bar shows where its value falls in relation to a range of 0 to max.  For example, 
	 *  if you passed a value of half of max in then half of the bar would be filled.<br><br>
	 *  
	 * @param latency a number, representing an observation
	 * @param max the maximum amount being observed
	 * @param width the amount of characters wide
	 * @return a String representing the bar.
	 */
	public static String histogram(long latency, int max, int width) {
		String histogram = "";		
		// Scales the latency onto the bar width. With the defaults, 500 gives (20 / 1000) * 500 =
		// 10 filled cells; the cast truncates, so 49 gives 0.
		int bars = (int) (( (double) width / (double) max ) * latency);		
		// Any latency, including zero or a negative value, still shows one filled cell.
		if (bars < 1) {
			bars = 1;
		}
		// Latencies past max are capped at a full bar, although the number printed after it is the
		// real value.
		if (bars > width) {
			bars = width;
		}
		// print the grouping of bars before the tick
		int i;
		for (i = 0; i < bars; i++) {
			histogram += "]";
		}
		// print any remaining white space (if any)
		for (; i < width; i++) {
			histogram += " ";
		}
		// finally print the latency
		histogram += ":" + String.format("%4s", latency) + "ms";
		histogram += " - ";
		return histogram;
	}

	
	////////////////////////////////////////////////////////////////
	// private methods
	////////////////////////////////////////////////////////////////
	
	/* Gets the common part of the messages.  This includes method and IP address.  Returns
	 * something that looks like:
	 * 
	 *  GET     203.0.113.7 - 
	 */
	private static String getMessageBody(HttpServletRequest request) 
	{
		String messageBody = "";
		// most of the time we're behind a load balancer or some other machine that sends its own
		// IP address via "x-forwarded-for" so we know where the traffic originated
		String ip = request.getHeader("X-Forwarded-For");
		// if it's null, then we're probably not behind a load balancer and the request we get is
		// actually the originating IP address.
		if (ip == null) {
			ip = request.getRemoteAddr();
		}
		// sometimes the ip address can be a comma seperated list if multiple load balancers or proxies were involved.
		// however, we want to be consistent and fixed width in terms of IP address so we get the first one.
		ip = ip.split(",")[0];
		// Pads to 4 characters so GET and POST start at the same column; longer methods such as
		// DELETE push the rest of the line over.
		messageBody += String.format("%4s", request.getMethod());
		messageBody += " ";
		// Right-aligned to 15 characters, which fits a dotted IPv4 address; IPv6 addresses run
		// longer and shift the line.
		messageBody += String.format("%15s", ip);
		messageBody += " - ";
		return messageBody;
	}	
	
} // class
