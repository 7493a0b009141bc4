package com.synoza.dogness.util2;

/**
 * Lets a click through only if a second has passed since the last one let through.
 */
public class ClickUtil {
	private static final long INTERVAL = 1000;
	private static long lastClickTime;

	public static synchronized boolean canClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < INTERVAL) {
			return false;
		}
		lastClickTime = now;
		return true;
	}
}
