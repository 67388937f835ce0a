/*
 * Drives the Slack, HipChat and Firehose log4j appenders through ordinary Logger calls and checks
 * the HTTP requests they leave at the local service stubs. One setup configures log4j once for the
 * class and gives each appender its own logger name with additivity off, so an event reaches only
 * that appender. Each test logs under one name and then reads that service's recorded requests.
 * The record is emptied before every test and again between cases inside a test, so each check
 * sees only the requests of the call just made.
 */
package com.dorlania.commons.log4j;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlania.commons.stubs.ServiceStubs;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The three appenders, configured through log4j, posting to the stand-ins in stubs/. */
class AppendersTest {

	@BeforeAll
	static void configure() throws Exception {
		// The stubs must be listening before any event is logged. start returns at once if the
		// server already runs, so other test classes calling it too does no harm.
		ServiceStubs.start();
		Properties p = new Properties();
		p.setProperty("log4j.logger.slack", "DEBUG, SLACK");
		p.setProperty("log4j.additivity.slack", "false");
		p.setProperty("log4j.appender.SLACK", SlackAppender.class.getName());
		p.setProperty("log4j.appender.SLACK.accessPath", "T01/B02/secret");
		p.setProperty("log4j.appender.SLACK.servletName", "quotes");

		p.setProperty("log4j.logger.hipchat", "INFO, HIPCHAT");
		p.setProperty("log4j.additivity.hipchat", "false");
		p.setProperty("log4j.appender.HIPCHAT", HipChatAppender.class.getName());
		p.setProperty("log4j.appender.HIPCHAT.accessToken", "token42");
		p.setProperty("log4j.appender.HIPCHAT.roomId", "ops");
		p.setProperty("log4j.appender.HIPCHAT.sender", "quote-server");
		p.setProperty("log4j.appender.HIPCHAT.layout", "org.apache.log4j.PatternLayout");
		p.setProperty("log4j.appender.HIPCHAT.layout.ConversionPattern", "[%p] %m");

		p.setProperty("log4j.logger.firehose", "INFO, FIREHOSE");
		p.setProperty("log4j.additivity.firehose", "false");
		p.setProperty("log4j.appender.FIREHOSE", FirehoseAppender.class.getName());
		p.setProperty("log4j.appender.FIREHOSE.firehoseStreamName", "access-log");
		p.setProperty("log4j.appender.FIREHOSE.layout", "org.apache.log4j.PatternLayout");
		p.setProperty("log4j.appender.FIREHOSE.layout.ConversionPattern",
				"{\"hostName\":\"\",\"serverIP\":\"\",\"level\":\"%p\",\"message\":\"%m\"}");
		PropertyConfigurator.configure(p);
	}

	@BeforeEach
	void clear() {
		ServiceStubs.clear();
	}

	/**
	 * Asserts exactly one post per event: at /services/ followed by accessPath, sent as JSON, with
	 * servletName as username. It then hands back the first attachment.
	 */
	private static JSONObject lastAttachment() {
		List<ServiceStubs.Request> posts = ServiceStubs.requests("slack");
		assertEquals(1, posts.size());
		assertEquals("/services/T01/B02/secret", posts.get(0).path);
		assertTrue(posts.get(0).contentType.startsWith("application/json"));
		JSONObject payload = new JSONObject(posts.get(0).text());
		assertEquals("quotes", payload.getString("username"));
		return payload.getJSONArray("attachments").getJSONObject(0);
	}

