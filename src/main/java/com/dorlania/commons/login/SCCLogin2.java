package com.dorlania.commons.login;

import com.dorlania.commons.sql.Sql;
import com.dorlania.commons.sql.SqlRow;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Login state for one request, built from request parameters, from cookies, or from cookies
 * checked against the database. Every string field starts as "" so the getters need no null checks
 * after the no-argument constructor.
 */
public class SCCLogin2 {

		public static void main(String[] args) {	}
				
		private String userId = "", password = "", loginCode = "", chartCode = "", memberType = "", memberRT = "";		
		private String name = "", currentList = "";
		private boolean isLoggedIn = false, isTermsAgreed = false;		
		
		// Default Constructor
		public SCCLogin2() {
			userId = "";
			password = "";
			loginCode = "";						
			
			chartCode = "";			
			memberType = "";
			memberRT = "";
			isLoggedIn = false;
			
			name = "";
			currentList = "";
			isTermsAgreed = false;
		}		
		
		// Reading info from the entered parameters
		public SCCLogin2(HttpServletRequest request) {
			// Read userid
			userId = readParameter(request, "userid", "");
			password = readParameter(request, "password", "");
			loginCode = readParameter(request, "loginCode", "");
		    chartCode = LoginCookie.getChartCode(loginCode);
		    memberType = LoginCookie.getMemberType(loginCode);
		    memberRT = LoginCookie.getMemberRT(loginCode);		    
		    isLoggedIn = LoginCookie.isLoggedIn(loginCode);
		}
		
		// Reading info from cookies, no database access	
		public SCCLogin2(HttpServletRequest request, HttpServletResponse response) {
		    parseInfoFromCookie(request, response);
		}
		
		// Reading info from cookies, and from database
		public SCCLogin2(HttpServletRequest request, HttpServletResponse response, Sql sql) {
		    parseInfoFromCookie(request, response);
		    // We may not have a chartCode but possibly a userId.  If so, we'll retrieve chartCode 
		    parseInfoFromDatabase(request, response, sql, null);
		}
		
		// Full Login Style Information
		public SCCLogin2(HttpServletRequest request, HttpServletResponse response, Sql sql, String userId, String password, Boolean rememberMe) {
		    parseInfoFromCookie(request, response);
		    
		    // Then set the userId to what was passed in from form
		    this.userId = userId.replace(" ", "");
		    // The same mapping ('=' to '+', '_' to '-', spaces dropped) is applied again in the
		    // plain-password check in parseInfoFromDatabase.
		    this.password = password.replace("=", "+").replace(" ", "").replace("_", "-");
		    
		    // Now check against the database:
		    parseInfoFromDatabase(request, response, sql, rememberMe);
		}				

		private void parseInfoFromCookie(HttpServletRequest request, HttpServletResponse response) {
			// Get Parameters from Cookie
			userId = getCookie(request, "SCCExtraID", "").replace(" ", "");
			password = getCookie(request, "SCCExtraPW", "").replace(" ", "");
			loginCode = getCookie(request, "SCCLogin2", "");
			
			chartCode = LoginCookie.getChartCode(loginCode);
			memberType = LoginCookie.getMemberType(loginCode);
			memberRT = LoginCookie.getMemberRT(loginCode);
			isLoggedIn = LoginCookie.isLoggedIn(loginCode);		    
		}
		
