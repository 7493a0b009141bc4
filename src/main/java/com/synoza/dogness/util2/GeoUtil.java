package com.synoza.dogness.util2;

/**
 * Geometry on the earth's surface; latitudes and longitudes in degrees.
 */
public class GeoUtil {

	private static final double EARTH_RADIUS = 6378137.0;

	/** Initial bearing from the first point to the second, clockwise from north, 0 to 360 degrees. */
	public static double getBearing(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dl = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
	}

	/** Great-circle distance in metres. */
	public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Great-circle distance in metres (the same as distanceMeters). */
	public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
		return distanceMeters(lat1, lng1, lat2, lng2);
	}
}
