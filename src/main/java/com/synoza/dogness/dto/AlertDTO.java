/*
 * Mutable holder for an alert: id, user name, time and text, each with a getter and setter.
 */
package com.synoza.dogness.dto;

/**
 * One alert shown to the user; a row in the local store (key id).
 */
public class AlertDTO {
    private int id;
    private String userName;
    private long alertTime;
    private String alertContent;

    /**
     * The empty constructor leaves every field at its default: id and alertTime 0, strings null.
     */
    public AlertDTO() {
    }

    /**
     * Sets only time and content; id stays 0 and userName null until their setters run.
     */
    public AlertDTO(long alertTime, String alertContent) {
        this.alertTime = alertTime;
        this.alertContent = alertContent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public String getAlertContent() {
        return alertContent;
    }

    public void setAlertContent(String alertContent) {
        this.alertContent = alertContent;
    }
}
