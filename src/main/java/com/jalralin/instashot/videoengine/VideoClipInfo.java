package com.jalralin.instashot.videoengine;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The timed base of clips and track items: where an item starts on the timeline, its row and
 * column on its track, and the part of its source it plays. Times are in microseconds.
 */
public class VideoClipInfo implements Cloneable {

    private static final AtomicInteger sNextId = new AtomicInteger();

    /**
     * Tells items apart in the track maps. Every new object gets its own; it is not saved.
     */
    public transient int id = sNextId.incrementAndGet();

    public int clipType;

    public int row;

    public int column;

    /**
     * Start on the timeline.
     */
    public long startTime;

    /**
     * Length of an item on the timeline (the track layout's handle trims change it, calling it
     * cutEndTime); for a clip with a source file (audio), the whole length of that file.
     */
    public long duration;

    /**
     * The played part of the source: from trimStart to trimEnd inside the file.
     */
    public long trimStart;

    public long trimEnd;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Length on the timeline.
     */
    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return startTime + getDuration();
    }

    public long getCutDuration() {
        return trimEnd - trimStart;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * A copy is a new item, so it gets its own id.
     */
    @Override
    public VideoClipInfo clone() throws CloneNotSupportedException {
        VideoClipInfo info = (VideoClipInfo) super.clone();
        info.id = sNextId.incrementAndGet();
        return info;
    }
}
