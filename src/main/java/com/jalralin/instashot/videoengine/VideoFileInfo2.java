package com.jalralin.instashot.videoengine;

/**
 * What a probe learns about an audio file: its path, length (µs) and container format.
 */
public class VideoFileInfo2 {

    private String path;

    private double duration;

    private String format;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * In microseconds, truncated.
     */
    public long getDuration() {
        return (long) duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * The container format the probe reports, e.g. "mp3" or "aac".
     */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return "VideoFileInfo2{path=" + path + ", duration=" + duration + ", format=" + format + "}";
    }
}
