/*
 * Turns a horizontal strip of clip thumbnails into a timeline: the scroll position is converted to
 * a clip index and a timestamp within that clip, and moving the strip updates a seek listener,
 * linked track panels and the track items drawn over the rows. centerOffset, half the smaller
 * screen dimension, is the point on screen that is read as the current position, and it is
 * subtracted from scroll offsets before they are passed to track items. A touch down stops any
 * fling and attaches scrollStateListener, which reports progress while the user drags or flings.
 * That listener reports once more and detaches when scrolling goes idle. scrollToTime works the
 * other way, turning a clip time into a pixel scroll. Frame-extraction callbacks are handled on
 * the main looper, matched to an adapter item, and that item is redrawn the first time it gets a
 * frame for a clip.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArraySet;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.widget.OffsetTracker;
import com.jalralin.extractVideo.ExtractMpegFrames;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager2;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.MediaClipMarker;
import com.jalralin.track.TrackItem;
import com.jalralin.track.layouts.TrackPanel;
import com.jalralin.utils.LogUtils;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HorizontalClipsSeekBar2 extends RecyclerView implements ExtractMpegFrames.ExtractListener, MediaClipMarker, TrackItem.Listener {

    private ClipAdapter2 clipsAdapter;
    private MediaClipItemManager2 clipManager;

    /**
     * Gives the current adapter position and pixel offsets that every position-to-time and
     * time-to-position conversion here is based on.
     */
    private OffsetTracker scrollOffsetHelper;

    private int centerOffset;

    /**
     * Panels that are scrolled by the same dx/dy as this view so they stay aligned; a set, so
     * adding a panel twice moves it only once.
     */
    private Set<TrackPanel> trackPanels = new ArraySet();

    private HorizontalClipsSeekBar.ClipSeekListener seekListener;

    /**
     * For each clip, maps an adapter item index to the last extracted frame timestamp; only the
     * growth of a map decides whether an item is redrawn.
     */
    private Map<MediaClip, Map<Long, Long>> frameTimeCache = new HashMap();

    /**
     * Net horizontal pixels scrolled since the last idle state, signed so that back-and-forth
     * drags cancel out.
     */
    private float scrollAccumulated;

    private boolean canSeek = true;
    /**
     * True from the start of a drag until idle or the next touch down; onTouchUp uses it to tell a
     * tap from a drag.
     */
    private boolean isScrolling;

    /**
     * Last time each scroll state was entered, read by getTimeSinceScrollState to age a drag.
     */
    private Map<Integer, Long> scrollStateTimes = new LinkedHashMap(10, 0.75f, true);
    private List<TrackItem> trackItems = new ArrayList<>();

    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // arg1 holds the adapter item index put there by onFrameExtracted.
            int clipIndex = message.arg1;
            ((Long) message.obj).longValue();
            HorizontalClipsSeekBar2.this.notifyClipChanged(clipIndex);
        }
    };

    /**
     * Stays attached until release(), unlike scrollStateListener, so track items follow
     * programmatic scrolls too.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            for (TrackItem item : HorizontalClipsSeekBar2.this.trackItems) {
                if (item != null) {
                    if (item.isVisible()) {
                        // Visible items get their row start from the position relative to the
                        // center point, together with this step's dx.
                        item.setStartOnRow(HorizontalClipsSeekBar2.this.getCurrentScrollOffset() - ((float) HorizontalClipsSeekBar2.this.centerOffset), dx);
                    }
                    // Every item, visible or not, also has its start shifted by dx so hidden items
                    // keep their place.
                    item.setStart(dx);
                }
            }
        }
    };

    /**
     * Attached only from touch down until idle or a tap's touch up, so only user-driven scrolling
     * reports progress.
     */
    private RecyclerView.OnScrollListener scrollStateListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Records when each state was entered; a drag's age is measured from this.
            scrollStateTimes.put(newState,System.currentTimeMillis());
            if(newState==RecyclerView.SCROLL_STATE_DRAGGING){
                isScrolling=true;
            }else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling=false;
                LogUtils.log("TesterLog-Track","HorizontalClipsSeekBar2 onScrollStateChanged: SCROLL_STATE_IDLE");
                if (seekListener != null) {
                    long[] clipTimestamps = getClipTimestamps();
                    // Returning early here leaves the listener attached and scrollAccumulated
                    // unchanged.
                    if (clipTimestamps == null) {
                        AppLog.logError("HorizontalClipsSeekBar2","process scroll state changed failed: clipTimestamp == null");
                        return;
                    }
                    // Detaching before reporting means later programmatic scrolls, such as
                    // scrollToTime, trigger no progress reports until the next touch down.
                    HorizontalClipsSeekBar2.this.removeOnScrollListener(scrollStateListener);
                    seekListener.onScrollIdle(HorizontalClipsSeekBar2.this, (int) clipTimestamps[0], clipTimestamps[1]);
                }
                scrollAccumulated=0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Zero-distance callbacks are skipped so they neither move panels nor send progress.
            if (!(dx == 0 && dy == 0)) {
                // Panels move before the timestamp lookup, so they stay in step even when the
                // lookup below fails.
                notifyTrackPanels(dx, dy);
                boolean fastScroll = false;
                long[] clipTimestamps = getClipTimestamps();
                if (clipTimestamps == null) {
                    AppLog.logError("HorizontalClipsSeekBar2","process progress failed: clipTimestamp == null");
                    return;
                }
                scrollAccumulated += (float) dx;
                int scrollState = HorizontalClipsSeekBar2.this.getScrollState();
                // Outside a drag or fling the step is never counted as fast.
                if(scrollState==RecyclerView.SCROLL_STATE_SETTLING||scrollState==RecyclerView.SCROLL_STATE_DRAGGING){
                    // A scroll counts as fast once it has moved at least 360dp net. For example,
                    // at density 2 that is 720px.
                    fastScroll=Math.abs(scrollAccumulated)>=AppUtils.dpToPx(getContext(),360);
                    // A drag that started more than 300 ms ago is never fast, however far it
                    // went.
                    if(scrollState==RecyclerView.SCROLL_STATE_DRAGGING&&getTimeSinceScrollState(scrollState).longValue()>300){
                        fastScroll=false;
                    }
                }
                // The clip index travels as a long in the array and is narrowed back to int here.
                dispatchProgress((int) clipTimestamps[0], clipTimestamps[1],dx,fastScroll);
            }
        }
    };
    /**
     * State restored by the system, kept so offset getters can fall back to the saved offset while
     * the adapter has no valid position.
     */
    private SavedState pendingState;

    public HorizontalClipsSeekBar2(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalClipsSeekBar2(Context context,AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public HorizontalClipsSeekBar2(Context context,AttributeSet attr,int defStyleAttr) {
        super(context,attr,defStyleAttr);
        initView(context);
    }

    /**
     * Track items are drawn by the item decoration, so a change only needs a redraw on the next
     * animation frame.
     */
    @Override
    public void onChanged(TrackItem trackItem) {
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Null and an item already in the list are not added again, but a non-null item always gets
     * this view as listener and the current offset, even if it is already present.
     */
    public void addTrackItem(TrackItem ti){
        if(!trackItems.contains(ti)&&ti!=null){
            trackItems.add(ti);
        }
        if(ti!=null){
            ti.setListener(this);
            ti.setDuration(getScrollOffset());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // May be -1 when there is neither a valid adapter position nor an earlier pending state.
        ss.pendingScrollOffset = getCurrentScrollOffset();
        AppLog.logError(
                "HorizontalClipsSeekBar2","onSaveInstanceState, mPendingScrollOffset=" + ss.pendingScrollOffset);
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            this.pendingState = (SavedState) state;
            super.onRestoreInstanceState(this.pendingState.getSuperState());
            AppLog.logError("HorizontalClipsSeekBar2","onRestoreInstanceState, mPendingScrollOffset=" + this.pendingState.pendingScrollOffset);
            // Only items already added are updated here; items added later get the saved offset
            // through getScrollOffset.
            for (TrackItem trackItem : trackItems) {
                if (trackItem != null) {
                    trackItem.setDuration(this.pendingState.pendingScrollOffset - ((float) this.centerOffset));
                }
            }
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Called from every constructor; the OffsetTracker is attached before the adapter and layout
     * manager are set.
     */
    private void initView(Context context){
        setClipToPadding(false);
        scrollOffsetHelper=new OffsetTracker();
        scrollOffsetHelper.attachToRecyclerView(this);
        clipManager = MediaClipItemManager2.getInstance();
        // Removed items disappear at once instead of animating out.
        getItemAnimator().setRemoveDuration(0L);
        clipsAdapter = new ClipAdapter2();
        setAdapter(clipsAdapter);
        setLayoutManager(new LinearLayoutManager(context,HORIZONTAL,false));
        addOnScrollListener(scrollListener);
        // ItemDecoration.onDraw runs before the children are drawn, so track items are painted
        // beneath the thumbnails.
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
                super.onDraw(canvas, recyclerView, state);
                for (TrackItem ti : HorizontalClipsSeekBar2.this.trackItems) {
                    if (ti != null) {
                        // Row geometry comes from the first visible child; with no children, items
                        // are drawn with whatever geometry they last had.
                        View child = recyclerView.getChildAt(0);
                        if (child != null) {
                            ti.setRowAndColumn(child.getTop() + child.getPaddingTop(), child.getPaddingBottom(), child.getHeight());
                        }
                        ti.draw(canvas);
                    }
                }
            }
        });
        // For example, a 1080x2340 screen gives 540.
        this.centerOffset = AppUtils.getMinScreenSize(getContext()) /2;
        if (!DeviceUtils.isTablet()) {
            this.centerOffset = Math.min(centerOffset, AppUtils.getMaxScreenSize(getContext()) / 2);
        }
        new RecyclerTouchListener(this){

            @Override
            public void onTouchDown(MotionEvent e, RecyclerView.ViewHolder viewHolder, int pos) {
                int scrollState = HorizontalClipsSeekBar2.this.getScrollState();
                AppLog.logError("HorizontalClipsSeekBar2","onTouchDown: ");
                isScrolling=false;
                detachScrollListener();
                if (seekListener!=null){
                   if(scrollState!=RecyclerView.SCROLL_STATE_IDLE){
                       long[] clipTimestamps= getClipTimestamps();
                       if (clipTimestamps != null) {
                           seekListener.onScrollSettled(HorizontalClipsSeekBar2.this,(int) clipTimestamps[0],clipTimestamps[1]);
                       }
                   }
                    seekListener.onTouchDown();
                }
                // Removing before adding keeps the listener from being registered twice.
                HorizontalClipsSeekBar2.this.removeOnScrollListener(scrollStateListener);
                HorizontalClipsSeekBar2.this.addOnScrollListener(scrollStateListener);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onTouchUp(MotionEvent e, RecyclerView.ViewHolder viewHolder, int pos) {
                super.onTouchUp(e, viewHolder, pos);
                if(seekListener!=null){
                    seekListener.onTouchUp();
                }
                // A tap that never started a drag detaches the listener at once; after a drag it
                // stays attached until the fling goes idle.
                if(!isScrolling){
                    AppLog.logError("HorizontalClipsSeekBar2","onTouchUp: remove listener");
                    HorizontalClipsSeekBar2.this.removeOnScrollListener(scrollStateListener);
                }
            }

            @Override
            public void onLongPress(MotionEvent e, RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onTouchMove(MotionEvent e, RecyclerView.ViewHolder child, int pos) {

            }
        };
    }

    /**
     * stopScroll also halts a fling in progress, so no further scroll callbacks arrive for it.
     */
    private void detachScrollListener() {
        removeOnScrollListener(scrollStateListener);
        stopScroll();
    }

    /**
     * Registration here is undone by release(), not by onDetachedFromWindow; after release
     * clipManager is null and only the extractor listener is added again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ExtractMpegFrames.getInstance().addListener(this);
        if (clipManager != null) {
            clipManager.setItemListener(this);
            clipManager.setAdapter(clipsAdapter);
        }
    }

    /**
     * After this, clipManager is null, so scrollToTime does nothing and getClipTimestamps returns
     * null.
     */
    public void release(){
        ExtractMpegFrames.getInstance().removeListener(this);
        removeOnScrollListener(scrollListener);
        removeOnScrollListener(scrollStateListener);
        if (clipManager != null) {
            clipManager.setItemListener(null);
            clipManager.setAdapter(null);
            clipManager.release();
            clipManager = null;
        }
        trackItems.clear();
    }

    /**
     * A state never entered counts as 0 ms ago, so a drag with no recorded start is treated as
     * recent.
     */
    private Long getTimeSinceScrollState(int state) {
        if (!this.scrollStateTimes.containsKey(Integer.valueOf(state))) {
            return Long.valueOf(0);
        }
        return Long.valueOf(System.currentTimeMillis() - this.scrollStateTimes.get(Integer.valueOf(state)).longValue());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing lets frames extracted after a reattach trigger item redraws again.
        this.frameTimeCache.clear();
    }

    private void notifyTrackPanels(int dx, int dy) {
        if (this.trackPanels != null && this.trackPanels.size() > 0) {
            for (TrackPanel trackPanel : this.trackPanels) {
                if (trackPanel != null) {
                    trackPanel.syncScrollBy(dx,dy);
                }
            }
        }
    }

    /**
     * The delta is the target pixel offset minus the current offset at the center, minus the
     * clip's track offset. For example, target 1500, current item offset 1200, in-item offset 100
     * and track offset 0 give dx = 200.
     */
    public void scrollToTime(int clipIndex,long timestamp){
        if(canSeek){
            if (clipManager==null){
                return;
            }
            float seekOffset = clipManager.getPositionOffset(clipIndex,timestamp);
            int currentPosition = scrollOffsetHelper.getPosition();
            // Without a valid adapter position the current offset is unknown, so nothing scrolls.
            if (currentPosition <= -1 || currentPosition >= clipsAdapter.getItemCount()) {
                return;
            }
            float dx = (seekOffset - this.clipsAdapter.getItemOffset(currentPosition)) - ((float) this.scrollOffsetHelper.getOffset(this.centerOffset));
            float extraOffset = this.clipManager.getTrackOffset(clipIndex);
            dx -= extraOffset;
            if (dx != 0.0f) {
                // The cast drops the fractional part, so a seek can land up to a pixel short.
                this.scrollBy((int) dx, 0);
                this.notifyTrackPanels((int) dx,0);
            }
        }
    }

    public void setSeekListener(HorizontalClipsSeekBar.ClipSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    private void dispatchProgress(int clipIndex,long timestamp,int dx,boolean fastScroll){
        if(seekListener!=null){
            seekListener.onPositionChanged(this,clipIndex,timestamp,dx,fastScroll);
        }
    }

    /**
     * Returns {clipIndex, timestampInClip}, or null when there is no item at the position, the
     * index is negative, there are no offsets, or release() has run.
     */
    public long[] getClipTimestamps(){
        int currentPosition = scrollOffsetHelper.getPosition();
        TimestampClip item= clipsAdapter.getItem(currentPosition);
        if(item==null){
            return null;
        }
        int[] currentPositionOffsets = scrollOffsetHelper.getOffsets();
        // The item's track type is used as the clip index.
        int clipIndex = item.getTrackType();
        if (clipIndex < 0 || currentPositionOffsets == null) {
            return null;
        }
        if (clipManager == null) {
            return null;
        }
        // The manager's base value for the clip is added to the item's own conversion of its first
        // offset, using the thumbnail width as the item's pixel span.
        long offset= (long) (clipManager.getPrevHalfDuration(clipIndex) +
                item.toTimestamp(ThumbnailHelper2.getThumbnailWidth(), currentPositionOffsets[0]));
        return new long[]{clipIndex,offset};
    }

    /**
     * Same value as getCurrentScrollOffset while the position is valid, but returns -1 instead of
     * falling back to the saved offset.
     */
    public float getCurrentX() {
        int currentPosition = scrollOffsetHelper.getPosition();
        if (currentPosition <= -1 || currentPosition >= clipsAdapter.getItemCount()) {
            return -1.0f;
        }
        return ((float) this.scrollOffsetHelper.getOffset(this.centerOffset)) + this.clipsAdapter.getItemOffset(currentPosition);
    }

    public void addTrackPanel(TrackPanel trackPanel) {
        trackPanels.add(trackPanel);
    }

    public void notifyClipChanged(int pos) {
        if (this.clipsAdapter != null) {
            this.clipsAdapter.notifyItemChanged(pos);
        }
    }

    public void setAdapterEnabled(boolean enabled) {
        clipsAdapter.setEnabled(enabled);
    }

    /**
     * Position relative to the center point. While that is negative and a positive offset was
     * saved, the saved one is used: with no valid position and centerOffset 540 the live value is
     * -1 - 540 = -541, and a saved 2000 gives 1460.
     */
    private float getScrollOffset() {
        float scrollOffset = getCurrentScrollOffset() - ((float) this.centerOffset);
        if (scrollOffset >= 0.0f || this.pendingState == null || this.pendingState.pendingScrollOffset <= 0.0f) {
            return scrollOffset;
        }
        return this.pendingState.pendingScrollOffset - ((float) this.centerOffset);
    }

    /**
     * Falls back to the saved offset only when the adapter has no valid position; -1 means neither
     * is known.
     */
    public float getCurrentScrollOffset() {
        int pos = this.scrollOffsetHelper.getPosition();
        if (pos > -1 && pos < this.clipsAdapter.getItemCount()) {
            return ((float) this.scrollOffsetHelper.getOffset(this.centerOffset)) + this.clipsAdapter.getItemOffset(pos);
        }
        if (this.pendingState == null || this.pendingState.pendingScrollOffset == -1.0f) {
            return -1.0f;
        }
        return this.pendingState.pendingScrollOffset;
    }

    @Override
    public void onFrameExtracted(MediaClip activeMediaClip, long timestamp, int type, boolean seeked) {
        if (clipsAdapter != null) {
            if (type == 2) {
                if (activeMediaClip == null) {
                    return;
                }
                int clipIndex = MediaClipManager.getInstance(getContext()).indexOf(activeMediaClip);
                final int finalClipIndex = clipIndex;
                final long finaltimestamp = timestamp - activeMediaClip.getStartTime();
                final MediaClip mediaClip = activeMediaClip;
                messageHandler.post(new Runnable() {
                    public void run() {
                        int count = HorizontalClipsSeekBar2.this.clipsAdapter.getItemCount();
                        int firstClipStartIndex = -1;
                        int i = 0;
                        // Finds the first non-picture item of this clip whose start is at or
                        // before the frame time and whose next item starts at or after it. For
                        // starts 0, 1000 and 2000 and t = 1500, item 1 is chosen. The last item is
                        // never tested here, only used by the fallback.
                        while (i < count - 1) {
                            TimestampClip mediaClip = HorizontalClipsSeekBar2.this.clipsAdapter.getItem(i);
                            if (!(mediaClip instanceof PictureClip) && mediaClip.getTrackType() == finalClipIndex) {
                                long startTimeI = mediaClip.getStartTime();
                                long startTimeI1 = HorizontalClipsSeekBar2.this.clipsAdapter.getItem(i + 1).getStartTime();
                                if (finaltimestamp - startTimeI >= 0 && startTimeI1 - finaltimestamp >= 0) {
                                    firstClipStartIndex = i;
                                    break;
                                }

                            }
                            i++;
                        }
                        // With no match, the last item is used, or the one before it when the last
                        // is a PictureClip.
                        if (firstClipStartIndex < 0) {
                            TimestampClip mediaClip = HorizontalClipsSeekBar2.this.clipsAdapter.getItem(count - 1);
                            if (mediaClip instanceof PictureClip) {
                                firstClipStartIndex = count - 2;
                            } else {
                                firstClipStartIndex = count - 1;
                            }
                        }

                        Map<Long, Long> cache = frameTimeCache.get(mediaClip);
                        if (cache == null) {
                            cache = new HashMap();
                            frameTimeCache.put(mediaClip, cache);
                        }
                        // A message is sent only when this item index is new for the clip; repeat
                        // frames for the same item just replace the stored timestamp.
                        int cacheCount = cache.size();
                        cache.put((long) firstClipStartIndex, Long.valueOf(timestamp));
                        if (cacheCount != cache.size()) {
                            Message msg = new Message();
                            msg.what = firstClipStartIndex + 1000;
                            msg.arg1 = firstClipStartIndex;
                            msg.obj = Long.valueOf(finaltimestamp);
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Parcels the scroll offset after the superclass state; the constructor reads fields in the
     * same order writeToParcel writes them.
     */
    static class SavedState extends AbsSavedState {
        public static final Creator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {

            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source, null);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * -1 means no offset was saved; the offset getters check for this value.
         */
        float pendingScrollOffset = -1.0f;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            this.pendingScrollOffset = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(this.pendingScrollOffset);
        }
    }
}
