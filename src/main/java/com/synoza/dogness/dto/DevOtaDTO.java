/*
 * Serializable pair of a device id and a firmware version string, both null until set.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class DevOtaDTO implements Serializable {
    private String devId;
    private String fwVer;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }
}
