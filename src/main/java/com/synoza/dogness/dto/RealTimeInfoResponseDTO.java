/*
 * Pairs a type string with data held as a plain Object, so any cast of data is left to the caller.
 */
package com.synoza.dogness.dto;

public class RealTimeInfoResponseDTO {
    private String type;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
