/*
 * A Serializable pair of a device id and a pwr reading. The fields are package-private, so classes
 * in this package can also read them directly.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class LowPowerDTO implements Serializable{
    String devId;
    int pwr;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getPwr() {
        return pwr;
    }

    public void setPwr(int pwr) {
        this.pwr = pwr;
    }
}
