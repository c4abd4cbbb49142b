package com.zenvafen.filepicker.entity;

/**
 * A video from MediaStore, with its DURATION column in milliseconds.
 */
public class VideoFile extends MediaFile {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
