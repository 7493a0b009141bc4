/*
 * Carries an action name, required by the constructor, plus an optional qrcode that stays null
 * until set.
 */
package com.synoza.dogness.dto;

public class ActionDTO {
    private String action;
    private String qrcode;

    public ActionDTO(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
}
