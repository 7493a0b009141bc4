/*
 * Serializable record of a device id, a long time and a lowPower flag; the flag is false and time
 * 0 until set.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class StopLctDTO implements Serializable {
    private String devId;
    private long time;
    private boolean lowPower;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isLowPower() {
        return lowPower;
    }

    public void setLowPower(boolean lowPower) {
        this.lowPower = lowPower;
    }
}
