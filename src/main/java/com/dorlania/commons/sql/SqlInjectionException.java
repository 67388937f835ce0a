package com.dorlania.commons.sql;

/**
 * SqlInjectionException
 * Exception to be raised by our SQL object when it determined there is a possible sql injection
 */
public class SqlInjectionException extends Exception {

	public SqlInjectionException() {
		super("Sql Injection Exception");
	}
	
	/**
	 * Sql puts the rejected query text into this message.
	 */
	public SqlInjectionException(String message) {
		super(message);
	}

}
