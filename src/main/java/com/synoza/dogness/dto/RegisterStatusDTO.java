/*
 * Pairs a device id with a data string; data is plain text and is not parsed here.
 */
package com.synoza.dogness.dto;

public class RegisterStatusDTO {
    private String devId;
    private String data;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
