/*
 * A message entry with a long id, a username, a qr_code, message text and a status kept as a
 * string rather than a number.
 */
package com.synoza.dogness.dto;

public class PetMsgDTO {
    private long id;
    private String username;
    /**
     * qr_code keeps its snake_case name, and getQr_code and setQr_code follow it.
     */
    private String qr_code;
    private String msg;
    private String status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
