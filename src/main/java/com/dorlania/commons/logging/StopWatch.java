package com.dorlania.commons.logging;

/**
 * Notes the time it was started.
 */
public class StopWatch {

	private final long startTime;

	public StopWatch() {
		startTime = System.currentTimeMillis();
	}
}
