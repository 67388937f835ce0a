/*
 * Collects CloudWatch metrics in memory and sends them in batches, through one process-wide
 * instance whose state is all static. The configuring getEmitter must run first: it stores the
 * host and servlet names, builds the client and creates the metrics map that every emit method
 * needs. Each emit adds one sample to a StatisticSet keyed by metric name. When that set's sample
 * count reaches sendAfterCount, send publishes every pending set under the namespace "SCC/" +
 * servletName and starts a fresh map.
 */
package com.dorlania.commons.metrics;

import com.amazonaws.services.cloudwatch.AmazonCloudWatch;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.MetricDatum;
import com.amazonaws.services.cloudwatch.model.PutMetricDataRequest;
import com.amazonaws.services.cloudwatch.model.StandardUnit;
import com.amazonaws.services.cloudwatch.model.StatisticSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Emitter {

	/**
	 * Created eagerly and never replaced. The fields below are static, so writes through singleton
	 * change state shared by every caller.
	 */
	private static final Emitter singleton = new Emitter();
	private static String profile = null, region = null, hostName = null, servletName = null;
	private static int sendAfterCount = 0;
	private static AmazonCloudWatch cloudWatch = null;
	private static Map<String, StatisticSet> metrics = null;

	private Emitter() {}

	// This must be done once at startup.
	// hostName will be used as a dimension to CloudWatch metrics.
	// servletName will be used in the namespace for the CloudWatch metrics.
	public synchronized static Emitter getEmitter(String hostName, String servletName, int sendAfterCount) {
		return getEmitter("default", "us-east-1", hostName, servletName, sendAfterCount);
	}
	
	public synchronized static Emitter getEmitter(String profile, String region, String hostName, String servletName, int sendAfterCount) {
		// A null profile marks the emitter as not yet configured. Later calls return the existing
		// instance and ignore their arguments.
		if (singleton.profile == null) {
			if (profile == null || profile.isEmpty())
				profile = "default";
			if (region == null || region.isEmpty())
				region = "us-east-1";
			
			System.out.println("Emitter initializing for region: " + region);

			singleton.profile = profile;
			singleton.region = region;
			singleton.hostName = hostName;
			singleton.servletName = servletName;
			singleton.sendAfterCount = sendAfterCount;
			
			// Set before the client is built, so it is in place when the builder resolves
			// credentials.
			System.setProperty("aws.profile", profile);
			
			cloudWatch = AmazonCloudWatchClientBuilder.standard().withRegion(singleton.region).build();

			reset();
		}
		return singleton;
	}
	
	public synchronized static Emitter getEmitter() {
		if (singleton.profile == null)
			throw new IllegalStateException("Trying to reuse an Emitter that has not been initialized.");
		return singleton;
	}
	
	public void emit(double data, String metricName) {
		emit(data, metricName, "");
	}
	
	public synchronized void emit(double data, String metricName, String cmd) {
		// The command is appended after a colon, and send splits it back out. For example,
		// emit(12, "Latency", "getChart") stores the key "Latency:getChart". A metric name or
		// command that contains a colon would therefore be split in the wrong place.
		if (cmd != null && !cmd.isEmpty())
			metricName += ":" + cmd;
		
		StatisticSet metric = metrics.get(metricName);
		if (metric == null)
			metric = new StatisticSet();
		addData(metric, data);
		metrics.put(metricName, metric);
		
		// The threshold is checked per metric, not across all metrics. With a sendAfterCount of 0
		// or 1, every emit sends at once.
		if (metric.getSampleCount() >= sendAfterCount)
			send();
	}
	
	public synchronized void emitUnexpectedError() {
		// The fixed error keys contain no colon, so send publishes only the Host and All Hosts
		// datums for them.
		StatisticSet metric = metrics.get("Unexpected Errors");
		if (metric == null)
			metric = new StatisticSet();
		addData(metric, 1);
		metrics.put("Unexpected Errors", metric);
		
		if (metric.getSampleCount() >= sendAfterCount)
			send();
	}
	
	public synchronized void emitClientError() {
		StatisticSet metric = metrics.get("Client Errors");
		if (metric == null)
			metric = new StatisticSet();
		addData(metric, 1);
		metrics.put("Client Errors", metric);
		
		if (metric.getSampleCount() >= sendAfterCount)
			send();
	}
	
	public synchronized void emitSecurityError() {
		StatisticSet metric = metrics.get("Security Errors");
		if (metric == null)
			metric = new StatisticSet();
		addData(metric, 1);
		metrics.put("Security Errors", metric);
		
		if (metric.getSampleCount() >= sendAfterCount)
			send();
	}
	
	private synchronized static void reset() {
		metrics = new ConcurrentHashMap<String, StatisticSet>();
	}
	
	private synchronized static void send() {
		List<MetricDatum> data = new ArrayList<MetricDatum>();
		// The map is swapped out before the loop, so emits that arrive during sending land in the
		// new map and are not lost or sent twice.
		Map<String, StatisticSet> metricsCopy = metrics;
		reset();
		for (String key : metricsCopy.keySet()) {
			StatisticSet stats = metricsCopy.get(key);
			String metricName = key.split(":")[0];
			StandardUnit metricUnit;
			// Only the name before the colon picks the unit. "Latency" is sent in milliseconds and
			// every other metric as a count.
			if (metricName.equals("Latency"))
				metricUnit = StandardUnit.Milliseconds;
			else
				metricUnit = StandardUnit.Count;
			
			// A key with a command yields five datums (three here plus the two below). A key
			// without one yields two.
			if (key.contains(":")) {
				String cmd = key.split(":")[1];
	
				// One for each command
				List<Dimension> dims = new ArrayList<Dimension>();
				dims.add(new Dimension().withName("API").withValue(cmd));
				MetricDatum datum = new MetricDatum().withTimestamp(new Date()).withMetricName(metricName).withStatisticValues(stats).withUnit(metricUnit).withDimensions(dims);
				data.add(datum);
				
				// One for each command on each host
				dims = new ArrayList<Dimension>();
				dims.add(new Dimension().withName("API").withValue(cmd));
				dims.add(new Dimension().withName("Host").withValue(hostName));
				datum = new MetricDatum().withTimestamp(new Date()).withMetricName(metricName).withStatisticValues(stats).withUnit(metricUnit).withDimensions(dims);
				data.add(datum);
				
				// One for all commands combined
				dims = new ArrayList<Dimension>();
				dims.add(new Dimension().withName("All APIs").withValue("All"));
				datum = new MetricDatum().withTimestamp(new Date()).withMetricName(metricName).withStatisticValues(stats).withUnit(metricUnit).withDimensions(dims);
				data.add(datum);
			}
			
			// One for all commands through each host
			List<Dimension> dims = new ArrayList<Dimension>();
			dims.add(new Dimension().withName("Host").withValue(hostName));
			MetricDatum datum = new MetricDatum().withTimestamp(new Date()).withMetricName(metricName).withStatisticValues(stats).withUnit(metricUnit).withDimensions(dims);
			data.add(datum);
			
			// One for all commands across all hosts
			dims = new ArrayList<Dimension>();
			dims.add(new Dimension().withName("All Hosts").withValue("All"));
			datum = new MetricDatum().withTimestamp(new Date()).withMetricName(metricName).withStatisticValues(stats).withUnit(metricUnit).withDimensions(dims);
			data.add(datum);

			// Checked after each key, when the list holds fewer than ten, so a request carries
			// between ten and fourteen datums.
			if (data.size() >= 10) {
				PutMetricDataRequest metricDataRequest = new PutMetricDataRequest().withNamespace("SCC/" + servletName)
																	 					  			.withMetricData(data);
				cloudWatch.putMetricData(metricDataRequest);
				data.clear();
			}
		}
		
		// Sends whatever is left below ten once the loop ends.
		if (data.size() > 0) {
			PutMetricDataRequest metricDataRequest = new PutMetricDataRequest().withNamespace("SCC/" + servletName)
																 								  .withMetricData(data);
			cloudWatch.putMetricData(metricDataRequest);
		}
	}
	
	private static void addData(StatisticSet metric, double data) {
		// A null sum marks a new set. Seeding min and max with the first value makes the
		// comparisons below correct. For example, adding 3 and then 7 gives sum 10, minimum 3,
		// maximum 7 and sample count 2.
		if (metric.getSum() == null) {
			metric.setSum(0d);
			metric.setMaximum(data);
			metric.setMinimum(data);
			metric.setSampleCount(0d);
		}
		metric.setSum(metric.getSum() + data);
		if (data > metric.getMaximum())
			metric.setMaximum(data);
		if (data < metric.getMinimum())
			metric.setMinimum(data);
		metric.setSampleCount(metric.getSampleCount() + 1);
	}
}