	@Test
	void slackPostsAttachmentsColouredByLevel() {
		Logger log = Logger.getLogger("slack");
		log.warn("feed is late");
		JSONObject attachment = lastAttachment();
		assertEquals("feed is late", attachment.getString("text"));
		assertEquals("#f4df42", attachment.getString("color"));

		ServiceStubs.clear();
		// A message that is itself a JSON object is expected to become attachment fields, here
		// title and text, rather than literal text.
		log.info("{\"title\":\"Deploy\",\"text\":\"version 7 is live\"}");
		attachment = lastAttachment();
		assertEquals("Deploy", attachment.getString("title"));
		assertEquals("version 7 is live", attachment.getString("text"));
		assertEquals("#41db36", attachment.getString("color"));

		ServiceStubs.clear();
		// With only a Throwable logged, the attachment text is expected to be its toString: class
		// name, then message.
		log.warn(new IllegalStateException("feed down"));
		assertEquals("java.lang.IllegalStateException: feed down", lastAttachment().getString("text"));

		ServiceStubs.clear();
		// With a message and an exception, the exception's toString is expected in the first
		// attachment field, and the colour follows ERROR.
		log.error("lookup failed", new IllegalStateException("no quote"));
		attachment = lastAttachment();
		assertEquals("#fc2d2d", attachment.getString("color"));
		assertEquals("java.lang.IllegalStateException: no quote",
				attachment.getJSONArray("fields").getJSONObject(0).getString("value"));

		ServiceStubs.clear();
		// A customPayload object is expected to be posted as the whole body with no attachments,
		// which is why lastAttachment is not used here.
		log.info("{\"customPayload\":{\"text\":\"raw\",\"channel\":\"#ops\"}}");
		JSONObject custom = new JSONObject(ServiceStubs.requests("slack").get(0).text());
		assertEquals("raw", custom.getString("text"));
		assertEquals("#ops", custom.getString("channel"));
		assertFalse(custom.has("attachments"));
	}

	@Test
	void hipChatPostsTheFormFields() {
		Logger.getLogger("hipchat").error("disk & cpu at 95%");
		List<ServiceStubs.Request> posts = ServiceStubs.requests("hipchat");
		assertEquals(1, posts.size());
		assertTrue(posts.get(0).contentType.startsWith("application/x-www-form-urlencoded"));
		Map<String, String> form = new HashMap<>();
		// Splitting on & before decoding relies on the message's own & arriving percent-encoded,
		// or it would cut the message short. The limit of 2 splits each pair at its first = only.
		for (String pair : posts.get(0).text().split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		assertEquals("token42", form.get("auth_token"));
		assertEquals("ops", form.get("room_id"));
		assertEquals("quote-server", form.get("from"));
		assertEquals("1", form.get("notify"));
		assertEquals("[ERROR] disk & cpu at 95%", form.get("message"));
	}

	@Test
	void firehoseSendsJsonRecords() {
		Logger log = Logger.getLogger("firehose");
		// The layout leaves hostName and serverIP empty and has no latency key. The appender is
		// expected to fill both in and to add latency from the number before "ms", 250 here.
		log.info("GET /quote took 250ms");
		List<ServiceStubs.Request> records = ServiceStubs.requests("firehose");
		assertEquals(1, records.size());
		assertEquals("access-log", records.get(0).path);
		JsonNode record = records.get(0).json;
		assertEquals("GET /quote took 250ms", record.get("message").asText());
		assertFalse(record.get("hostName").asText().isEmpty());
		assertFalse(record.get("serverIP").asText().isEmpty());
		assertEquals(250, record.get("latency").asInt());

		ServiceStubs.clear();
		log.info("chart rt=250ms");
		record = ServiceStubs.requests("firehose").get(0).json;
		assertEquals("chart rt=250ms", record.get("message").asText());
		assertEquals(250, record.get("latency").asInt());

		ServiceStubs.clear();
		// Raw quotes would break the layout's JSON, yet the record is expected to parse with the
		// message intact. The exception text, backslashes included, is expected under its own key.
		log.error("say \"no\"", new RuntimeException("boom in C:\\quotes\\ibm.csv"));
		record = ServiceStubs.requests("firehose").get(0).json;
		assertEquals("say \"no\"", record.get("message").asText());
		assertTrue(record.get("exception").asText().startsWith("java.lang.RuntimeException: boom in C:\\quotes\\ibm.csv"));

		ServiceStubs.clear();
		// A backslash before a space is not a valid JSON escape, and the expected result is that
		// no record is sent at all.
		log.info("bad \\ escape");
		assertTrue(ServiceStubs.requests("firehose").isEmpty());
	}
}
