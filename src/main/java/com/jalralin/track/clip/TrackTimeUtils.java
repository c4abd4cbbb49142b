package com.jalralin.track.clip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.track.TrackCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The timeline of a track. Statically, the scale between time (µs) and pixels and the metrics of
 * the track layout: time 0 sits half a screen from the left edge. Per track, the rows of items
 * kept in start order: inserting, updating, removing and locating items.
 */
public abstract class TrackTimeUtils<T extends VideoClipInfo, K extends BaseClipItem<T>> {

    /**
     * How far ahead of a time an item still counts as active, in µs.
     */
    public long duration;

    /**
     * How far ahead of the current time an item is already listed, in µs.
     */
    public long lookAhead;

    private final ClipItemComparator<T, K> comparator = new ClipItemComparator<>();

    protected abstract K createItem(T clip);

    protected abstract TrackCallback getCallback();

    private static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    private static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Pixels per second of timeline: one thumbnail of the clip strip.
     */
    public static float getPixelsPerSecond() {
        return ClipSizeHelper.getItemWidth();
    }

    public static float timeToPixel(long timeUs) {
        return timeUs / 1000000f * getPixelsPerSecond();
    }

    public static float timeToOffset(long timeUs) {
        return timeToPixel(timeUs);
    }

    public static float timestampToOffset(long timeUs) {
        return timeToPixel(timeUs);
    }

    public static float timeUsToPixels(long timeUs) {
        return timeToPixel(timeUs);
    }

    public static float toPixels(long timeUs) {
        return timeToPixel(timeUs);
    }

    public static float timestampToPixels(long timeUs) {
        return timeToPixel(timeUs);
    }

    public static long pixelToTime(float pixel) {
        return (long) (pixel / getPixelsPerSecond() * 1000000f);
    }

    public static long offsetToTimestamp(float pixel) {
        return pixelToTime(pixel);
    }

    public static long pixelsToTimeUs(float pixel) {
        return pixelToTime(pixel);
    }

    public static long toTime(float pixel) {
        return pixelToTime(pixel);
    }

    /**
     * Space before time 0 and after the end of the timeline: half the screen.
     */
    public static int getStartOffset() {
        return getScreenWidth() / 2;
    }

    public static int getEndOffset() {
        return getScreenWidth() / 2;
    }

    /**
     * The band at either edge of a track in which a dragged item or handle scrolls the timeline.
     */
    public static int getEndPadding() {
        return (int) dp(32);
    }

    public static float getVisibleWidth() {
        return getScreenWidth();
    }

    /**
     * The widest an item may be drawn.
     */
    public static int getMaxWidth() {
        return getScreenWidth();
    }

    /**
     * Height of a clip when the track is open (rounded, with its name or icon).
     */
    public static int getMinWidth() {
        return (int) dp(32);
    }

    /**
     * Height of a clip when the track is folded (a thin bar).
     */
    public static float getRowHeight() {
        return dp(8);
    }

    public static int getRowSpan() {
        return (int) dp(8);
    }

    public static int getAuxRowSpan() {
        return (int) dp(4);
    }

    public static int getRowTop() {
        return (int) dp(2);
    }

    public static int getRowBottom() {
        return (int) dp(2);
    }

    public static float getItemGap() {
        return dp(2);
    }

    public static float getSpacing() {
        return dp(4);
    }

    public static long getMinDuration() {
        return StickerDefaults.minDuration;
    }

    /**
     * Places an item at a time: it starts at startTime, plays its source from trimStart and lasts
     * duration.
     */
    public static void initItemTime(VideoClipInfo item, long startTime, long trimStart, long duration) {
        item.startTime = startTime;
        item.trimStart = trimStart;
        item.trimEnd = trimStart + duration;
        item.duration = duration;
    }

    public void reset() {
        TrackCallback callback = getCallback();
        if (callback != null) {
            callback.onReset();
        }
    }

