/*
 * Builds one POST and sends it with HttpURLConnection. Callers chain addField or
 * addJsonRequestBody, then call doPost, which sends the JSON text if one was set and the joined
 * form fields otherwise. The status and body come back as a RestResponse, and the connection is
 * disconnected whether the exchange succeeds or throws.
 */
package com.dorlania.commons.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A POST to a REST service, with either form fields or a JSON body.
 */
public class RestRequest {

	private final String url;
	private final StringBuilder form = new StringBuilder();
	private String jsonBody = null;

	public RestRequest(String url) {
		this.url = url;
	}

	/**
	 * Adds a form field, sent URL-encoded as application/x-www-form-urlencoded.
	 */
	public RestRequest addField(String name, String value) {
		// Puts '&' only before the second and later fields, so two fields give "a=1&b=2" with no
		// stray separator; a null value is sent as an empty one.
		if (form.length() > 0) form.append('&');
		form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
			.append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
		return this;
	}

	/**
	 * Sets the request body, sent as application/json.
	 */
	public RestRequest addJsonRequestBody(String json) {
		this.jsonBody = json;
		return this;
	}

	public RestResponse doPost() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			byte[] body;
			// A JSON body wins: any form fields added are then not sent.
			if (jsonBody != null) {
				conn.setRequestProperty("Content-Type", "application/json");
				body = jsonBody.getBytes(StandardCharsets.UTF_8);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				body = form.toString().getBytes(StandardCharsets.UTF_8);
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			int status = conn.getResponseCode();
			// Bodies of 4xx and 5xx answers come on the error stream, which can be null, so an
			// empty body is returned then.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				try (in) {
					in.transferTo(bytes);
				}
			}
			return new RestResponse(status, bytes.toString(StandardCharsets.UTF_8));
		} finally {
			// Runs after the response is read or an exception is thrown, so the connection is
			// released either way.
			conn.disconnect();
		}
	}
}
