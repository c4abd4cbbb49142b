/*
 * Wraps a clip and derives its on-screen geometry from clip timing through TrackTimeUtils. Start
 * and end times map to pixel positions, width is the difference of the truncated positions, and
 * updateBounds fills a Rect for a given row. Horizontal edges depend on optional left and right
 * corrections. Vertical edges come from row spans when drawn full and from row top and bottom
 * otherwise.
 */
package com.jalralin.track.clip;

import android.graphics.Color;
import android.graphics.Rect;

import com.jalralin.instashot.videoengine.VideoClipInfo;

public abstract class BaseClipItem<T extends VideoClipInfo> {

    protected T clip;
    protected int color = Color.parseColor("#F42F56");

    public BaseClipItem(T clip) {
        this.clip = clip;
    }

    public T getClip() {
        return clip;
    }

    public int getColor() {
        return color;
    }

    public long getStartTime() {
        return clip.startTime;
    }

    public long getEndTime() {
        // End is start plus duration, e.g. start 2000 and duration 500 give 2500.
        return clip.startTime + clip.getDuration();
    }
    
    public int getWidth() {
        // Each edge is truncated to int separately before subtracting, e.g. pixels 10.7 and 30.2
        // give 30 - 10 = 20.
        return (int) TrackTimeUtils.timeToPixel(getEndTime()) - (int) TrackTimeUtils.timeToPixel(getStartTime());
    }

    public int getMinWidth() {
        return TrackTimeUtils.getMinWidth();
    }

    public int getRowHeight() {
        return (int) TrackTimeUtils.getRowHeight();
    }

    public int getClipType() {
        return clip.clipType;
    }

    public void updateBounds(Rect r, long leftCorrection, long rightCorrection, boolean full, int row) {
        int left = (int) TrackTimeUtils.timeToPixel(clip.startTime);
        int right = (int) TrackTimeUtils.timeToPixel(getEndTime());
        // Without a positive left correction the start offset is added to the pixel start; with
        // one, the correction in pixels is subtracted and no offset is applied.
        if (leftCorrection <= 0) {
            r.left = TrackTimeUtils.getStartOffset() + left;
        } else {
            r.left = left - (int) TrackTimeUtils.timeToPixel(leftCorrection);
        }
        // right takes one of three values: the max width when the end time exceeds the pixel value
        // of the end offset plus the correction, the end offset plus the correction in pixels
        // minus the item's right pixel otherwise, or 0 when there is no positive correction.
        if (rightCorrection > 0) {
            if (getEndTime() > TrackTimeUtils.timeToPixel(TrackTimeUtils.getEndOffset()) + rightCorrection) {
                r.right = TrackTimeUtils.getMaxWidth();
            } else {
                int correction = (int) TrackTimeUtils.timeToPixel(rightCorrection);
                r.right = TrackTimeUtils.getEndOffset() + correction - right;
            }
        } else {
            r.right = 0;
        }
        int top, bottom;
        // In full mode row 0 gets half the row span on top and half the aux span below, row 2 the
        // reverse, and any other row half the row span on both; outside full mode every row uses
        // the same row top and bottom.
        if (full) {
            if (row == 0) {
                top = TrackTimeUtils.getRowSpan()/ 2;
                bottom = TrackTimeUtils.getAuxRowSpan()/ 2;
            } else if (row == 2) {
                top = TrackTimeUtils.getAuxRowSpan()/ 2;
                bottom = TrackTimeUtils.getRowSpan()/ 2;
            } else {
                top = TrackTimeUtils.getRowSpan()/ 2;
                bottom = TrackTimeUtils.getRowSpan()/ 2;
            }
        } else {
            if (row == 0) {
                top = TrackTimeUtils.getRowTop();
                bottom = TrackTimeUtils.getRowBottom();
            } else if (row == 2) {
                top = TrackTimeUtils.getRowTop();
                bottom = TrackTimeUtils.getRowBottom();
            } else {
                top = TrackTimeUtils.getRowTop();
                bottom = TrackTimeUtils.getRowBottom();
            }
        }
        r.top = top;
        r.bottom = bottom;
    }

    public abstract String getDisplayName();

    public abstract String getPath();
}
