/*
 * Does the same clip-list bookkeeping as MediaClipItemManager for a second strip, backed by
 * ClipAdapter2, ThumbnailHelper2 and its own singleton. Each listener callback that accepts its
 * input edits clipItems, then rebuilds the flat TimestampClip list and passes it straight to the
 * adapter. There is no main-looper hop, so the adapter is updated on whatever thread delivered the
 * callback. Clearing and release also refresh the adapter, and the offset and time helpers use the
 * same width sums and half-transition arithmetic.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.widget.ClipAdapter2;
import com.jalralin.instashot.widget.MediaClipItem;
import com.jalralin.instashot.widget.ThumbnailHelper2;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.instashot.widget.TimestampClipBuilder;
import com.jalralin.track.clip.TrackTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 媒体文件管理类
 */
public class MediaClipItemManager2 implements MediaClipListener {
    private final String TAG = "MediaClipItemManager2";

    private static MediaClipItemManager2 instance;

    /**
     * Timeline order; indexes here are the clip indexes passed to the callbacks and getters.
     */
    private List<MediaClipItem> clipItems = new ArrayList<>();
    private Context context = InstashotApplication.getContext();
    private ThumbnailHelper2 thumbnailHelper;
    private ClipAdapter2 adapter;
    private MediaClipMarker listener;

    private MediaClipItemManager2() {
        thumbnailHelper = ThumbnailHelper2.getInstance();
    }

    public static MediaClipItemManager2 getInstance(){
        if(instance==null){
            synchronized (MediaClipItemManager2.class) {
                if (instance == null) {
                    instance = new MediaClipItemManager2();
                }
            }
        }
        return instance;
    }

