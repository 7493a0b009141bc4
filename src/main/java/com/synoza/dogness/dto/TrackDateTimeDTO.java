/*
 * Wraps a list of start and end time pairs held in the nested TrackTimeDTO; only the nested class
 * is Serializable.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The track periods of a pet. endTime 0 = still running, -1 = cannot be selected.
 */
public class TrackDateTimeDTO {
    private List<TrackTimeDTO> trackTime;

    public List<TrackTimeDTO> getTrackTime() {
        return trackTime;
    }

    public void setTrackTime(List<TrackTimeDTO> trackTime) {
        this.trackTime = trackTime;
    }

    public static class TrackTimeDTO implements Serializable {
        private long startTime;
        /**
         * Check for 0 and -1 before using endTime as a time or computing a duration from it.
         */
        private long endTime;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
