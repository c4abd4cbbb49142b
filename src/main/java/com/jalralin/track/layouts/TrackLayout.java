/*
 * Maps rows of clip items from a data store onto a horizontal timeline and turns touch, drag and
 * trim gestures on those items into calls on a TrackAdapter listener. Subclasses supply the
 * duration, current time, view holders and the store itself. Most handlers look up the item at a
 * row and column, take its clip, and do nothing without a listener or clip. A trim gesture runs in
 * order: onItemFling seeds dragTime from the clip's edge, onItemScrolled moves and clamps it and
 * sets isDragging, getLimitedTime consumes that flag once, and onItemDrop snaps the edge and
 * resets dragTime.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.TrackCallback;
import com.jalralin.track.TrackContainer;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.BaseClipItemManager;
import com.jalralin.track.clip.StickerDefaults;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.utils.SnapController;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the clip data that gets edited and reported to the listener; K is the store's item wrapping
 * one T with timeline start, end and width.
 */
public abstract class TrackLayout<T extends VideoClipInfo, K extends BaseClipItem<T>> {

    /**
     * Quintic ease-out, f(t) = (t - 1)^5 + 1: f(0) = 0, f(1) = 1, and f(0.5) = 0.96875, so it
     * rises fast and flattens near 1.
     */
    private static final Interpolator decelerateInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Shifting t so the curve's flat part lands at t = 1.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public abstract XBaseViewHolder inflateViewHolder(ViewGroup parent, int viewType);

    /**
     * Called by onBindItemAt for a cell holding a primary item.
     */
    public abstract void fillClipView(XBaseViewHolder holder, K item);

    /**
     * Called by onBindItemAt for a cell that has only an auxiliary item.
     */
    public abstract void clearClipView(XBaseViewHolder holder, K item);

    /**
     * Upper time bound used by canExtendBy, scrollBy and calculateItemWidth, and passed to the
     * layout helper.
     */
    public abstract long getDuration();

    public abstract int getRowSpacing(int row);

    public abstract int getTrackCount();

    /**
     * Playhead time; findItemAtX and canExtendBy measure pixel offsets from it.
     */
    public abstract long getCurrentTime();

    public abstract K getItem(int position);

    /**
     * The result is what every listener call receives as itemOffsetX.
     */
    public abstract int getClipIndex(T item);

    /**
     * Called from the constructor, before any subclass field initializer has run.
     */
    protected abstract BaseClipItemManager<T, K> createDataStore(Context context);

    /**
     * Log tag used by setDataSetChangedCallback.
     */
    public String getTag() {
        return "TrackPanelCallback";
    }

