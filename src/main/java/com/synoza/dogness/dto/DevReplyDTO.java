/*
 * Serializable pair of a device id and a message id, both plain strings that stay null until set.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class DevReplyDTO implements Serializable {
    private String devId;
    private String msgId;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
