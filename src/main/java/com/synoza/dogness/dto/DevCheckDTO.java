/*
 * A Serializable bean for one device status check, pairing identity and display fields with
 * connection, SIM, power and service readings. Each field is read and written through plain
 * accessors with no validation. An instance built by the implicit constructor starts with null
 * strings, false flags and zero numbers.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class DevCheckDTO implements Serializable {
    private String imei;
    private boolean online;
    private String avator;
    private String name;
    /**
     * Signal, like pwr below, is a raw int with no range check, so any value a caller passes is
     * kept.
     */
    private int signal;
    private boolean SIM;
    private int pwr;
    /**
     * Despite the name, this is a boolean flag rather than a time value, and it reads false until
     * it is set.
     */
    private boolean serviceEndTime;

    public boolean isServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(boolean serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public int getPwr() {
        return pwr;
    }

    public void setPwr(int pwr) {
        this.pwr = pwr;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public boolean isSIM() {
        return SIM;
    }

    public void setSIM(boolean SIM) {
        this.SIM = SIM;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