    /**
     * Quintic ease-in, f(t) = t^5: f(0.5) = 0.03125, so the result stays tiny until t nears 1.
     */
    private static final Interpolator accelerateInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            return t * t * t * t * t;
        }
    };
    /**
     * Taken from the store in the constructor, so it is the store's own timeline.
     */
    protected final TrackTimeUtils<T, K> layoutHelper;
    protected BaseClipItemManager<T, K> dataStore;
    protected Context context;
    protected TrackContainer panelHost;
    protected TrackAdapter<T> listener;
    /**
     * Set by onItemScrolled and cleared by getLimitedTime, which returns -1 unless a scroll
     * happened since its last call.
     */
    protected boolean isDragging;
    /**
     * Edge time of the item being trimmed: seeded by onItemFling, advanced and clamped by
     * onItemScrolled, reset to 0 in onItemDrop.
     */
    protected long dragTime;
    /**
     * Passed through to layoutClip; starts false.
     */
    protected boolean enabled = false;
    boolean singleTapEnabled = true;
    boolean doubleTapEnabled = true;
    boolean longPressEnabled = true;
    /**
     * Taken from getRowSpacing(0) during construction.
     */
    protected int initialOffset;
    private int overlayColor;
    /**
     * -1 until setSelectedInfo stores a clip type.
     */
    private int selectedInfo = -1;
    /**
     * -1 marks the dimension as not yet loaded.
     */
    private int maxDragScrollPerFrame = -1;

    /**
     * Order matters: dataStore must exist before layoutHelper is read from it. getRowSpacing and
     * createDataStore are overridable calls made during construction, so overrides must not rely
     * on subclass fields.
     */
    public TrackLayout(Context context, TrackContainer panelHost, TrackAdapter<T> listener) {
        this.initialOffset = getRowSpacing(0);
        this.overlayColor = Color.parseColor("#80808080");
        this.context = context;
        this.panelHost = panelHost;
        this.listener = listener;
        this.dataStore = createDataStore(context);
        this.layoutHelper = dataStore.getTimeline();
    }

    /**
     * Reads the dimension resource on first use and caches it for later frames.
     */
    private int getMaxDragScrollPerFrame(RecyclerView parent) {
        if (this.maxDragScrollPerFrame == -1) {
            this.maxDragScrollPerFrame = parent.getResources().getDimensionPixelSize(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
        }
        return this.maxDragScrollPerFrame;
    }

    int getMaxRowCount() {
        return this.dataStore.getMaxColumnCount();
    }

    /**
     * Zero for every cell in the base class; subclasses may override.
     */
    public int getOffsetAt(int row, int col) {
        return 0;
    }

    int getItemCountAt(int rowIndex) {
        return this.dataStore.getItemCount(rowIndex);
    }

    public int getColumnCount() {
        return this.dataStore.getClip();
    }

    /**
     * Count passed to layout for a row's primary items; getRowHeight supplies the auxiliary
     * counterpart.
     */
    private int getRowWidth(int rowIndex) {
        return this.dataStore.getMainCount(rowIndex);
    }

    private int getRowHeight(int rowIndex) {
        return this.dataStore.getAuxCount(rowIndex);
    }

    /**
     * Null when there is no host.
     */
    protected long[] getTimeMarks() {
        return this.panelHost != null ? this.panelHost.getTimestamps() : null;
    }

    float getStartPadding() {
        return TrackTimeUtils.getStartOffset();
    }

    float getEndPadding() {
        return TrackTimeUtils.getEndPadding();
    }

    float getItemGap() {
        return TrackTimeUtils.getItemGap();
    }

    /**
     * Spacing plus the gap between items, both from TrackTimeUtils.
     */
    float getTotalSpacing() {
        return TrackTimeUtils.getSpacing() + TrackTimeUtils.getItemGap();
    }

    /**
     * Both conversions use TrackTimeUtils' shared scale, so they change together.
     */
    float timeToPixel(long time) {
        return TrackTimeUtils.timeToPixel(time);
    }

    long pixelToTime(float pixelOffsetPx) {
        return TrackTimeUtils.pixelToTime(pixelOffsetPx);
    }

    // Width of the item, shortened when its end reaches past the visible track area.
    protected int calculateItemWidth(K item) {
        int maxWidth = TrackTimeUtils.getMaxWidth();
        long duration = getDuration();
        long startTime = item.getStartTime();
        float maxWidthPx = maxWidth;
        // The limit is duration plus maxWidth converted to time; an item starting beyond it gets
        // width 0.
        if (startTime > pixelToTime(maxWidthPx) + duration) {
            return 0;
        }
        // An item ending past the limit loses its overhang: width 300, end at 1100px, duration at
        // 700px, maxWidth 200 gives overhang 200 and width 100 minus the end offset.
        if (item.getEndTime() > pixelToTime(maxWidthPx) + duration) {
            return (int) (item.getWidth() - (timeToPixel(item.getEndTime()) - timeToPixel(duration) - maxWidthPx) - TrackTimeUtils.getEndOffset());
        }
        return item.getWidth();
    }

    /**
     * Lays out the primary item at the cell with its row neighbours; if there is none, the
     * auxiliary item with its neighbours. With neither, outRect is left as given.
     */
    void layoutItem(Rect outRect, int rowIndex, int columnIndex) {
        BaseClipItem prev = this.dataStore.getItem(rowIndex, columnIndex - 1);
        BaseClipItem item = this.dataStore.getItem(rowIndex, columnIndex);
        BaseClipItem next = this.dataStore.getItem(rowIndex, columnIndex + 1);
        BaseClipItem prevMask = this.dataStore.getAuxItem(rowIndex, columnIndex - 1);
        BaseClipItem itemMask = this.dataStore.getAuxItem(rowIndex, columnIndex);
        BaseClipItem nextMask = this.dataStore.getAuxItem(rowIndex, columnIndex + 1);
        if (item != null) {
            ((TrackTimeUtils) this.layoutHelper).layoutClip(prev, item, next, outRect, rowIndex, columnIndex, getRowWidth(rowIndex), getDuration(), this.enabled);
        } else if (itemMask != null) {
            ((TrackTimeUtils) this.layoutHelper).layoutClip(prevMask, itemMask, nextMask, outRect, rowIndex, columnIndex, getRowHeight(rowIndex), getDuration(), this.enabled);
        }
    }

    /**
     * Uses the primary row when it has items, else the auxiliary row, and passes the count that
     * matches the chosen row.
     */
    float[] getPositions(int rowIndex, float offset) {
        List elements = this.dataStore.getRow(rowIndex);
        List maskElements = this.dataStore.getAuxRow(rowIndex);
        boolean usePrimary = elements != null && elements.size() > 0;
        return this.layoutHelper.computePositions(this.context,
                usePrimary ? elements : maskElements, offset,
                usePrimary ? getRowWidth(rowIndex) : getRowHeight(rowIndex),
                getDuration());
    }

    /**
     * Gathers distinct clips that cover time or start within lookAhead after it. Keying by clip id
     * keeps the first item found for a clip. Example: time 1000 and lookAhead 500 take a clip
     * starting at 1400 but not one starting at 1500 or later.
     */
    private List<T> getItemsAtTime(long time) {
        Map<Integer, T> map = new ArrayMap();
        int rowCount = this.dataStore.getDefaultRowCount();
        for (int i = 0; i < rowCount; i++) {
            List<K> items = this.dataStore.getRow(i);
            if (items != null && items.size() > 0) {
                for (K item : items) {
                    if (item != null && item.getClip() != null && !map.containsKey(item.getClip().id)) {
                        // Both ends inclusive, so a clip ending exactly at time counts.
                        if (item.getStartTime() <= time && time <= item.getEndTime()) {
                            map.put(item.getClip().id, item.getClip());
                        } else if (item.getStartTime() > time && item.getStartTime() - time < this.layoutHelper.lookAhead) {
                            map.put(item.getClip().id, item.getClip());
                        }
                    }
                }
            }
        }
        return new ArrayList(map.values());
    }

    /**
     * Returns the index where [itemStart, itemEnd] fits in the row without overlapping, or -1 on
     * overlap. currentItem is skipped, and once passed one is subtracted, so the index counts the
     * row without it. An empty or null row gives 0.
     */
    int getInsertPosition(int rowIndex, long itemStart, long itemEnd, K currentItem) {
        List<K> list = this.dataStore.getRow(rowIndex);
        if (list == null || list.size() <= 0) {
            return 0;
        }
        boolean foundSelf = false;
        int i = 0;
        // The scan stops at the first item starting after itemStart, so it expects the row ordered
        // by start time. Row [0-100, 200-300] with 120-180 returns 1; with 120-250 returns -1.
        // Touching edges are allowed.
        while (i < list.size()) {
            K item = list.get(i);
            if (item == currentItem) {
                foundSelf = true;
            } else if (itemStart < item.getStartTime()) {
                if (itemEnd <= item.getStartTime()) {
                    return i - (foundSelf ? 1 : 0);
                }
                return -1;
            } else if (itemStart < item.getEndTime()) {
                return -1;
            }
            i++;
        }
        return i - (foundSelf ? 1 : 0);
    }

    public K getItemAt(int pos) {
        return this.dataStore.getItemAt(pos);
    }

    public List<K> getRowItems(int rowIndex) {
        return this.dataStore.getRow(rowIndex);
    }

    K findItem(int rowIndex, int colIndex) {
        return this.dataStore.getItem(rowIndex, colIndex);
    }

    /**
     * Converts the x offset, less the start padding, to time after the playhead, and returns the
     * first row item whose inclusive range holds it, or null.
     */
    K findItemAtX(int rowIndex, float offset) {
        float time = ((float) getCurrentTime()) + TrackTimeUtils.pixelToTime(offset - TrackTimeUtils.getStartOffset());
        List<K> items = this.dataStore.getRow(rowIndex);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                K item = items.get(i);
                if (time >= ((float) item.getStartTime()) && time <= ((float) item.getEndTime())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Auto-scroll step per frame: sign of limit × max step × ease-out of min(1, |limit|/move) ×
     * ease-in of min(1, timeInside/2000). Max 20, limit 50, move 100: ease-out of 0.5 is 0.96875.
     * After 1000 ms the ease-in is 0.03125, so the product 0.6 truncates to 0. After 2000 ms or
     * more it is 19.
     */
    int getScrollDistance(RecyclerView v, float move, float limit, int direction, long timeInside) {
        float overscroll = (float) getMaxDragScrollPerFrame(v);
        float distanceInfluenceForSnapDuration = move;
        int scrollAmount = (int) (((float) ((int) Math.signum(limit))) * overscroll * decelerateInterpolator.getInterpolation(Math.min(1.0f, (Math.abs(limit) * 1.0f) / distanceInfluenceForSnapDuration)) * accelerateInterpolator.getInterpolation(timeInside > 2000 ? 1.0f : ((float) timeInside) / 2000.0f));
        // A zero step is replaced by 1 or -1, so the auto-scroll keeps moving; limit 0 yields -1.
        if (scrollAmount == 0) {
            return limit > 0.0f ? 1 : -1;
        }
        return scrollAmount;
    }

    int getInitialOffset() {
        return this.initialOffset;
    }

    int getOverlayColor() {
        return this.overlayColor;
    }

    ViewGroup getContainer() {
        return this.panelHost != null ? this.panelHost.getContainer() : null;
    }

    Set<RecyclerView> getRecyclerViews() {
        return this.panelHost != null ? this.panelHost.getRecyclerViews() : null;
    }

    /**
     * Returns the host's zoom, or 0 without a host.
     */
    float getViewportWidth() {
        return this.panelHost != null ? this.panelHost.getZoom() : 0.0f;
    }

    /**
     * Does nothing without a host.
     */
    void attachPanel(TrackPanel panel) {
        if (this.panelHost != null) {
            this.panelHost.attach(panel);
        }
    }

    /**
     * Null unregisters; either case is logged at error level.
     */
    void setDataSetChangedCallback(TrackCallback datasetCallback) {
        this.dataStore.setListener(datasetCallback);
        if (datasetCallback != null) {
            AppLog.logError(getTag(), "setOnDataSetChangedCallback register callback");
        } else {
            AppLog.logError(getTag(), "setOnDataSetChangedCallback unregister callback");
        }
    }

    /**
     * False without a listener; otherwise true only if moving by pixelInc from the playhead stays
     * within the duration.
     */
    public boolean canExtendBy(float pixelInc) {
        if (this.listener != null) {
            return getCurrentTime() + TrackTimeUtils.pixelToTime(pixelInc) <= getDuration();
        }
        return false;
    }

    /**
     * pixelDiff is used only for the bound check. The clips reported are those at the current
     * time, and listener scrolling stays off until onTouchUp turns it back on.
     */
    public boolean scrollBy(View node, float pixelDiff) {
        if (this.listener == null) {
            return false;
        }
        long time = getCurrentTime();
        if (time + TrackTimeUtils.pixelToTime(pixelDiff) > getDuration()) {
            return false;
        }
        List<T> trackItems = getItemsAtTime(time);
        this.listener.onScrollEnabled(false);
        this.listener.onClipsChanged(node, trackItems);
        return true;
    }

    public void onTouchDown(View view) {
        if (this.listener != null) {
            this.listener.onTrackAttached(view);
        }
    }

    /**
     * Re-enables the scrolling that scrollBy disabled.
     */
    public void onTouchUp(View view) {
        if (this.listener != null) {
            this.listener.onScrollEnabled(true);
            this.listener.onTrackDetached(view);
        }
    }

    /**
     * Pattern shared by the item handlers below: look up the cell, take its clip, and skip the
     * listener when either is missing.
     */
    void onItemTouchDown(View view, MotionEvent e, int rowIndex, int columnIndex) {
        K item = this.dataStore.getItem(rowIndex, columnIndex);
        T clip = null;
        if (item != null) {
            clip = item.getClip();
        }
        if (this.listener != null && clip != null) {
            int itemOffsetX = getClipIndex(clip);
            this.listener.onScrollEnabled(true);
            this.listener.onTrackTouch(view, e, itemOffsetX);
        }
    }

    /**
     * Deselection needs no lookup and reports a null clip with index -1.
     */
    void onItemSelected(View view, boolean selected, int rowIndex, int columnIndex) {
        T clip = null;
        if (selected) {
            K item = this.dataStore.getItem(rowIndex, columnIndex);
            if (item != null) {
                clip = item.getClip();
            }
            if (this.listener != null && clip != null) {
                int itemOffsetX = getClipIndex(clip);
                this.listener.onScrollEnabled(true);
                this.listener.onClipClicked(view, clip, true, itemOffsetX);
            }
        } else if (this.listener != null) {
            this.listener.onScrollEnabled(true);
            this.listener.onClipClicked(view, null, false, -1);
        }
    }

    /**
     * Same pattern, reported through onRowToggled; ending a drag sends index -1.
     */
    void onItemDragStateChanged(View view, boolean dragging, int rowIndex, int columnIndex) {
        T clip = null;
        if (dragging) {
            K item = this.dataStore.getItem(rowIndex, columnIndex);
            if (item != null) {
                clip = item.getClip();
            }
            if (this.listener != null && clip != null) {
                int itemOffsetX = getClipIndex(clip);
                this.listener.onScrollEnabled(true);
                this.listener.onRowToggled(view, true, itemOffsetX);
            }
        } else if (this.listener != null) {
            this.listener.onScrollEnabled(true);
            this.listener.onRowToggled(view, false, -1);
        }
    }

    /**
     * Unlike the other handlers, a click turns listener scrolling off.
     */
    void onItemClick(View view, int rowIndex, int columnIndex) {
        K item = this.dataStore.getItem(rowIndex, columnIndex);
        T clip = null;
        if (item != null) {
            clip = item.getClip();
        }
        if (this.listener != null && clip != null) {
            int itemOffsetX = getClipIndex(clip);
            this.listener.onScrollEnabled(false);
            this.listener.onRowSelected(view, itemOffsetX);
        }
    }

    /**
     * Seeds dragTime with the clip's start for a start trim or its end otherwise; onItemScrolled
     * adds to this value.
     */
    void onItemFling(View v, int rowIndex, int columnIndex, boolean isFixedTrim) {
        K item = this.dataStore.getItem(rowIndex, columnIndex);
        T clip = null;
        if (item != null) {
            clip = item.getClip();
        }
        if (this.listener != null && clip != null) {
            if (isFixedTrim) {
                this.dragTime = item.getStartTime();
            } else {
                this.dragTime = item.getEndTime();
            }
            int itemOffsetX = getClipIndex(clip);
            this.listener.onClipSelected(v, itemOffsetX, isFixedTrim);
        }
    }

    // Applies a pending drag offset to the clip's start or end; returns the new edge time, or -1.
    long getLimitedTime(int rowIndex, int columnIndex, boolean isFixedTrim, float offsetPx) {
        // Runs only once per onItemScrolled; clearing the flag makes a repeat call return -1.
        if (!this.isDragging) {
            return -1L;
        }
        this.isDragging = false;
        K item = this.dataStore.getItem(rowIndex, columnIndex);
        T clip = null;
        if (item != null) {
            clip = item.getClip();
        }
        if (clip != null) {
            if (isFixedTrim) {
                // Start and duration move by the same time, keeping startTime + duration
                // unchanged: start 1000 and duration 3000 with a 200 shift become 1200 and 2800.
                clip.startTime += pixelToTime(offsetPx);
                clip.duration -= pixelToTime(offsetPx);
                return clip.startTime;
            }
            // An end trim changes only the duration.
            clip.duration += pixelToTime(offsetPx);
            return clip.getEndTime();
        }
        return -1L;
    }

    /**
     * Pixel position of the edge being dragged.
     */
    float getDragOffsetPx() {
        return TrackTimeUtils.timeToPixel(this.dragTime);
    }

    /**
     * Shifts the source clip's start by offsetPx, never below 0, before any store move. The store
     * move happens only when the cell changes. The listener gets both the source and target cells.
     */
    void onItemMoved(View v, int sourceRow, int sourceCol, int targetRow, int targetCol, float offsetPx, float limitPx) {
        K item = this.dataStore.getItem(sourceRow, sourceCol);
        T sourceClip = item != null ? item.getClip() : null;
        if (sourceClip != null) {
            sourceClip.startTime = Math.max(0, sourceClip.startTime + pixelToTime(offsetPx));
        }
        if (!(sourceRow == targetRow && sourceCol == targetCol)) {
            this.dataStore.moveItem(sourceRow, sourceCol, targetRow, targetCol);
        }
        if (this.listener != null && sourceClip != null) {
            this.listener.onScrollEnabled(true);
            this.listener.onClipResized(v, sourceClip, sourceRow, sourceCol, targetRow, targetCol);
        }
    }

    /**
     * Empty in the base class.
     */
    void onItemScrollStep(View v, int rowIndex, int columnIndex, float step, boolean isFixedTrim) {
    }

    /**
     * Snapping applies only while SnapController reports snapping; the listener is called either
     * way when a clip exists.
     */
    void onItemDrop(View v, int rowIndex, int columnIndex, boolean isFixedTrim) {
        K item = this.dataStore.getItem(rowIndex, columnIndex);
        T clip = item != null ? item.getClip() : null;
        if (clip != null && SnapController.isSnapping()) {
            if (isFixedTrim) {
                long snapPoint = SnapController.getSnapTarget();
                // A snap leaving minDuration or less before the end pulls start to end minus
                // minDuration, not below 0. With end 5000, snap 4950 and a minimum of 100, start
                // becomes 4900.
                if (clip.getEndTime() - snapPoint <= StickerDefaults.minDuration) {
                    clip.startTime = Math.max(0, clip.getEndTime() - StickerDefaults.minDuration);
                } else {
                    clip.startTime = snapPoint;
                }
            } else {
                // The duration ends one unit before the snap target: start 1000 and target 3000
                // give 1999. It is raised to trimStart + minDuration when shorter.
                long offsetFromStart = (SnapController.getSnapTarget() - clip.startTime) - 1;
                if (offsetFromStart - clip.trimStart < StickerDefaults.minDuration) {
                    offsetFromStart = clip.trimStart + StickerDefaults.minDuration;
                }
                clip.duration = offsetFromStart;
            }
        }
        if (this.listener != null && clip != null) {
            int itemOffsetX = getClipIndex(clip);
            this.listener.onScrollEnabled(true);
            // Reports the new edge: start for a start trim, end otherwise.
            this.listener.onClipMoved(v, clip, itemOffsetX, isFixedTrim, isFixedTrim ? clip.startTime : clip.getEndTime());
            // Reset only when a clip was reported.
            this.dragTime = 0;
        }
    }

    void onItemScrolled(View view, int rowIndex, int columnIndex, float limitPx, boolean isFixedTrim) {
        // Set before the null checks, so a later getLimitedTime runs even when no listener or clip was
        // found here.
        this.isDragging = true;
        K item = this.dataStore.getItem(rowIndex, columnIndex);
        T clip = item != null ? item.getClip() : null;
        if (this.listener == null || clip == null) {
            return;
        }
        int itemOffsetX = getClipIndex(clip);
        // Accumulates the scroll, then clamps the edge one unit short of the neighbouring item.
        // Example: dragTime 2000 plus 300 gives 2300; a next item starting at 2200 clamps it to
        // 2199.
        this.dragTime += pixelToTime(limitPx);
        BaseClipItem sibling;
        if (isFixedTrim) {
            sibling = this.dataStore.getItem(rowIndex, columnIndex - 1);
            if (sibling != null) {
                this.dragTime = Math.max(sibling.getEndTime() + 1, this.dragTime);
            }
        } else {
            sibling = this.dataStore.getItem(rowIndex, columnIndex + 1);
            if (sibling != null) {
                this.dragTime = Math.min(sibling.getStartTime() - 1, this.dragTime);
            }
        }
        // Never before time zero, even with no neighbour.
        this.dragTime = Math.max(this.dragTime, 0);
        this.listener.onScrollEnabled(false);
        this.listener.onClipDragged(view, itemOffsetX, this.dragTime, isFixedTrim);
    }

    /**
     * The holder must be an XBaseViewHolder for the casts; a cell with neither item leaves it
     * unbound.
     */
    public void onBindItemAt(BaseViewHolder holder, int rowIndex, int columnIndex) {
        BaseClipItem item = this.dataStore.getItem(rowIndex, columnIndex);
        BaseClipItem maskItem = this.dataStore.getAuxItem(rowIndex, columnIndex);
        if (item != null) {
            // Primary items bind through fillClipView, auxiliary ones through clearClipView.
            fillClipView((XBaseViewHolder) holder, (K) item);
        } else if (maskItem != null) {
            clearClipView((XBaseViewHolder) holder, (K) maskItem);
        }
    }

    boolean isReadOnly() {
        // The base layout is always editable.
        return false;
    }

    /**
     * Rows are stacked from the bottom of the panel, row 0 lowest (AnchorInfo lays rows out so).
     */
    boolean isReverseLayout() {
        return true;
    }

    /**
     * Remembers the clip type of the item lifted for a drag.
     */
    void setSelectedInfo(int clipType) {
        this.selectedInfo = clipType;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isTouchable() {
        return true;
    }

    /**
     * Passes rowIndex straight to getItem as its position.
     */
    public K getItemAtPosition(int rowIndex) {
        return getItem(rowIndex);
    }

    boolean canDragScroll() {
        return true;
    }

    /**
     * Unlike onDragFinish, this does not re-enable listener scrolling.
     */
    public void onDragEnd() {
        if (this.listener != null) {
            this.listener.onTrackReset();
        }
    }

    public void onDragFinish() {
        if (this.listener != null) {
            this.listener.onScrollEnabled(true);
            this.listener.onTrackReleased();
        }
    }

    public void onScrollStateChanged(boolean dragging, boolean touchDown) {
        if (this.listener != null) {
            this.listener.onModeChanged(dragging, touchDown);
        }
    }

    /**
     * Returns the listener's scale and, unlike the other listener calls, has no null check, so a
     * listener must be set.
     */
    public float getPanelWidth() {
        return this.listener.getScale();
    }
}
