package com.synoza.dogness.test;

/**
 * Test log lines, written to the same files as FileLogger.
 */
public class TestLog {

	public static void write(String tag, String message) {
		FileLogger.writeLog(tag, message);
	}
}
