package com.jalralin.track.utils;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.track.clip.TrackTimeUtils;

/**
 * Geometry of a transition between two clips on the strip. The transition area is split by its
 * diagonal (bottom-left to top-right): the lower-right triangle is the start edge of the next clip,
 * the upper-left triangle the end edge of the clip before it. The edge methods clip the canvas to
 * their triangle and leave its outline in the given path.
 */
public class ClipEdgeRenderer {

    public void drawStartEdge(Canvas canvas, RectF bounds, Path path) {
        path.reset();
        path.moveTo(bounds.left, bounds.bottom);
        path.lineTo(bounds.right, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.close();
        canvas.clipPath(path);
    }

    public void drawEndEdge(Canvas canvas, RectF bounds, Path path) {
        path.reset();
        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds.right, bounds.top);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();
        canvas.clipPath(path);
    }

    /**
     * Source part of a thumbnail tile (from its trim offset, as wide as the tile) and where it goes:
     * at x left, y top, unscaled.
     */
    public void layoutThumbnail(TimestampClip item, Rect src, RectF dst, float left, float top) {
        src.left = Math.max(0, item.getTrackIndex());
        src.top = 0;
        src.right = src.left + (int) (item.getWidth() - item.getTrimEnd());
        src.bottom = (int) item.getHeight();
        dst.left = left;
        dst.top = top;
        dst.right = left + (src.right - src.left);
        dst.bottom = top + (src.bottom - src.top);
    }

    /**
     * An icon of the given size centred on the area.
     */
    public void layoutIcon(Rect out, RectF bounds, float top, int size) {
        int centerX = (int) bounds.centerX();
        int centerY = (int) (bounds.top + (bounds.height()) / 2f);
        out.left = centerX - size / 2;
        out.right = out.left + size;
        out.top = centerY - size / 2;
        out.bottom = out.top + size;
    }

    /**
     * The transition area after clip index: from the start of the next clip to the end of this one
     * on the timeline (pixels from the timeline start), trackHeight high from top. While the
     * selected clip's left edge is dragged (mode 1) the boundaries before it move right by dragX;
     * while its right edge is dragged (mode 2) the boundaries from it on move left by dragX.
     */
    public void layoutTransition(RectF out, MediaClipManager clipManager, MediaClipItemManager itemManager,
                                 int index, float top, int dragMode, float dragX, int selectedIndex,
                                 int trackHeight) {
        long end = clipManager.getClipEndTime(index);
        long nextStart = index + 1 < clipManager.getClipCount() ? clipManager.getClipStartTime(index + 1) : end;
        float left = TrackTimeUtils.timeToOffset(Math.min(nextStart, end));
        float right = TrackTimeUtils.timeToOffset(end);
        if (dragX > 0) {
            if (dragMode == 1 && index < selectedIndex) {
                left += dragX;
                right += dragX;
            } else if (dragMode == 2 && index >= selectedIndex) {
                left -= dragX;
                right -= dragX;
            }
        }
        out.set(left, top, right, top + trackHeight);
    }
}
