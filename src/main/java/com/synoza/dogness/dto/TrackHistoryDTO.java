/*
 * A Serializable record of one location fix in a device track. The afinal @Id annotation maps its
 * id to a SQLite column. It holds the fix time, coordinates, direction markers, power, speed,
 * radius, distance, a locate count, an operation label and two further coordinate pairs named
 * correct and orig. The no-argument constructor gives all three coordinate pairs the same default
 * point. The fourteen-argument constructor leaves id, devId, trackStartTime, radius and distance
 * at 0 and locateTimes null.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class TrackHistoryDTO implements Serializable {
    /**
     * 主键
     */
    @Id(column = "id")
    private int id;
    /**
     * 设备ID
     */
    private long devId;

    /**
     * 轨迹请求开始时间
     */
    private long trackStartTime;
    /**
     * 定位时间
     */
    private long time;
    /**
     * 经
     */
    private String lon;
    /**
     * 电量
     */
    private String pwr;
    /**
     * 速度
     */
    private String speed;
    /**
     * 定位种类
     */
    private String type;
    /**
     * 纬
     */
    private String lat;
    /**
     * 角度
     */
    private String angle;
    /**
     * 经方向
     */
    private String londir;
    /**
     * 纬方向
     */
    private String latdir;

    /**
     * The no-argument constructor sets this to 0, and the long constructor never sets it, so it is
     * 0 either way until setRadius runs.
     */
    private int radius;
    /**
     * Kept as a double, unlike most numeric readings here, which are strings. It defaults to 0.
     */
    private double distance;
    /**
     * The count is stored as text. The no-argument constructor sets "1", while the long
     * constructor leaves it null.
     */
    private String locateTimes;
    /**
     * Defaults to "correct" in the no-argument constructor. The long constructor takes it as an
     * argument.
     */
    private String operation;
    /**
     * The no-argument constructor sets the correct pair and the orig pair to the same values as
     * lat and lon, so all three pairs match until one is changed.
     */
    private String correctLat;
    private String correctLon;
    private String origLat;
    private String origLon;

    /**
     * Neither constructor assigns id, so a new instance reports 0 here until setId is called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets lat, correctLat and origLat to one value and lon, correctLon and origLon to another.
     * Power and speed become "0", and angle, type and both direction fields become empty strings.
     * devId, trackStartTime and id are not assigned, so they stay 0.
     */
    public TrackHistoryDTO() {
        this.time = 0;
        this.lon = "116.4034070000";
        this.pwr = "0";
        this.speed = "0";
        this.type = "";
        this.lat = "39.9241410000";
        this.angle = "";
        this.londir = "";
        this.latdir = "";
        this.radius = 0;
        this.distance = 0;
        this.locateTimes = "1";
        this.operation = "correct";
        this.correctLat = "39.9241410000";
        this.correctLon = "116.4034070000";
        this.origLat = "39.9241410000";
        this.origLon = "116.4034070000";
    }

    public String getLocateTimes() {
        return locateTimes;
    }

    public void setLocateTimes(String locateTimes) {
        this.locateTimes = locateTimes;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }


    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getCorrectLat() {
        return correctLat;
    }

    public void setCorrectLat(String correctLat) {
        this.correctLat = correctLat;
    }

    public String getCorrectLon() {
        return correctLon;
    }

    public void setCorrectLon(String correctLon) {
        this.correctLon = correctLon;
    }

    public String getOrigLat() {
        return origLat;
    }

    public void setOrigLat(String origLat) {
        this.origLat = origLat;
    }

    public String getOrigLon() {
        return origLon;
    }

    public void setOrigLon(String origLon) {
        this.origLon = origLon;
    }

    /**
     * Sets exactly the fourteen fields it takes, without checks, so null strings pass through. The
     * five numeric fields it leaves out are 0, and locateTimes is null.
     */
    public TrackHistoryDTO(long time, String lon, String pwr, String speed, String type, String lat, String angle, String londir, String latdir, String operation, String correctLat, String correctLon, String origLat, String origLon) {
        this.time = time;
        this.lon = lon;
        this.pwr = pwr;
        this.speed = speed;
        this.type = type;
        this.lat = lat;
        this.angle = angle;
        this.londir = londir;
        this.latdir = latdir;
        this.operation = operation;
        this.correctLat = correctLat;
        this.correctLon = correctLon;
        this.origLat = origLat;
        this.origLon = origLon;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getPwr() {
        return pwr;
    }

    public void setPwr(String pwr) {
        this.pwr = pwr;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getLondir() {
        return londir;
    }

    public void setLondir(String londir) {
        this.londir = londir;
    }

    public String getLatdir() {
        return latdir;
    }

    public void setLatdir(String latdir) {
        this.latdir = latdir;
    }

    /**
     * Stored as a long here, while LowPowerDTO keeps its devId as a String. Neither constructor
     * sets this field, so it is 0 until setDevId runs.
     */
    public long getDevId() {
        return devId;
    }

    public void setDevId(long devId) {
        this.devId = devId;
    }

    /**
     * Neither constructor sets this value, so it is 0 until setTrackStartTime runs.
     */
    public long getTrackStartTime() {
        return trackStartTime;
    }

    public void setTrackStartTime(long trackStartTime) {
        this.trackStartTime = trackStartTime;
    }
}