		/**
		 * Queries only when the login code did not already log in and both userId and password are
		 * non-empty. The decrypted password is tried first, then the password as given. Any
		 * exception is printed and swallowed, leaving the fields as they were set up to that
		 * point.
		 */
		private void parseInfoFromDatabase(HttpServletRequest request, HttpServletResponse response, Sql sql, Boolean rememberMe) {		    
		    try {
		    	// If we aren't logged in and we have UserId and Password, do a check with the database
		    	if (!isLoggedIn && userId.length() > 0 && password.length() > 0) {
		    		
		    		String ipAddress = request.getRemoteAddr();
		    		
		    		// First attempt to decrypt the password
		    		String decryptedPassword = AESCrypto.decrypt(password);
		    		
		    		// A null or empty decrypt result skips straight to the plain-password attempt.
		    		if ((decryptedPassword != null) && (decryptedPassword.length() > 0)) {
		    		
		    			// Attempt to see if they are logged in with the decrypted password
			    		String query = formatProc("xCheckLogin", "'" + escapeSql(userId, sql) + "','" + escapeSql(decryptedPassword, sql) + "','" + ipAddress + "',0" , sql);    		
				        SqlRow row = sql.execute(query).getFirstRow();
				        String result = row.get(0);				        
				        // Only a first column of exactly "1" counts as a successful login.
				        isLoggedIn = result.equals("1");
				        if (isLoggedIn) {
				        	// If the result was successful, set the password to the decrypted password
				        	password = decryptedPassword;
				        }
		    		}
			        
			        // If they weren't logged in with the decrypted password, then try with the password from the form (replace = with + and _ with -)
			        if (!isLoggedIn) {
			        	String query = formatProc("xCheckLogin", "'" + escapeSql(userId, sql) + "','" + escapeSql(password.replace("=", "+").replace("_", "-"), sql) + "','" + ipAddress + "',0" , sql);   
			        	SqlRow row = sql.execute(query).getFirstRow();
				        String result = row.get(0);				        
				        isLoggedIn = result.equals("1");
			        }			        
		    	}
		    			        
		        // isLoggedIn may also be true from the login code alone, with no userId. The user
		        // row is then looked up by chartCode instead.
		        if (isLoggedIn) {
					String query = "";
					
					// Since we are logged in, populate the other values used
					if ((userId != null) && (userId.length()>0))
						query = formatProc("mGetUserWithID", "'" + escapeSql(userId, sql) + "'", sql);
					else if ((chartCode !=null) && ((chartCode.length()) > 0))
						query = formatProc("mGetUserWithCC", "'" + escapeSql(chartCode, sql) + "'", sql);

					// With neither userId nor chartCode the query stays empty, isTermsAgreed stays
					// false and the remembered cookies are deleted below.
					if (query.length() > 0) {
						SqlRow row = sql.execute(query).getFirstRow();
				        String result = row.get(0);
				        
				        // The row is pipe-delimited and read by position: 0 chartCode, 1 userId,
				        // 14 memberType, 17 status, 19 password, 20 name, 27 terms flag, 32
				        // memberRT. Each read is length-guarded, so a 20-field row leaves name and
				        // memberRT as "".
				        String[] tokens = result.split("\\|");
						
						name = (tokens.length > 20)? tokens[20] : "";
						chartCode = (tokens.length > 0)? tokens[0] : "";								
						userId = (tokens.length > 1)? tokens[1] : "";
						password = (tokens.length > 19)? tokens[19] : ""; 
						memberRT = (tokens.length > 32)? tokens[32] : "";										
						isTermsAgreed = (tokens.length > 27)? tokens[27].equalsIgnoreCase("Y") : false;
						memberType = (tokens.length > 14)? tokens[14] : "";
						
						// "XTRT" is folded into "XT" so that isExtra() holds for it.
						if (memberType.equalsIgnoreCase("XTRT"))
							memberType = "XT";
										
						String memberStatus = (tokens.length > 17)? tokens[17] : "";
						// A status of "X" overrides the terms flag, which sends this login down
						// the cookie-deleting branch.
						if (memberStatus.equals("X"))
							isTermsAgreed = false;
						
						currentList = "1";
					}		
		    		
					// A fresh login code is issued only once terms are agreed. Otherwise the
					// remembered id and password cookies are removed.
					if (isTermsAgreed) {					 
						// Set a new loginCode from the retrieved data					
						String updatedLoginCode = LoginCookie.generate(chartCode, memberType, memberRT);
					    
						setSessionCookie(request, response, "SCCLogin2", updatedLoginCode);
						setCookie(request, response, "JavaChartCode", chartCode);
						
						// If the rememberMe is checked (either by the form checkbox, or by the existence of a password cookie
						if (rememberMe != null) {
							if (rememberMe) {
								// Save the userId and password cookie as well if rememberMe is true
								setCookie(request, response, "SCCExtraID", userId);	
								setCookie(request, response, "SCCExtraPW", AESCrypto.encrypt(password));
							} else {
								// Delete the cached details if rememberMe == false (checkbox not checked)
								deleteCookie(response, "SCCExtraID");
								deleteCookie(response, "SCCExtraPW");										
							}
						} else {
							// If rememberMe is not specified, but UserId and Password cookies already exist, update the remember me cookies
							// However do not delete the remember me cookie if it does not exist 
							if (hasCookie(request, "SCCExtraPW")) {
								// Update the encrypted password if it has changed
								setCookie(request, response, "SCCExtraPW", AESCrypto.encrypt(password));
							}							
						}
					} else {
						deleteCookie(response, "SCCExtraID");
						deleteCookie(response, "SCCExtraPW");
					}							
				}			
			 
			} catch (Exception e) {
		        e.printStackTrace();
		    }
	    
	}
		
