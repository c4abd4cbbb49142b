/*
 * Keeps the ordered list of media clip items behind a timeline strip, as a lazily created
 * singleton that implements MediaClipListener. Each insert, move, removal, trim or replacement
 * edits clipItems, then rebuilds a flat TimestampClip list (a leading entry, each item's clips, a
 * trailing entry) and hands it to the registered ClipAdapter. When the call comes from another
 * thread, that hand-off moves to the main looper. Offset helpers sum the widths of each item's
 * timestamp clips, and time helpers trim half a transition's duration off clip boundaries, scaled
 * by speed. Thumbnail binding and per-clip position offsets go to the ClipSizeHelper singleton.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.widget.ClipAdapter;
import com.jalralin.instashot.widget.MediaClipItem;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.instashot.widget.TimestampClipFactory;
import com.jalralin.extractVideo.ExtractVideoHelper;
import com.jalralin.track.clip.TrackTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 媒体文件管理类
 */
public class MediaClipItemManager implements MediaClipListener {
    private final String TAG = "MediaClipItemManager";

    /**
     * Volatile together with the double-checked lock in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed instance.
     */
    private static volatile MediaClipItemManager instance;
    private boolean enabled = true;
    
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Items in timeline order; an index here is the clip index used by every callback and getter
     * below.
     */
    private List<MediaClipItem> clipItems = new ArrayList<>();
    /**
     * Taken from the application, so the long-lived singleton does not hold an activity.
     */
    private Context context = InstashotApplication.getContext();
    private ClipSizeHelper itemHelper;
    private ClipAdapter adapter;
    private MediaClipMarker listener;

    private MediaClipItemManager() {
        itemHelper = ClipSizeHelper.getInstance();
    }

