/*
 * Mutable holder keyed by devId, with three boolean flags that all start false.
 */
package com.synoza.dogness.dto;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Red-dot flags per device; a row in the local store (key devId).
 */
public class FriendMessageDTO {
    @Id(column = "devId")
    private String devId;
    private boolean friend;
    private boolean deadline;
    /**
     * Like the other two flags, fristStep is false on any object built without setting it.
     */
    private boolean fristStep;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isDeadline() {
        return deadline;
    }

    public void setDeadline(boolean deadline) {
        this.deadline = deadline;
    }

    public boolean isFristStep() {
        return fristStep;
    }

    public void setFristStep(boolean fristStep) {
        this.fristStep = fristStep;
    }
}
