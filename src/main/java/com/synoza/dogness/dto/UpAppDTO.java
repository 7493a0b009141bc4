/*
 * Holds an int currentVersion, a forceUpdate flag, a description and a url string, each read and
 * written through plain accessors.
 */
package com.synoza.dogness.dto;

public class UpAppDTO {
    /**
     * currentVersion is an int, so it can be compared numerically with another int version; it is
     * 0 until set.
     */
    private int currentVersion;
    private boolean forceUpdate;
    private String description;
    private String url;

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
