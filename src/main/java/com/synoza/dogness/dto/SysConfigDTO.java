/*
 * A Serializable bean for system settings: a pay string, a map of device versions, and two request
 * intervals. The interval fields are set at declaration, so an instance whose setters never run
 * still reports 180 for each.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.SortedMap;

/**
 * 系统配置
 */
public class SysConfigDTO implements Serializable{
    private String pay;
    /**
     * Declared as a concrete HashMap, so the setter requires a HashMap. Each inner SortedMap
     * returns its keys in sorted order when iterated.
     */
    private HashMap<String, SortedMap<String, String>> deviceVersion;
    /**
     * 3*60 is 180. This class records no unit and does not check that the value is positive.
     */
    private long track_duration = 3*60;//轨迹请求时间间隔
    private long fance_duration = 3*60;//围栏请求时间间隔

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public HashMap<String, SortedMap<String, String>> getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(HashMap<String, SortedMap<String, String>> deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public long getTrack_duration() {
        return track_duration;
    }

    public void setTrack_duration(long track_duration) {
        this.track_duration = track_duration;
    }

    public long getFance_duration() {
        return fance_duration;
    }

    public void setFance_duration(long fance_duration) {
        this.fance_duration = fance_duration;
    }
}
