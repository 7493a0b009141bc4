/*
 * Describes one saved voice entry: file path, a long time stamp, an int voiceTime and a type
 * string.
 */
package com.synoza.dogness.dto;

public class SaveVoiceDTO {
    private String filePath;
    private long time;
    /**
     * voiceTime is an int separate from the long time field; neither is set from the other here.
     */
    private int voiceTime;
    private String type;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