    public static MediaClipItemManager getInstance(){
        if(instance==null){
            synchronized (MediaClipItemManager.class) {
                if (instance == null) {
                    instance = new MediaClipItemManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the whole adapter list each time. For two items it yields the leading entry, item
     * 0's clips built with (0, 2), item 1's clips built with (1, 2), then a trailing entry
     * carrying index 1 and item 1's end time. With no items the trailing entry gets index -1 and
     * end time 0.
     */
    public List<TimestampClip> buildItemList() {
        List<TimestampClip> list = new ArrayList<>();
        list.add(TimestampClipFactory.createClip(context, 4, 0, 0));
        for (int i = 0; i < clipItems.size(); i++) {
            list.addAll(clipItems.get(i).buildTimestampClips(i, clipItems.size()));
        }
        long endTime = clipItems.size() > 0 ? clipItems.get(clipItems.size() - 1).getEndTime() : 0;
        list.add(TimestampClipFactory.createClip(context, 8, clipItems.size() -1,
                endTime));
        return list;
    }

    public void notifyAdapter() {
        if (adapter == null) {
            AppLog.logError(TAG, "notifyDataSetChanged failed: mAdapter == null");
            return;
        }
        adapter.setItems(buildItemList());
    }

    /**
     * The caller builds the list before this null check. On the main thread the adapter is updated
     * at once; otherwise the update is posted to the main looper, so the adapter is only touched
     * from the UI thread.
     */
    private void postNotify(List<TimestampClip> list) {
        if (adapter == null) {
            AppLog.logError(TAG, "notifyDataSetChanged failed: mAdapter == null");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            adapter.setItems(list);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> updateAdapter(list));
        }
    }

    private void updateAdapter(List list) {

        adapter.setItems(list);
    }

    /**
     * Registering pushes the current items right away, on the caller's thread, so a newly attached
     * adapter does not start empty; passing null just unregisters.
     */
    public void setAdapter(ClipAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            notifyAdapter();
            AppLog.logError(TAG, "register adapter and refresh data");
        } else {
            AppLog.logError(TAG, "unregister adapter");
        }
    }

    /**
     * 移除 adapter
     */
    public void removeAdapter(ClipAdapter adapter){
        // Clears only when the given adapter is the one registered, so a view that is going away
        // cannot unregister an adapter that has already replaced it.
        if(adapter==this.adapter){
            this.adapter = null;
        }
    }

    public void setItemListener(MediaClipMarker listener) {
        this.listener = listener;
    }

    public void bindThumbnail(TimestampClip timestampClip, ImageView imageView) {
        itemHelper.bindThumbnail(clipItems, timestampClip, imageView);
    }

    public float getPositionOffset(int index, long fromTimeStamp) {
        return itemHelper.getPositionOffset(clipItems, index, fromTimeStamp);
    }

    @Override
    public void onCleared() {
        // Empties the items without rebuilding the adapter list; the strip changes only at the
        // next notify, such as onChanged.
        AppLog.logError(TAG, "onItemClear");
        clipItems.clear();
    }

    @Override
    public void onChanged() {
        notifyAdapter();
    }

    @Override
    public void onClipTrimmed(int index, MediaClip mediaClipItem, boolean autoNotification) {
        // Refreshes the item at index through updateClipInfo. When autoNotification is false, the
        // adapter keeps the old list until a later notify, so several trims can share one rebuild.
        AppLog.logError(TAG, "onItemChanged");
        if (index < 0 || index >= clipItems.size()) {
            AppLog.logError(TAG, "refreshHorizontalClips Clip failed: index is invalid index");
            return;
        }
        MediaClipItem clip = clipItems.get(index);
        if (clip == null) {
            AppLog.logError(TAG, "refreshHorizontalClips Clip failed: mediaClipItem == null");
            return;
        }
        clip.updateClipInfo();
        if (autoNotification) {
            postNotify(buildItemList());
        }
    }

    @Override
    public void onClipsReplaced(List<MediaClip> mediaClips) {
        // Appends one item per clip after the existing items rather than clearing first, unlike
        // replaceClips, and null clips are not skipped here.
        for (MediaClip mediaClip : mediaClips) {
            clipItems.add(new MediaClipItem(mediaClip));
        }
        postNotify(buildItemList());
    }

    @Override
    public void onClipInserted(int index, MediaClip mediaClip) {
        if (mediaClip == null) {
            AppLog.logError(TAG, "add Clip failed: mediaClip == null");
            return;
        }
        // Only a negative index is rejected here; ArrayList.add(index, …) accepts 0 through the
        // current size, inserting before the item at index or appending.
        if (index < 0) {
            AppLog.logError(TAG, "add Clip failed: index < 0");
            return;
        }
        AppLog.logError(TAG, "addClip: index=" + index + " size=" + clipItems.size());
        clipItems.add(index, new MediaClipItem(mediaClip));
        postNotify(buildItemList());
        // Runs after the strip has been refreshed, asking ExtractVideoHelper to schedule an update
        // for the new index with 0 as the second argument.
        ExtractVideoHelper.getInstance().scheduleUpdate(index, 0);
    }


    @Override
    public void onClipMoved(MediaClip mediaClip, int fromPosition, int toPosition) {
        AppLog.logError(TAG, "onItemMoved");
        if (fromPosition < 0 || toPosition < 0) {
            AppLog.logError(TAG, "exchange Clip failed: fromPosition < 0 || toPosition < 0");
            return;
        }
        // Both positions must be existing indexes. Removal shrinks the list by one, so a
        // toPosition of size-1 is still a valid insert point: [A, B, C] moved from 0 to 2 becomes
        // [B, C], then [B, C, A].
        if (fromPosition > clipItems.size() - 1 || toPosition > clipItems.size() - 1) {
            AppLog.logError(TAG, "exchange Clip failed: fromPosition or toPosition is invalid value");
            return;
        }
        AppLog.logError(TAG, "exchangeClips, fromPosition=" + fromPosition + ", toPosition=" + toPosition + ", size=" + clipItems.size());
        MediaClipItem item = clipItems.get(fromPosition);
        clipItems.remove(fromPosition);
        clipItems.add(toPosition, item);
        postNotify(buildItemList());
    }

    @Override
    public void onClipRemoved(int index, MediaClip oldMediaClip) {
        if (index < 0 || index >= clipItems.size()) {
            AppLog.logError(TAG, "delete Clip failed: index < 0");
            return;
        }
        // Later items shift down one index, and the rebuilt list renumbers them.
        clipItems.remove(index);
        AppLog.logError(TAG, "deleteClip, index=" + index + ", size=" + clipItems.size());
        postNotify(buildItemList());
    }

    public void release() {
        // Drops the adapter and releases the helper but keeps clipItems, so the singleton still
        // holds the clips afterwards.
        adapter = null;
        itemHelper.release();
    }

    public void replaceClips(List<MediaClip> mediaClipList){
        // A null or empty list leaves the current items untouched instead of clearing them. Null
        // entries inside are skipped, so the log can show fewer items than clips.
        if(mediaClipList==null || mediaClipList.size() ==0 ){
            return;
        }
        clipItems.clear();
        for (MediaClip mediaClip:mediaClipList){
            if(mediaClip==null){
                continue;
            }
            clipItems.add(new MediaClipItem(mediaClip));
        }
        AppLog.logError(TAG, "addClip: size" + mediaClipList.size() + "all mediaClip size=" + clipItems.size());
        postNotify(buildItemList());
    }

    /**
     * Returns the live list, not a copy; changes made through it bypass the adapter refresh.
     */
    public List<MediaClipItem> getClipItems() { return clipItems;
    }
    public MediaClipItem getClipItem(int position) { if (position < 0 || position > clipItems.size() - 1) { return null;
    }
        return clipItems.get(position);
    }
    /**
     * Sums getWidth over every timestamp clip of items 0 through position-1, casting to int after
     * each addition, so fractions drop at each step: widths 50.5 then 30.7 give 50, then 80.
     * Position 0 or below gives 0; a position above the item count makes get throw.
     */
    public int getDurationBefore(int position) {
        int duration = 0;
        for (int i = 0; i < position; i++) {
            Iterator<TimestampClip> iterator = getClipItems().get(i).getTimestampClips().iterator();
            while (iterator.hasNext()) {
                duration = (int) (duration + iterator.next().getWidth());
            }
        }
        return duration;
    }
    /**
     * Same sum but including the item at position, so it gives the offset where that item ends;
     * position must be below the item count.
     */
    public int getDurationUpTo(int position) {
        int duration = 0;
        for (int i = 0; i <= position; i++) {
            Iterator<TimestampClip> iterator = getClipItems().get(i).getTimestampClips().iterator();
            while (iterator.hasNext()) {
                duration = (int) (duration + iterator.next().getWidth());
            }
        }
        return duration;
    }

    /**
     * Converts the half-transition time from getPrevHalfDuration into a strip offset through
     * TrackTimeUtils.
     */
    public float getTrackOffset(int position) {
        return TrackTimeUtils.timeToOffset(getPrevHalfDuration(position));
    }
    /**
     * Half of the previous clip's transition duration by integer division (1001 gives 500);
     * position 0, or a position whose predecessor is out of range, gives 0.
     */
    public long getPrevHalfDuration(int position) {
        if (position != 0 && getClipItem(position - 1) != null) {
            return getClipItem(position - 1).getMediaClip().getTransitionInfo().getDuration() / 2L;
        } else {
            return 0;
        }
    }
    /**
     * Moves the start later by half of the transition stored on the previous clip, scaled by this
     * clip's speed: start 2000, previous transition 1000, speed 2 gives 2000 + 500 * 2 = 3000. The
     * first clip keeps its own start, and out-of-range positions give 0.
     */
    public long getClipStartTime(int position){
        MediaClip sourceClip = getMediaClip(position - 1);
        MediaClip mediaClip = getMediaClip(position);
        if (mediaClip == null) {
            return 0;
        }
        long time = mediaClip.getStartTime();
        if (sourceClip != null) {
            time += (sourceClip.getTransitionInfo().getDuration() >> 1) * mediaClip.getSpeed();
        }
        return time;
    }
    /**
     * Pulls the end earlier by half of this clip's own transition times its speed, then casts to
     * long: end 10000, transition 1000, speed 1.5 gives 10000 - 750 = 9250.
     */
    public long getClipEndTime(int position){
        MediaClip mediaClip = getMediaClip(position);
        if (mediaClip == null) {
            return 0;
        }
        return (long) (mediaClip.getEndTime() - (mediaClip.getTransitionInfo().getDuration() >> 1) * mediaClip.getSpeed());
    }

    /**
     * Returns null for negative or too-large indexes, which getClipStartTime relies on when it
     * asks for the predecessor of position 0.
     */
    public MediaClip getMediaClip(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= clipItems.size()) {
            return null;
        }
        return clipItems.get(clipIndex).getMediaClip();
    }

    /**
     * Alias of getMediaClip, like the getStartOffset, getEndOffset, getStartTime and getEndTime
     * wrappers below.
     */
    public MediaClip getClip(int clipIndex) {
        return getMediaClip(clipIndex);
    }

    /**
     * Pixel where clip position starts in the strip.
     */
    public int getStartOffset(int position) {
        return getDurationBefore(position);
    }

    /**
     * Uses getDurationUpTo, so for the same position it exceeds getStartOffset by that item's
     * summed widths.
     */
    public int getEndOffset(int position) {
        return getDurationUpTo(position);
    }

    public long getStartTime(int position) {
        return getClipStartTime(position);
    }

    public long getEndTime(int position) {
        return getClipEndTime(position);
    }
}
