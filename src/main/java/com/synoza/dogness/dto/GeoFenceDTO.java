/*
 * A Serializable bean that describes one circular geofence with an id, an owner, a name, a text
 * center, an integer radius and a text status. The no-argument constructor gives every field a
 * non-null default, so a new fence can be shown or edited before real values arrive. The full
 * constructor stores its arguments exactly as given.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class GeoFenceDTO implements Serializable{
    private long id;
    private long owner;
    private String name;
    /**
     * The center is one string of two comma-separated numbers, as the default shows. Nothing in
     * this class parses or checks it.
     */
    private String fance_center;
    private int radius;
    private String status_;

    public GeoFenceDTO() {
        this.id = 0;
        this.owner = 0;
        this.name = "";
        this.fance_center = "22.543377920397745,113.96082804043102";
        // The default radius is 100. This class does not fix the unit or limit the range.
        this.radius = 100;
        // The status is text rather than a number and defaults to "1".
        this.status_ = "1";
    }

    /**
     * Applies no checks, so null strings or a zero or negative radius are stored unchanged.
     */
    public GeoFenceDTO(long id, long owner, String name, String fance_center, int radius, String status_) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.fance_center = fance_center;
        this.radius = radius;
        this.status_ = status_;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFance_center() {
        return fance_center;
    }

    public void setFance_center(String fance_center) {
        this.fance_center = fance_center;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getStatus_() {
        return status_;
    }

    public void setStatus_(String status_) {
        this.status_ = status_;
    }
}
