package com.jalralin.instashot.player;

/**
 * One frame of the timeline: its time and the holders of the clip shown, plus the next clip's
 * holder while the two overlap in a transition (null otherwise).
 */
public class FrameInfo {
    private long timestamp;
    private final SurfaceHolder firstSurfaceHolder;
    private final SurfaceHolder secondSurfaceHolder;

    public FrameInfo(long timestamp, SurfaceHolder firstSurfaceHolder, SurfaceHolder secondSurfaceHolder) {
        this.timestamp = timestamp;
        this.firstSurfaceHolder = firstSurfaceHolder;
        this.secondSurfaceHolder = secondSurfaceHolder;
    }

    public SurfaceHolder getFirstSurfaceHolder() {
        return firstSurfaceHolder;
    }

    public SurfaceHolder getSecondSurfaceHolder() {
        return secondSurfaceHolder;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
