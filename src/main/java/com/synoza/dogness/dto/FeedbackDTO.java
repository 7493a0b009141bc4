package com.synoza.dogness.dto;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Marks that the user with this id has an unread helpdesk answer; a row in the local store.
 */
public class FeedbackDTO {
    @Id(column = "id")
    private String id;
    private boolean admin;

    public FeedbackDTO() {
    }

    public FeedbackDTO(String id, boolean admin) {
        this.id = id;
        this.admin = admin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
