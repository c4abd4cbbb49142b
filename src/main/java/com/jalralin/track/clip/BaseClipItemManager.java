/*
 * Keeps a track's clip items in main rows, a map from row index to a list in column order, plus
 * auxiliary rows that hold placeholder items from construction. Insert, change, remove and clear
 * events are handed to the TrackTimeUtils object that the subclass's getPath returns, and that
 * object edits the main rows map. The public add, update, remove and clear methods route through
 * those same events. Queries find items by row and column, by a flat index across rows, or by
 * timestamp. The time-editing methods set a clip's start or duration and then report it as
 * changed.
 */
package com.jalralin.track.clip;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.track.ClipChangeListener;
import com.jalralin.track.TrackCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseClipItemManager<T extends VideoClipInfo, K extends BaseClipItem<T>> implements ClipChangeListener<T> {
    /**
     * Main rows keyed by row index; updateIndexes keeps each clip's column equal to its list
     * position.
     */
    protected final Map<Integer, List<K>> rows;
    /**
     * Auxiliary rows are filled only by the constructor and are not cleared by onItemCleared.
     */
    protected final Map<Integer, List<K>> auxRows;
    protected final Context context;
    /**
     * Row count from getDefaultRowCount (3 unless overridden); it bounds placeholder filling and
     * is passed to insertClip.
     */
    protected int rowCount;
    protected final TrackTimeUtils<T, K> timeline;
    protected TrackCallback listener;

    BaseClipItemManager(Context context) {
        this.rows = new ArrayMap<>();
        this.auxRows = new ArrayMap<>();
        this.context = context;
        // rowCount must be set before fillPlaceholders, whose loop runs over it.
        // getDefaultRowCount and getPath run during construction, before subclass fields are
        // initialised, so overrides must not rely on those fields.
        this.rowCount = getDefaultRowCount();
        timeline = getPath();
        fillPlaceholders(auxRows);
    }

    /**
     * Gives each row below rowCount that is missing or empty a new list, holding the subclass's
     * placeholder when one is returned; rows that already hold items are left alone.
     */
    private void fillPlaceholders(Map<Integer, List<K>> rows) {
        for (int i = 0; i < rowCount; i++) {
            List<K> clipItems = rows.get(i);
            if (clipItems == null || clipItems.size() <= 0) {
                clipItems = new ArrayList<>();
                K placeholder = createPlaceholder(i);
                if (placeholder != null) {
                    clipItems.add(placeholder);
                }
                rows.put(i, clipItems);
                AppLog.logError("BaseClipItemManager", "filled Placeholder item, row=" + i);
            }
        }
    }

    /**
     * Writes each list index back as the clip's column, e.g. removing column 1 from [a, b, c]
     * makes c column 1.
     */
    private void updateIndexes(List<K> items) {
        for (int i=0; i<items.size(); i++) {
            BaseClipItem aItem = items.get(i);
            aItem.clip.setColumn(i);
        }
    }

    protected abstract K createPlaceholder(int row);

    protected abstract TrackTimeUtils<T, K> getPath();

    public void setListener(TrackCallback listener) {
        this.listener = listener;
    }

    public TrackTimeUtils<T, K> getTimeline() {
        return timeline;
    }

    public int getMaxColumnCount() {
        // Counts row entries, not columns: the larger of the two maps' sizes.
        return Math.max(rows.size(), auxRows.size());
    }

    public int getItemCount(int row) {
        int count;
        count = getMainCount(row);
        // Falls back to the auxiliary row only when the main row is missing or empty, so a row
        // with no clips reports its placeholder count.
        if (count <= 0) {
           count = getAuxCount(row);
        }
        return count;
    }

    public int getMainCount(int row) {
        List<K> main = rows.get(row);
        if (main != null) {
            return main.size();
        } else {
            return 0;
        }
    }

    /**
     * Sums the sizes of every main row.
     */
    public int getClip() {
        int count = 0;
        Collection<List<K>> rowSet = rows.values();
        Iterator< List<K>> iterator = rowSet.iterator();
        while (iterator.hasNext()) {
            List<K> row = iterator.next();
            count += row.size();
        }
        return count;
    }

    public int getAuxCount(int row) {
        List<K> aux = auxRows.get(row);
        if (aux != null) {
            return aux.size();
        } else {
            return 0;
        }
    }

    public K getItem(int row, int column) {
        List<K> mainRow = rows.get(row);
        if (mainRow != null && column < mainRow.size() && column >= 0) {
            return mainRow.get(column);
        } else {
            return null;
        }
    }

    /**
     * Treats the main rows as one sequence in the map's iteration order. E.g. with rows of sizes 2
     * and 3 and index 3: count reaches 2, then 5, and the item is row.get(3 - (5 - 3)), the second
     * item of the second row. Returns null past the end.
     */
    public K getItemAt(int index) {
        Collection<List<K>> rowSet = rows.values();
        K item = null;
        Iterator iterator = rowSet.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            List<K> row = (List<K>) iterator.next();
            count += row.size();
            if (index < count) {
                item = row.get(index - (count - row.size()));
                break;
            }
        }
        return item;
    }

    public K getAuxItem(int row, int column) {
        List<K> auxRow = auxRows.get(row);
        if (auxRow != null && column < auxRow.size() && column >= 0) {
            return auxRow.get(column);
        } else {
            return null;
        }
    }

    public void moveItem(int fromRow, int fromColumn, int toRow, int toColumn) {
        // Rejects any negative position, and also a source column past the end of its row; a
        // missing target row is created.
        if (fromRow < 0 || fromColumn < 0 || toRow < 0 || toColumn < 0) {
            AppLog.logError("BaseClipItemManager", "exchanged clipItem failed, fromRow=" + fromRow + ", fromColumn=" + fromColumn + ", toRow=" + toRow + ", toColumn=" + toColumn);
            return;
        }
        List<K> from = rows.get(fromRow);
        List<K> to = rows.get(toRow);

        if (fromColumn > from.size() - 1) {
            AppLog.logError("BaseClipItemManager", "exchanged clipItem failed, fromColumn=" + fromColumn + ", toColumn=" + toColumn);
            return;
        }

        if (to == null) {
            to = new ArrayList<K>();
            rows.put(toRow, to);
        }
        K exchange = from.get(fromColumn);
        T clip = exchange.getClip();
        // The clip's row and column are set before the move; renumbering afterwards then gives
        // every clip in both rows its list index.
        if (clip != null) {
            clip.setRow(toRow);
            clip.setColumn(toColumn);
        }
        // Removal comes first, so when both rows are the same list, toColumn indexes the list
        // without the moved item.
        from.remove(fromColumn);
        to.add(toColumn, exchange);

        updateIndexes(from);
        updateIndexes(to);
    }

    public List<K> getRow(int row) {
        return rows.get(row);
    }

    public List<K> getAuxRow(int row) {
        return auxRows.get(row);
    }

    public int getDefaultRowCount() {
        return 3;
    }

    @Override
    public void onItemCleared() {
        AppLog.logError("BaseClipItemManager", "onItemClear");
        // Only main rows are cleared; auxiliary placeholders stay.
        rows.clear();
        timeline.reset();
    }

    @Override
    public void onItemChanged(T item) {
        AppLog.logError("BaseClipItemManager", "onItemChanged");
        timeline.updateClip(rows, item);
    }

    @Override
    public void onItemInserted(T item) {
        AppLog.logError("BaseClipItemManager", "onItemInserted");
        timeline.insertClip(rows, rowCount, item);
    }

    @Override
    public void onItemRemoved(T clip) {
        AppLog.logError("BaseClipItemManager", "onItemRemoved");
        timeline.removeClip(rows, clip);
    }

    /**
     * Counts rows that have an item active at timestamp. Each row's scan stops at its first match
     * or at the first item starting after timestamp. The start test allows timeline.duration of
     * slack, e.g. with duration 1000000 an item spanning 5000 to 6000 counts at timestamp 1000,
     * since 5000 <= 1001000 and 1000 <= 6000.
     */
    public int countActiveAt(long timestamp) {
        int count = 0;
        Iterator<Map.Entry<Integer, List<K>>> it = rows.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, List<K>> entry = it.next();
            List<K> row = entry.getValue();
            Iterator<K> itCol = row.iterator();
            while (itCol.hasNext()) {
                K item = itCol.next();
                if (item.getStartTime() <= timeline.duration + timestamp && timestamp <= item.getEndTime()) {
                    count++;
                    break;
                } else if (item.getStartTime() > timestamp) {
                    break;
                }
            }
        }
        return count;
    }

    public boolean hasSpaceAt(long timestamp) {
        // There is space while fewer than three rows are busy; 3 equals the default row count.
        return countActiveAt(timestamp) < 3;
    }

    /**
     * Matches clips by reference, not equals, and returns null when the clip is in no main row.
     */
    public K findItem(T clip) {
        Iterator<Map.Entry<Integer, List<K>>> it = rows.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, List<K>> entry = it.next();
            List<K> row = entry.getValue();
            Iterator<K> itCol = row.iterator();
            while (itCol.hasNext()) {
                K item = itCol.next();
                if (item.getClip() == clip) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Moves the start or the end of the clip to the timestamp, limited by its neighbours in the row.
     * @return whether the requested timestamp was applied.
     */
    public boolean adjustClipTime(boolean adjustStart, long adjustTimestamp, T clip) {
        boolean canDraw = false;

        if (adjustStart) {
            // A clip with an item before it cannot start at or before that item's end. The start
            // clamps to end + 1 and the duration grows by the shift, so the clip's end stays put.
            // E.g. previous item ends at 1000, clip spans 1500 to 2500, asking 800 gives start
            // 1001 and duration 1499, and false is returned.
            if (clip.column > 0) {
                List<K> aClipItems = rows.get(clip.row);
                BaseClipItem beforeClipItem = aClipItems.get(clip.column - 1);
                if (beforeClipItem.getEndTime() < adjustTimestamp) {
                    long difference = clip.startTime - adjustTimestamp;
                    clip.startTime = adjustTimestamp;
                    clip.duration += difference;
                    canDraw = true;
                }  else {
                    long difference = clip.startTime - (beforeClipItem.getEndTime() + 1);
                    clip.startTime = beforeClipItem.getEndTime() + 1;
                    clip.duration += difference;
                }
            } else {
                // The first clip takes any start with no lower bound, and success is reported only
                // when the start actually changes.
                if (adjustTimestamp != clip.startTime) {
                    long difference = clip.startTime - adjustTimestamp;
                    clip.startTime = adjustTimestamp;
                    clip.duration += difference;
                    canDraw = true;
                }
            }
        } else {
            if (clip.column == rows.get(clip.row).size() - 1) {
                // For the last clip, success depends on the timestamp differing from the start,
                // not from the old end.
                if (adjustTimestamp != clip.startTime) {
                    clip.duration = adjustTimestamp - clip.startTime;
                    canDraw = true;
                }
            } else {
                List<K> aClipItems = rows.get(clip.row);
                // beforeClipItem here is the item after the clip. When timestamp reaches its
                // start, the end clamps to one before it, e.g. next item starts at 3000, clip
                // starts at 2000, asking 3500 gives duration 999 and returns false.
                BaseClipItem beforeClipItem = aClipItems.get(clip.column + 1);
                if (beforeClipItem.getStartTime() > adjustTimestamp) {
                    clip.duration = adjustTimestamp - clip.startTime;
                    canDraw = true;
                } else {
                    clip.duration = beforeClipItem.getStartTime() - 1 - clip.startTime;
                }
            }
        }

        // Runs for clamped requests too, so the timeline sees every change made above.
        onItemChanged(clip);
        return canDraw;
    }

    public void clearRows() {
        rows.clear();
    }

    public void addItem(T item) {
        onItemInserted(item);
    }

    public void removeItem(T item) {
        onItemRemoved(item);
    }

    public void updateItem(T item) {
        onItemChanged(item);
    }

    public List<K> getItems(int row) {
        return getRow(row);
    }

    /**
     * Empties the rows and resets the timeline.
     */
    public void clear() {
        onItemCleared();
    }

    /**
     * Empties the rows and lets go of the panel callback.
     */
    public void release() {
        onItemCleared();
        // Cleared after the rows, so MediaClipItemManager's timeline gets a null callback from
        // getCallback afterwards.
        listener = null;
    }

    public boolean isAvailableAt(long timestamp) {
        return hasSpaceAt(timestamp);
    }

    /**
     * The index (as getItemAt counts) of the first item that spans the timestamp, or -1.
     */
    public int findItemIndex(long timestamp) {
        // Counts items in the same order as getItemAt, so the result fetches the same item there.
        // Unlike countActiveAt, there is no duration slack and each row is scanned in full.
        int index = 0;
        for (List<K> row : rows.values()) {
            for (K item : row) {
                if (item.getStartTime() <= timestamp && timestamp <= item.getEndTime()) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Moves the clip along its row so that its start (head) or its end lands on timestamp. Returns
     * false, leaving the clip where it was, when that place overlaps another item of the row.
     */
    public boolean moveItem(boolean head, long timestamp, T clip) {
        // For a tail move the start is timestamp minus duration, e.g. duration 500 with the end at
        // 2000 gives start 1500; a negative start is refused.
        long start = head ? timestamp : timestamp - clip.getDuration();
        if (start < 0) {
            return false;
        }
        K self = findItem(clip);
        // The clip must be found in the main rows, and fits checks the span within the clip's own
        // row, with the item itself passed in.
        if (self == null || !timeline.fits(rows.get(clip.row), start, start + clip.getDuration(), self)) {
            return false;
        }
        // Only the start changes and the duration is kept; the change event then lets the timeline
        // update the rows.
        clip.startTime = start;
        onItemChanged(clip);
        return true;
    }
}