	private String formatProc(String procName, String params, Sql sql) {
		// Example for params "'a'": MySQL gives "CALL p('a')", anything else gives "EXEC p 'a'".
		return (sql.isMySql()) ? "CALL " + procName + "(" + params + ")" : "EXEC " + procName + " " + params;
	}
	
	// Escapes a value for use inside a single-quoted SQL literal
	private String escapeSql(String value, Sql sql) {
		// Example: O'Brien becomes O''Brien. MySQL also treats backslash as an escape inside
		// literals, so it is doubled there too.
		String escaped = value.replace("'", "''");
		return (sql.isMySql())? escaped.replace("\\", "\\\\") : escaped;
	}
	
	/**
	 * Reads the raw Cookie header; servlet header lookup ignores case. The first pair whose
	 * trimmed name matches wins. Pairs with no '=' or an empty name are skipped, and the result,
	 * including the default, is URL-decoded.
	 */
	private String getCookie(HttpServletRequest req, String name, String defaultValue) {

	    String            value = defaultValue;
	    String COOKIE = "COOKIE";
	    String cookieHeader = (req != null)? req.getHeader(COOKIE) : null;

	    if (cookieHeader != null && cookieHeader.trim().length() > 0) {
	    	String[] pairs = cookieHeader.split(";");

	        for (String pair : pairs) {
	        	int iEquals = pair.indexOf("=");

	            if (iEquals > 0) {
	                String pairName = pair.substring(0, iEquals).trim();
	                // "name=" yields an empty value.
	                String pairValue = (iEquals < pair.length() - 1)? pair.substring(iEquals + 1).trim() : "";
	                
	                if (pairName.equals(name)) {
	                    value = pairValue;
	                    break;
	                }
	            }
	        }
	    }

	    return decode(value);
	}
	
	private boolean hasCookie(HttpServletRequest req, String name) {
		// A null default passes through decode unchanged, so a present but empty cookie still
		// counts as existing.
		String value = getCookie(req, name, null);
		return (value != null);
    }
	
	private void setCookie(HttpServletRequest request, HttpServletResponse res, String name, String value) {
		String ipAddress = request.getRemoteAddr();
		// IPv4 and IPv6 loopback clients get a host-only cookie, with no domain attribute.
		boolean isLocalHost = ipAddress.equals("127.0.0.1") || ipAddress.startsWith("0:0:0:0:0:0:0:1");
		setCookie(res, name, value, "Tue, 01-Jan-2030 23:59:59 GMT", "/", (isLocalHost)? null : ".webapp.example");
	}
	
