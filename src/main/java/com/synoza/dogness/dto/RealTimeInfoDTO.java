/*
 * Serializable snapshot of one device's live state: position, power, step count, chr and sig
 * values, device and server times, and speed.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class RealTimeInfoDTO implements Serializable {
    private String devId;
    /**
     * lat and lon are strings here, unlike the double fields of LatLngDTO and PetLocDTO, so
     * callers need to parse them before doing math.
     */
    private String lat;
    private String lon;
    /**
     * The int fields power, stepCount, chr and sig default to 0 when not set.
     */
    private int power;
    private int stepCount;
    private int chr;
    private int sig;
    private long time;
    /**
     * time and serverTime are separate long values; nothing here derives one from the other or
     * checks their order.
     */
    private long serverTime;
    private String speed;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getChr() {
        return chr;
    }

    public void setChr(int chr) {
        this.chr = chr;
    }

    public int getSig() {
        return sig;
    }

    public void setSig(int sig) {
        this.sig = sig;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
