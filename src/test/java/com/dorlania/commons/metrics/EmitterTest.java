/*
 * Checks that the metrics emitter, a singleton set up once with host, namespace and sample count,
 * buffers samples and sends them as CloudWatch statistic sets once the count is reached. The sends
 * are read back from the local stub. The first assert must run before any setup in this JVM, since
 * getEmitter() with no arguments throws until the three-argument form has been called.
 */
package com.dorlania.commons.metrics;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlania.commons.stubs.ServiceStubs;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Emitter sending statistic sets to the CloudWatch stand-in in stubs/. */
class EmitterTest {

	@Test
	void sendsStatisticSetsOnceTheCountIsReached() throws Exception {
		assertThrows(IllegalStateException.class, Emitter::getEmitter);

		ServiceStubs.start();
		ServiceStubs.clear();
		Emitter emitter = Emitter.getEmitter("web7", "charts", 3);
		assertSame(emitter, Emitter.getEmitter());
		emitter.emit(40, "Latency", "quote");
		emitter.emit(25, "Latency", "quote");
		assertTrue(ServiceStubs.requests("cloudwatch").isEmpty());
		// The third sample reaches the count of 3, and the stub is read straight afterwards, so
		// the put must be done when emit returns. Every datum should carry count 3, sum
		// 40+25+70=135, min 25 and max 70.
		emitter.emit(70, "Latency", "quote");

		List<ServiceStubs.Request> puts = ServiceStubs.requests("cloudwatch");
		assertEquals(1, puts.size());
		JsonNode request = puts.get(0).json;
		assertEquals("SCC/charts", request.get("Namespace").asText());
		JsonNode data = request.get("MetricData");
		assertEquals(5, data.size());
		boolean apiAndHost = false;
		for (JsonNode datum : data) {
			assertEquals("Latency", datum.get("MetricName").asText());
			assertEquals("Milliseconds", datum.get("Unit").asText());
			JsonNode stats = datum.get("StatisticValues");
			assertEquals(3, stats.get("SampleCount").asDouble());
			assertEquals(135, stats.get("Sum").asDouble());
			assertEquals(25, stats.get("Minimum").asDouble());
			assertEquals(70, stats.get("Maximum").asDouble());
			JsonNode dims = datum.get("Dimensions");
			if (dims.size() == 2) {
				assertEquals("API", dims.get(0).get("Name").asText());
				assertEquals("quote", dims.get(0).get("Value").asText());
				assertEquals("Host", dims.get(1).get("Name").asText());
				assertEquals("web7", dims.get(1).get("Value").asText());
				apiAndHost = true;
			}
		}
		assertTrue(apiAndHost);

		// request threads emitting at once lose no sample
		ServiceStubs.clear();
		Thread[] threads = new Thread[4];
		// 4 threads × 150 = 600 samples of 1. Since 600 is a multiple of the count 3, every sample
		// is flushed, and the "All Hosts" sums over all puts must total exactly 600.
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 150; i++)
					emitter.emit(1, "Hits");
			});
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		double samples = 0;
		for (ServiceStubs.Request put : ServiceStubs.requests("cloudwatch"))
			for (JsonNode datum : put.json.get("MetricData"))
				if (datum.get("Dimensions").get(0).get("Name").asText().equals("All Hosts"))
					samples += datum.get("StatisticValues").get("Sum").asDouble();
		assertEquals(600, samples);
	}
}
