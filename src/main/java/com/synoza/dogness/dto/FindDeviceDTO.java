/*
 * Wraps a single device id string, null until set.
 */
package com.synoza.dogness.dto;

public class FindDeviceDTO {
    private String devId;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }
}
