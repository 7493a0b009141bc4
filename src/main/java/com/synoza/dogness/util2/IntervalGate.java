package com.synoza.dogness.util2;

/**
 * Lets a tap through only if a second has passed since the last one let through.
 */
public class IntervalGate {
	private static final long INTERVAL = 1000;
	private static long lastTime;

	public static synchronized boolean isIntervalPassed() {
		long now = System.currentTimeMillis();
		if (now - lastTime < INTERVAL) {
			return false;
		}
		lastTime = now;
		return true;
	}
}
