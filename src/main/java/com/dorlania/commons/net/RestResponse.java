package com.dorlania.commons.net;

/**
 * The status code and body of a RestRequest's answer.
 */
public class RestResponse {

	private final int statusCode;
	/**
	 * A response built by RestRequest always has a non-null body, "" when none was sent.
	 */
	private final String body;

	public RestResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int statusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