	private void setSessionCookie(HttpServletRequest request, HttpServletResponse res, String name, String value) {
		String ipAddress = request.getRemoteAddr();
		boolean isLocalHost = ipAddress.equals("127.0.0.1") || ipAddress.startsWith("0:0:0:0:0:0:0:1");
		setCookie(res, name, value, null, "/", (isLocalHost)? null : ".webapp.example");
	}
	
	private void deleteCookie(HttpServletResponse res, String name) {
		// A cookie is only removed by a Set-Cookie with a matching domain, so both the host-only
		// and the domain-scoped copies are expired.
		setCookie(res, name, "", "Mon, 01-Jan-2001 23:59:59 GMT", "/", null);
		setCookie(res, name, "", "Mon, 01-Jan-2001 23:59:59 GMT", "/", ".webapp.example");
	}
	
	private void setCookie(HttpServletResponse res, String name, String value, String expires, String path, String domain) {
		// A null or empty name, or a null value, writes no header.
		if ((name != null) && (value != null) && (name.length() > 0)) {
			
			if (value == null)
				value = "";
			
			// Insertion order keeps name=value first, ahead of the attributes.
			Map<String, String> param = new LinkedHashMap<String, String>();
			// URL-encoded here, decoded again in getCookie.
			param.put(name, encode(value));
			
			if ((expires != null) && (expires.length() > 0))
				param.put("expires", expires);
			
			param.put("path", path);
			
			if ((domain != null) && (domain.length() > 0))
				param.put("domain", domain);
									
			String header = join(param, ";");
			// The remembered password is kept from scripts and sent over HTTPS only
			if (name.equals("SCCExtraPW"))
				header += ";HttpOnly;Secure";
			res.addHeader("Set-Cookie", header);
		}
	}
	
	private String join(Map<String, String> map, String delimiter) {		
		StringBuilder buf = new StringBuilder();
		
		for (String name : map.keySet()) {
			String value = map.get(name);
			buf.append(delimiter).append(name + "=" + value);
		}
		
		// The map always holds the cookie pair, so there is a leading delimiter to strip. Example:
		// {a=1, path=/} gives "a=1;path=/".
		return buf.toString().substring(delimiter.length());
	}
	
	private String encode(String str) {
		// If encoding fails, the value is returned unchanged.
		try { str = (str != null)? URLEncoder.encode(str, "UTF-8") : null; } catch (Exception ex) { }
		return str;
	}
	
	private String decode(String str) {
		try { str = (str != null)? URLDecoder.decode(str, "UTF-8") : null; } catch (Exception ex) {  }
		return str;
	}
	
	public boolean isBasic() {
		return memberType.equalsIgnoreCase("BA");		
	}
	
	public boolean isExtra() {
		return memberType.equalsIgnoreCase("XT");
	}
	
	public boolean isPro() {
		return memberType.equalsIgnoreCase("PRO");
	}

	public String getChartCode() {
		return chartCode;
	}

	public String getMemberType() {
		return memberType;
	}
	
	public String getMemberRT() {
		return memberRT;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}
	
	public boolean isFree() {
		return (!isLoggedIn);
	}
	
	public String getCurrentList() {
		return currentList;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getPassword() {
		return password;
	}
	
	public boolean isTermsAgreed() {
		return isTermsAgreed;		
	}
	
	public String getLoginCode() {
		return loginCode;
	}
	
	@Override
	public String toString() {
		// Example: "abc T,C1,XT,R" for a logged-in user.
		return loginCode + " " + ((isLoggedIn)? "T" : "F") + "," + chartCode + "," + memberType + "," + memberRT;		
	}
	
	private String readParameter(HttpServletRequest request, String paramName, String defaultValue) {
		String rawParam = request.getParameter(paramName);
		return (rawParam == null)? defaultValue : rawParam;
	}

}
