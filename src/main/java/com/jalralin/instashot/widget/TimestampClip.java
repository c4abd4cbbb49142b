/*
 * One thumbnail tile on a timeline track. It holds a source name, times, pixel size, track and
 * layer values, fade offset, speed and repeat count. Setters return this so calls can chain.
 * toTimestamp turns a pixel offset within the tile back into a time, and getBounds gives the
 * tile's drawing rectangle.
 */
package com.jalralin.instashot.widget;

import android.graphics.RectF;

public class TimestampClip {
    private final String typeName = "TimestampClip";
    private boolean selected = false;
    protected String name;
    protected boolean visible;
    protected long startTime;
    protected long endTime;
    protected float width;
    protected float height;
    protected int trackType;
    protected int zOrder;
    /**
     * A value of -1 means there is no fade offset. MediaClipItem assigns -1 to every tile except
     * the one at thumbnail index 0.
     */
    protected float fadeOffset = -1;
    private int trackIndex;
    /**
     * Subtracted from width in getBounds. This class has no setter for it, so it stays 0 here.
     */
    protected float trimEnd = 0;
    /**
     * Divides startTime in toTimestamp, so it must not be 0.
     */
    protected float speed = 1;
    protected float thumbWidth;
    protected int repeatCount = 1;

    public boolean isSelected() {
        return selected;
    }

    public TimestampClip setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public String getName() {
        return name;
    }

    public TimestampClip setName(String name) {
        this.name = name;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public TimestampClip setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public TimestampClip setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * Stores the argument as trackIndex. MediaClipItem passes a trim offset here.
     */
    public TimestampClip setTrackIndex(int trimOffset) {
        this.trackIndex = trimOffset;
        return this;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public int getZOrder() {
        return zOrder;
    }

    public TimestampClip setZOrder(int zOrder) {
        this.zOrder = zOrder;
        return this;
    }

    public float getThumbWidth() {
        return thumbWidth;
    }

    public TimestampClip setThumbWidth(float thumbWidth) {
        this.thumbWidth = thumbWidth;
        return this;
    }

    public float getWidth() {
        return width;
    }

    public TimestampClip setWidth(float width) {
        this.width = width;
        return this;
    }

    public float getHeight() {
        return height;
    }

    public TimestampClip setHeight(float height) {
        this.height = height;
        return this;
    }

    public int getTrackType() {
        return trackType;
    }

    public TimestampClip setTrackType(int trackType) {
        this.trackType = trackType;
        return this;
    }

    public float getFadeOffset() {
        return fadeOffset;
    }

    public TimestampClip setFadeOffset(float fadeOffset) {
        this.fadeOffset = fadeOffset;
        return this;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public TimestampClip setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public TimestampClip setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    /**
     * Half the width minus clipOffset, clamped to the range 0 to width. With width 200: clipOffset
     * 30 gives 70, clipOffset 150 gives 0, and clipOffset -300 gives 200.
     */
    private float getMargin(int clipOffset) {
        float maxOffset = width / 2;
        return Math.min(width, Math.max(maxOffset - clipOffset, 0));
    }

    /**
     * For example, startTime 2,000,000, speed 2, margin 70 and scaleOfPixelToMs 100 give 1,000,000
     * + 700,000 = 1,700,000.
     */
    public float toTimestamp(float scaleOfPixelToMs, int clipOffset) {
        float margin = getMargin(clipOffset);
        return startTime / speed + margin * 1000000f / scaleOfPixelToMs;
    }

    public RectF getBounds() {
        return new RectF(0, 0, width - trimEnd, height);
    }

    public boolean isVisible() {
        return visible;
    }

    public TimestampClip setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isLocked() {
        return false;
    }
}
