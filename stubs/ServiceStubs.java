/*
 * One local HTTPS server routes requests by Host header and path alone, records each one per
 * service for the tests, and answers with a fixed success body.
 */
package com.dorlania.commons.stubs;

/*
 * STAND-IN: not the real services. One HTTPS server on 127.0.0.1:443 that answers as Slack's
 * incoming webhooks, HipChat v1's room messages, CloudWatch's PutMetricData and Kinesis
 * Firehose's PutRecord do, and keeps every request it gets for the tests to read. Its key is
 * made by keytool at start, for the four service names, in target/stubs/keystore.p12, which the
 * test JVM trusts (javax.net.ssl.trustStore). It also writes target/stubs/hosts, stubs/hosts with
 * this machine's name added, for jdk.net.hosts.file. Port 443 needs root.
 */

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServiceStubs {

	public static final String DIR = "target/stubs";
	public static final String PASSWORD = "changeit";

	/** One request as the stand-in got it. */
	public static class Request {
		public final String service;
		public final String path;
		public final String contentType;
		public final byte[] body;
		/** The CloudWatch request read from CBOR, the Firehose record's JSON; else null */
		public final JsonNode json;

		Request(String service, String path, String contentType, byte[] body, JsonNode json) {
			this.service = service;
			this.path = path;
			this.contentType = contentType;
			this.body = body;
			this.json = json;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final ObjectMapper CBOR = new ObjectMapper(new CBORFactory());
	private static final List<Request> requests = new ArrayList<>();
	private static HttpsServer server;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Service stand-ins listening on https://127.0.0.1:443");
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		writeHostsFile();
		File keyStoreFile = makeKeyStore();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ServiceStubs::handle);
		server.start();
	}

	/** The requests that one service got, oldest first. */
	public static synchronized List<Request> requests(String service) {
		List<Request> list = new ArrayList<>();
		for (Request r : requests) {
			if (r.service.equals(service)) {
				list.add(r);
			}
		}
		return list;
	}

	public static synchronized void clear() {
		requests.clear();
	}

	private static synchronized void keep(Request r) {
		requests.add(r);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.split(":")[0];
		String path = ex.getRequestURI().getPath();
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();

		// Any path under /services/ is accepted and answered ok, unlike Slack, which refuses
		// webhook URLs it did not issue.
		if (host.equals("hooks.slack.com") && path.startsWith("/services/")) {
			keep(new Request("slack", path, contentType, body, null));
			reply(ex, 200, "text/html", "ok".getBytes(StandardCharsets.UTF_8));
		}
		else if (host.equals("api.hipchat.com") && path.equals("/v1/rooms/message")) {
			// auth_token is never checked, unlike HipChat's room message call, which refuses a bad
			// token.
			keep(new Request("hipchat", path, contentType, body, null));
			reply(ex, 200, "application/json", "{\"status\":\"sent\"}".getBytes(StandardCharsets.UTF_8));
		}
		else if (host.startsWith("monitoring.") && path.endsWith("/operation/PutMetricData")) {
			JsonNode json = CBOR.readTree(body);
			keep(new Request("cloudwatch", path, contentType, body, json));
			ex.getResponseHeaders().add("smithy-protocol", "rpc-v2-cbor");
			reply(ex, 200, "application/cbor", new byte[] { (byte) 0xA0 });
		}
		else if (host.startsWith("firehose.")
				&& "Firehose_20150804.PutRecord".equals(ex.getRequestHeaders().getFirst("X-Amz-Target"))) {
			JsonNode request = JSON.readTree(body);
			byte[] data = Base64.getDecoder().decode(request.path("Record").path("Data").asText());
			keep(new Request("firehose", request.path("DeliveryStreamName").asText(), contentType, data,
					JSON.readTree(data)));
			String answer = "{\"RecordId\":\"" + UUID.randomUUID() + "\",\"Encrypted\":false}";
			reply(ex, 200, "application/x-amz-json-1.1", answer.getBytes(StandardCharsets.UTF_8));
		}
		else {
			reply(ex, 404, "text/plain", ("no stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void writeHostsFile() throws IOException {
		String hostName = Files.readString(Path.of("/proc/sys/kernel/hostname")).trim();
		String hosts = Files.readString(Path.of("stubs/hosts")) + "127.0.0.1 " + hostName + "\n";
		Files.createDirectories(Path.of(DIR));
		Files.writeString(Path.of(DIR, "hosts"), hosts);
	}

	private static File makeKeyStore() throws Exception {
		File file = new File(DIR, "keystore.p12");
		if (!file.exists()) {
			String keytool = System.getProperty("java.home") + "/bin/keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=dns:hooks.slack.com,dns:api.hipchat.com,dns:monitoring.us-east-1.amazonaws.com,"
							+ "dns:firehose.us-east-1.amazonaws.com",
					"-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		return file;
	}
}
