/*
 * Draws one filled rectangle per clip of a TrackLayout as a timeline decoration, shifted left by a
 * horizontal scroll offset that setStart adds to and setDuration replaces. draw walks the layout's
 * columns, caps each clip's end at the layout's duration and asks computeRect for pixel bounds. A
 * rect that starts inside the selected clip is pushed to that clip's end, and rects wholly off
 * screen are dropped. selectClipAt and clearSelection keep the selected clip and report selecting,
 * deselecting and moving to an optional Listener.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.jalralin.baseutils.utils.AppVersionInfo;
import com.jalralin.track.TrackItem;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.layouts.TrackLayout;

import java.util.List;

public class ClipRectDecoration extends TrackItem {

    private final String tag = "RectDecoration";

    private final TrackLayout trackLayout;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel sizes fixed once in the constructor; every rect shares the same vertical band, 3 dp
     * down and 27 dp tall, whatever its row.
     */
    private final float topPadding;
    private final float itemHeight;
    private final float timelineOffset;
    private final float screenWidth;

    private Listener listener2;
    /**
     * Horizontal scroll in pixels, subtracted from every rect by draw's canvas translate.
     */
    private float offset = 0;
    /**
     * Shared by every computeRect call, so the array it returns is overwritten by the next call
     * and must be read before calling again.
     */
    private final int[] rectBuffer = new int[4];
    private BaseClipItem selectedClip;

    public ClipRectDecoration(Context context, TrackLayout trackLayout) {
        this.trackLayout = trackLayout;
        screenWidth = AppVersionInfo.getScreenWidth(context);
        topPadding = dpToPx(context, 3);
        itemHeight = dpToPx(context, 27);
        timelineOffset = TrackTimeUtils.getStartOffset();
    }

    private static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    private int[] computeRect(long itemStart, long itemEnd, int row) {
        // Trims the part of an item that overlaps the selected clip: with a selection spanning
        // 1000..5000, an item 3000..8000 is drawn from 5000 to 8000, while an item 3000..4000
        // becomes 5000..4000 and returns null below.
        if (selectedClip != null && itemStart > selectedClip.getStartTime() && itemStart <= selectedClip.getEndTime()) {
            itemStart = selectedClip.getEndTime();
        }
        if (itemStart >= itemEnd) {
            return null;
        }
        // Left and right are timeline pixels plus the start offset, without scroll; the visibility
        // test subtracts offset only to compare against the screen width.
        int left = (int) (timelineOffset + TrackTimeUtils.timeToOffset(itemStart));
        int right = (int) (timelineOffset + TrackTimeUtils.timeToOffset(itemEnd));
        rectBuffer[0] = left;
        rectBuffer[1] = (int) (topPadding);
        rectBuffer[2] = right;
        rectBuffer[3] = (int) (topPadding + itemHeight);
        // Skip rects that lie entirely outside the visible area
        if ((int) (left - offset) >= screenWidth || (int) (right - offset) <= 0) {
            return null;
        }
        return rectBuffer;
    }

    @Override
    public void draw(Canvas canvas) {
        // Apply horizontal scroll offset
        int saveCount = canvas.save();
        // Draws in timeline coordinates so each rect's x needs no per-rect scroll math;
        // restoreToCount at the end undoes the shift for later drawing.
        canvas.translate(-offset, 0);

        final int columns = trackLayout.getColumnCount();
        final long totalDuration = trackLayout.getDuration();

        for (int i = 0; i < columns; i++) {
            BaseClipItem clip = trackLayout.getItemAt(i);
            if (clip == null || clip.getClip() == null) {
                // Empty or invalid clip slot
                continue;
            }

            long start = clip.getStartTime();
            // A clip running past the layout's duration is cut at it; if that leaves end at or
            // before start, computeRect returns null and nothing is drawn.
            long endClipped = Math.min(clip.getEndTime(), totalDuration);

            int[] rect = computeRect(start, endClipped, clip.getClip().row);
            if (rect == null) {
                // Skipped or invalid rect
                continue;
            }

            int color = clip.getColor();
            paint.setColor(color);

            canvas.drawRect(rect[0], rect[1], rect[2], rect[3], paint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setStart(float deltaX) {
        // Adds to the offset, whereas setDuration sets it outright and getDuration returns it.
        this.offset += deltaX;
    }

    @Override
    public void setDuration(float deltaY) {
        this.offset = deltaY;
    }

    @Override
    public float getDuration() {
        return this.offset;
    }

    @Override
    public void setRowAndColumn(int row, int startCol, int endCol) {
        // not used here
    }

    @Override
    public void setStartOnRow(float deltaX, int newColumn) {
        if (listener2 != null) {
            // newColumn is converted as a pixel value to a time and sent with the current
            // selectedClip, which is null when nothing is selected.
            long start = TrackTimeUtils.pixelToTime((float) newColumn);
            listener2.onClipMoved(selectedClip, start);
        }
    }

    /**
     * Picks the first clip in row 0, in list order, whose start is at or after timeOffset; when
     * none matches, selectedClip keeps its earlier value and the listener is still told.
     */
    public void selectClipAt(long timeOffset) {
        visible = true;
        List<BaseClipItem> clips = trackLayout.getRowItems(0);
        for (BaseClipItem clip : clips) {
            // Select the first clip starting at or after timeOffset
            if (timeOffset <= clip.getStartTime()) {
                selectedClip = clip;
                break;
            }
        }
        if (listener2 != null) {
            listener2.onClipSelected(selectedClip);
        }
    }

    public void clearSelection() {
        // The listener is called before selectedClip is cleared, so it receives the clip that is
        // being deselected.
        if (listener2 != null) {
            listener2.onClipDeselected(selectedClip);
        }
        visible = false;
        selectedClip = null;
    }

    // Listener interface
    public interface Listener {
        void onClipMoved(BaseClipItem clip, long timeOffsetMicros);
        void onClipSelected(BaseClipItem clip);
        void onClipDeselected(BaseClipItem clip);
    }

    public void setListener(Listener listener) {
        this.listener2 = listener;
    }
}
