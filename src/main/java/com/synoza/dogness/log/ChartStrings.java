package com.synoza.dogness.log;

/**
 * The text that the log chart screen (LogChartActivityTwo) shows.
 */
public class ChartStrings {
	public static String logContent = "";
}
