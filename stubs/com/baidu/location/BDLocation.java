/* Stand-in for the Baidu location SDK's BDLocation: one location fix. */
package com.baidu.location;

public class BDLocation {

	/** A satellite fix. */
	public static final int TypeGpsLocation = 61;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final int locType;

	BDLocation(double latitude, double longitude, float radius, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return locType;
	}
}
