/*
 * Mutable latitude and longitude pair as doubles; both are 0.0 until set.
 */
package com.synoza.dogness.dto;

public class LatLngDTO {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
