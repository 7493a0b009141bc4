/*
 * Converts points between three map coordinate systems and returns a new {lat, lng} array each
 * time. gcj02Encrypt is the one forward formula. It offsets a point by two polynomial-and-sine
 * terms, then scales them to degrees for that latitude. gcj02Decrypt inverts it by iteration. The
 * BD-09 steps are a small change of radius and angle around a fixed shift. bd09ToWgs84 and
 * wgs84ToBd09 chain the two stages through GCJ-02.
 */
package com.synoza.dogness.util2;

/**
 * Conversions between WGS-84 (GPS), GCJ-02 (China's offset grid) and BD-09 (Baidu) coordinates.
 * Every method takes latitude and longitude in degrees and returns {latitude, longitude}.
 * Points outside China are the same in WGS-84 and GCJ-02.
 */
public class CoordinateTransform {

	/**
	 * Phase factor for the BD-09 steps: a coordinate times X_PI is the angle inside their small
	 * sine and cosine terms.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** WGS-84 to GCJ-02. */
	public static double[] gcj02Encrypt(double lat, double lng) {
		// Only points inside the rectangle test below get the offset; all others come back
		// unchanged.
		if (outOfChina(lat, lng)) {
			return new double[] { lat, lng };
		}
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Turns the offsets into degrees. dLat uses the meridian's radius of curvature at this
		// latitude; dLng uses the radius of the parallel.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}

	/** GCJ-02 to WGS-84 (inverse of gcj02Encrypt, to well under a metre). */
	private static double[] gcj02Decrypt(double lat, double lng) {
		// Starts from the GCJ point itself as the WGS guess. Each pass encrypts the guess and
		// moves it by the gap that remains, for five passes. Outside the rectangle encrypt changes
		// nothing, so the gap is zero and the input comes back as is.
		double wLat = lat;
		double wLng = lng;
		for (int i = 0; i < 5; i++) {
			double[] g = gcj02Encrypt(wLat, wLng);
			wLat += lat - g[0];
			wLng += lng - g[1];
		}
		return new double[] { wLat, wLng };
	}

	/** BD-09 to GCJ-02. */
	public static double[] bd09ToGcj02(double lat, double lng) {
		double x = lng - 0.0065;
		double y = lat - 0.006;
		// Removes the fixed shift first, then undoes the small change of radius and angle that
		// gcj02ToBd09 adds.
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	/** GCJ-02 to BD-09. */
	private static double[] gcj02ToBd09(double lat, double lng) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		// Adds the fixed shift after the change of radius and angle, the reverse order of
		// bd09ToGcj02.
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	/** BD-09 to WGS-84. */
	public static double[] bd09ToWgs84(double lat, double lng) {
		double[] gcj = bd09ToGcj02(lat, lng);
		return gcj02Decrypt(gcj[0], gcj[1]);
	}

	/** WGS-84 to BD-09. */
	public static double[] wgs84ToBd09(double lat, double lng) {
		double[] gcj = gcj02Encrypt(lat, lng);
		return gcj02ToBd09(gcj[0], gcj[1]);
	}

	private static boolean outOfChina(double lat, double lng) {
		// A plain latitude and longitude rectangle test, not a border outline.
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		// x and y are the point's offsets from longitude 105 and latitude 35, as gcj02Encrypt
		// passes them.
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