    /**
     * With n items, each item i builds its clips with (i, n) between a leading and a trailing
     * entry. With no items, only those two remain, the trailing one carrying index -1 and end time
     * 0.
     */
    private List<TimestampClip> buildItemList() {
        List<TimestampClip> list = new ArrayList<>();
        list.add(TimestampClipBuilder.createClip(context, 4, 0, 0));
        for (int i = 0; i < clipItems.size(); i++) {
            list.addAll(clipItems.get(i).buildTimestampClips(i, clipItems.size()));
        }
        long endTime = clipItems.size() > 0 ? clipItems.get(clipItems.size() - 1).getEndTime() : 0;
        list.add(TimestampClipBuilder.createClip(context, 8, clipItems.size() -1,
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
     * Calls the adapter synchronously on the current thread. Because callers build the list before
     * this check, a missing adapter still costs a rebuild.
     */
    private void postNotify(List<TimestampClip> list) {
        if (adapter == null) {
            AppLog.logError(TAG, "notifyDataSetChanged failed: mAdapter == null");
            return;
        }
        adapter.setItems(list);
    }

    /**
     * Registering refreshes at once so the new adapter shows the current items; null unregisters,
     * and there is no separate removeAdapter here.
     */
    public void setAdapter(ClipAdapter2 adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            notifyAdapter();
            AppLog.logError(TAG, "register adapter and refresh data");
        } else {
            AppLog.logError(TAG, "unregister adapter");
        }
    }

    public void setItemListener(MediaClipMarker listener) {
        this.listener = listener;
    }

    public void bindThumbnail(TimestampClip timestampClip, ImageView imageView) {
        thumbnailHelper.bindThumbnail(clipItems, timestampClip, imageView);
    }

    public float getPositionOffset(int index, long fromTimeStamp) {
        return thumbnailHelper.getPositionOffset(clipItems, index, fromTimeStamp);
    }

    @Override
    public void onCleared() {
        // Unlike the first manager, clearing also pushes the now-empty strip, made of just the
        // leading and trailing entries.
        AppLog.logError(TAG, "onItemClear");
        clipItems.clear();
        notifyAdapter();
    }

    @Override
    public void onChanged() {
        notifyAdapter();
    }

    @Override
    public void onClipTrimmed(int index, MediaClip mediaClipItem, boolean autoNotification) {
        // Recomputes the item at index; with autoNotification false, the adapter keeps showing the
        // old clips until onChanged or another notify.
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
        // Clears the current items, then adds one item per clip.
        clipItems.clear();
        // Unlike replaceClips, nothing here skips null entries or guards against an empty list, so
        // an empty list leaves an empty strip.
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
        // Only negative indexes are rejected; ArrayList.add accepts up to the current size. No
        // extraction update is scheduled after the insert here.
        if (index < 0) {
            AppLog.logError(TAG, "add Clip failed: index < 0");
            return;
        }
        AppLog.logError(TAG, "addClip: index=" + index + " size=" + clipItems.size());
        clipItems.add(index, new MediaClipItem(mediaClip));
        postNotify(buildItemList());
    }

    @Override
    public void onClipMoved(MediaClip mediaClip, int fromPosition, int toPosition) {
        AppLog.logError(TAG, "onItemMoved");
        if (fromPosition < 0 || toPosition < 0) {
            AppLog.logError(TAG, "exchange Clip failed: fromPosition < 0 || toPosition < 0");
            return;
        }
        // Both ends must be existing indexes: [A, B, C] moved from 2 to 0 becomes [A, B], then [C,
        // A, B].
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
        // Later items shift down one and are renumbered in the rebuilt list.
        clipItems.remove(index);
        AppLog.logError(TAG, "deleteClip, index=" + index + ", size=" + clipItems.size());
        postNotify(buildItemList());
    }
    
    
    /**
     * Keeps the adapter registered, unlike the first manager: thumbnails are released, onCleared
     * empties the items and pushes the empty strip, and notifyAdapter pushes it again.
     */
    public void release() {
        thumbnailHelper.release();
        onCleared();
        notifyAdapter();
    }

    public void replaceClips(List<MediaClip> mediaClipList){
        // Null or empty input keeps the current items; null entries are skipped, so the two logged
        // counts can differ.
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
     * Live list, not a copy; edits through it skip the adapter refresh.
     */
    public List<MediaClipItem> getClipItems() { return clipItems;
    }
    public MediaClipItem getClipItem(int position) { if (position < 0 || position > clipItems.size() - 1) { return null;
    }
        return clipItems.get(position);
    }
    /**
     * Integer sum of the widths of items before position, truncated after each addition: 30.7 then
     * 20.6 give 30, then 50.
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
     * Includes the item at position itself, which must be below the item count or get throws.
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
     * Turns the half-transition time from getPrevHalfDuration into a strip offset through
     * TrackTimeUtils.
     */
    public float getTrackOffset(int position) {
        return TrackTimeUtils.timeToOffset(getPrevHalfDuration(position));
    }
    /**
     * Integer halving of the previous clip's transition duration; 0 for position 0 or an
     * out-of-range predecessor.
     */
    public long getPrevHalfDuration(int position) {
        if (position != 0 && getClipItem(position - 1) != null) {
            return getClipItem(position - 1).getMediaClip().getTransitionInfo().getDuration() / 2L;
        } else {
            return 0;
        }
    }
    /**
     * Start 0, previous transition 800, speed 0.5 gives 0 + 400 * 0.5 = 200; the first clip keeps
     * its own start.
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
     * End 5000, own transition 600, speed 1 gives 5000 - 300 = 4700; out-of-range positions give
     * 0.
     */
    public long getClipEndTime(int position){
        MediaClip mediaClip = getMediaClip(position);
        if (mediaClip == null) {
            return 0;
        }
        return (long) (mediaClip.getEndTime() - (mediaClip.getTransitionInfo().getDuration() >> 1) * mediaClip.getSpeed());
    }

    /**
     * Null for out-of-range indexes, which lets getClipStartTime skip the missing predecessor of
     * position 0.
     */
    public MediaClip getMediaClip(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= clipItems.size()) {
            return null;
        }
        return clipItems.get(clipIndex).getMediaClip();
    }
}