    private K find(Map<Integer, List<K>> rows, T clip) {
        for (List<K> row : rows.values()) {
            for (K item : row) {
                if (item.getClip() == clip) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Keeps a row in start order and gives each clip its row and column.
     */
    private void sortRow(List<K> row, int rowIndex) {
        Collections.sort(row, comparator);
        for (int i = 0; i < row.size(); i++) {
            T clip = row.get(i).getClip();
            clip.setRow(rowIndex);
            clip.setColumn(i);
        }
    }

    private void refresh() {
        TrackCallback callback = getCallback();
        if (callback != null) {
            callback.onRefresh();
        }
    }

    public void updateClip(Map<Integer, List<K>> rows, T clip) {
        if (find(rows, clip) == null) {
            return;
        }
        List<K> row = rows.get(clip.row);
        if (row != null) {
            sortRow(row, clip.row);
        }
        refresh();
    }

    /**
     * The clip goes to its own row when it fits there, else to the first row with room, else to
     * a new row after the last one.
     */
    public void insertClip(Map<Integer, List<K>> rows, int rowCount, T clip) {
        K item = createItem(clip);
        int oldCount = rows.size();
        int target = -1;
        if (clip.row >= 0 && fits(rows.get(clip.row), clip.getStartTime(), clip.getEndTime(), null)) {
            target = clip.row;
        } else {
            for (int i = 0; i < Math.max(rowCount, rows.size()); i++) {
                if (fits(rows.get(i), clip.getStartTime(), clip.getEndTime(), null)) {
                    target = i;
                    break;
                }
            }
        }
        if (target < 0) {
            target = Math.max(rowCount, rows.size());
        }
        List<K> row = rows.get(target);
        if (row == null) {
            row = new ArrayList<>();
            rows.put(target, row);
        }
        row.add(item);
        sortRow(row, target);
        TrackCallback callback = getCallback();
        if (callback != null && rows.size() != oldCount) {
            callback.onRowChanged(oldCount);
        }
        refresh();
    }

    public void removeClip(Map<Integer, List<K>> rows, T clip) {
        for (Map.Entry<Integer, List<K>> entry : rows.entrySet()) {
            List<K> row = entry.getValue();
            for (int i = 0; i < row.size(); i++) {
                if (row.get(i).getClip() == clip) {
                    row.remove(i);
                    sortRow(row, entry.getKey());
                    refresh();
                    return;
                }
            }
        }
    }

    /**
     * Whether start..end overlaps no item of the row other than self.
     */
    boolean fits(List<K> row, long start, long end, K self) {
        if (row == null) {
            return true;
        }
        for (K item : row) {
            if (item == self || item.getClip() == (self != null ? self.getClip() : null)) {
                continue;
            }
            if (start < item.getEndTime() && item.getStartTime() < end) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first row where the probe's start is free, and the column it would take there.
     */
    public ClipLocation locate(Map<Integer, List<K>> rows, K probe, int rowCount) {
        long time = probe.getStartTime();
        for (int i = 0; i < rowCount; i++) {
            List<K> row = rows.get(i);
            int column = 0;
            boolean free = true;
            if (row != null) {
                for (K item : row) {
                    if (item.getStartTime() <= time && time < item.getEndTime()) {
                        free = false;
                        break;
                    }
                    if (item.getStartTime() <= time) {
                        column++;
                    }
                }
            }
            if (free) {
                return new ClipLocation(i, column);
            }
        }
        return new ClipLocation(-1, -1);
    }

    /**
     * The offsets of one item in its row: the gap after the previous item (or the start offset)
     * on the left, the rest of the timeline after the last item on the right.
     */
    public void layoutClip(BaseClipItem prev, BaseClipItem item, BaseClipItem next, Rect outRect, int row,
                           int column, int count, long duration, boolean enabled) {
        long leftCorrection = prev != null ? prev.getEndTime() : 0;
        long rightCorrection = next == null ? Math.max(duration, item.getEndTime()) : 0;
        item.updateBounds(outRect, leftCorrection, rightCorrection, enabled, row);
    }

    /**
     * Where a row scrolled by offset pixels stands: [0] the index of the item under the left edge
     * (or the next one), [1] where that item's slot (the item and its left offset from
     * layoutClip) begins relative to the view.
     */
    public float[] computePositions(Context context, List items, float offset, int count, long duration) {
        if (items == null || items.isEmpty()) {
            return new float[]{0, 0};
        }
        long time = pixelToTime(offset - 2 * getStartOffset());
        for (int i = 0; i < items.size(); i++) {
            BaseClipItem item = (BaseClipItem) items.get(i);
            if (time < item.getEndTime()) {
                return new float[]{i, getSlotLeft(items, i, offset)};
            }
        }
        return new float[]{items.size() - 1, getSlotLeft(items, items.size() - 1, offset)};
    }

    /**
     * Time t shows at startOffset + timeToPixel(t) - (offset - startOffset): the slot of an item
     * begins at the end of the item before it, the first one's half a screen before time 0.
     */
    private static float getSlotLeft(List items, int index, float offset) {
        long before = index > 0 ? ((BaseClipItem) items.get(index - 1)).getEndTime() : 0;
        return (index > 0 ? 2 : 1) * getStartOffset() + timeToPixel(before) - offset;
    }
}
