/*
 * Runs the video-effect editing screen. effectManager records the effect clips and their undo/redo
 * history, storeManager supplies the store elements shown in the view, and videoExtractor follows
 * timeline scrolling when it is present. onCreate snapshots or restores the effect history, shows
 * the elements, loads a thumbnail of the first clip and gives the clip list to
 * MediaClipItemManager2. Seek-bar callbacks move the player and the extractor together.
 * startAddEffect and startErase open a history group that finishAddEffect closes, and each undo,
 * redo or removal re-syncs the player's effects.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.jalralin.baseutils.cache.BitmapCache;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.event.EffectEvent;
import com.jalralin.extractVideo.ExtractVideoHelper;
import com.jalralin.instashot.R;
import com.jalralin.instashot.history.ClipHistoryManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager2;
import com.jalralin.instashot.filter.info.EffectFilterInfo;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreListListener;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.instashot.widget.HorizontalClipsSeekBar;
import com.jalralin.mvp.view.StoreView;
import com.jalralin.track.TrackAdapter;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.utils.ClipRectDecoration;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.EventBus;
import com.jalralin.utils.ImageLoader2;
import com.jalralin.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频特效表现层
 */
public class VideoEffectPresenter extends MultipleClipEditPresenter<StoreView> implements StoreListListener {
    /**
     * Shared instance from ClipHistoryManager.getInstance. It holds the effect clips, the snapshot
     * taken in onCreate and the undo/redo stacks, and onBackPressed and onConfirm reset it.
     */
    private ClipHistoryManager effectManager;
    /**
     * Singleton store client. The presenter registers itself in the constructor and unregisters in
     * onDestroy, so onListLoaded can arrive at any time between the two.
     */
    private OnlineStoreClient storeManager = OnlineStoreClient.getInstance();
    /**
     * Replaced as a whole, never edited in place: once in onCreate and again on each onListLoaded
     * with code 9.
     */
    private List<StoreElement> storeElements;
    /**
     * May be null when ExtractVideoHelper.getInstance returns none, so every use below is guarded.
     */
    private ExtractVideoHelper videoExtractor;

    public VideoEffectPresenter(StoreView view) {
        super(view);
        storeManager.addStoreListener(this);
        effectManager = ClipHistoryManager.getInstance(context);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle currentState) {
        super.onCreate(intent, savedInstanceState, currentState);

        // A null currentState means a fresh start, so the present effects are snapshotted for
        // restoreLastEffects. Otherwise the history that onSaveState stored is read back.
        if (currentState == null) {
            effectManager.snapshot();
        } else {
            effectManager.restore(context);
        }
        // Runs after the snapshot or restore so the undo and redo buttons reflect the history
        // actually loaded.
        view.setRedoEnabled(effectManager.canRedo());
        view.setEnabledState(effectManager.canUndo());

        // The new ArrayList keeps storeElements from being the same list object the store
        // returned.
        storeElements = new ArrayList<>(storeManager.getElements(9));
        view.showElements(storeElements);

        // Only the first clip gets a thumbnail. A null clip (no clips) returns early inside
        // loadClipThumbnail.
        loadClipThumbnail(clipManager.getClip(0));

        MediaClipItemManager2.getInstance().replaceClips(clipManager.getClips());
        videoExtractor = ExtractVideoHelper.getInstance();
        if (videoExtractor != null) {
            videoExtractor.init(context);
        }

        view.refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        storeManager.removeStoreListener(this);
        // Runs after the parent teardown. The extractor is handed the current clip paths in
        // timeline order, or is paused when there are no clips.
        syncExtractorClips();
    }

    /**
     * Collects each clip's path in timeline order, so three clips give three paths in index order.
     * With zero clips the extractor is paused instead of being given an empty list.
     */
    private void syncExtractorClips() {
        if (videoExtractor != null) {
            if (clipManager.getClipCount() > 0) {
                LinkedList<MediaClip> clips = clipManager.getClips();
                List<String> clipsName = new ArrayList<>();
                String path;
                for (int index = 0; index < clips.size(); index++) {
                    MediaClip clip = clips.get(index);
                    path = clip.getPath();
                    clipsName.add(path);
                }
                videoExtractor.setSourcePaths(clipsName);
            } else {
                videoExtractor.setPaused(true);
            }
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Persists the history so that a later onCreate with a non-null currentState can restore
        // it.
        effectManager.save(context);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    public void onLayoutChanged(int left, int top, int right, int bottom) {
        super.onLayoutChanged(left, top, right, bottom);
        // Only a left coordinate of exactly 3 stops the extractor's decoding. Every other layout
        // leaves it running.
        if (left == 3 &&
                videoExtractor != null) {
            videoExtractor.stopDecoding();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Drops the history before posting EffectEvent(3). When restoring is set, the playhead is
        // read now and the track is moved to it after 300 ms.
        effectManager.reset();
        EventBus.getInstance().post(new EffectEvent(3));
        if (restoring) {
            long position = videoPlayer.getCurrentPosition();
            handler.postDelayed(() -> seekToTime(position), 300);
        }
        return true;
    }

    /**
     * Converts an absolute timeline time into a clip index plus an offset inside that clip.
     * Example: clips starting at 0 and 5000 with target 7000 give clip 1 and offset 2000.
     */
    private void seekToTime(long targetTime) {
        int clipIndex = clipManager.getClipIndexAt(targetTime);
        long start = clipManager.getClipStartTime(clipIndex);
        long timestamp = targetTime - start;
        view.setTrackOffset(clipIndex, timestamp);
    }

    @Override
    public boolean onConfirm() {
        // A non-subscriber who has added at least one filter only gets the loading view hidden,
        // and false is returned with the history untouched. Everyone else takes the same
        // reset-and-post path as onBackPressed.
        if (!PurchasePrefs.isProSubscribed(context)) {
            if (effectManager.getFilters().size() > 0) {
                finishPlayback();
                return false;
            }
        }

        effectManager.reset();
        EventBus.getInstance().post(new EffectEvent(3));
        if (restoring) {
            long position = videoPlayer.getCurrentPosition();
            handler.postDelayed(() -> updatePositionUi(position), 300);
        }
        return true;
    }

    /**
     * Same clip-index and offset conversion as seekToTime, used after a confirm.
     */
    private void updatePositionUi(long targetTime) {
        int clipIndex = clipManager.getClipIndexAt(targetTime);
        long start = clipManager.getClipStartTime(clipIndex);
        long timestamp = targetTime - start;
        view.setTrackOffset(clipIndex, timestamp);
    }

    private void finishPlayback() {
        view.hideLoading();
    }

    public TrackAdapter<com.jalralin.instashot.videoengine.MediaClip> createTrackAdapter() {
        return new TrackAdapter<com.jalralin.instashot.videoengine.MediaClip>() {
        };
    }

    /**
     * Routes seek-bar events: position changes go to onClipDragging, onScrollTo to onClipDragStart
     * and onScrollIdle to onClipDragEnd. onScrollSettled does its own extractor update and seek.
     */
    public HorizontalClipsSeekBar.ClipSeekListener createClipSeekListener() {
        return new HorizontalClipsSeekBar.ClipSeekListener() {
            @Override
            public void onPositionChanged(View seekBar, int clipIndex, long itemTime, int offsetX, boolean leftScroll) {
                onClipDragging(clipIndex, itemTime, offsetX, leftScroll);
            }

            @Override
            public void onScrollTo(View seekBar, int clipIndex, long itemTime) {
                onClipDragStart(clipIndex, itemTime);
            }

            @Override
            public void onScrollIdle(View seekBar, int clipIndex, long itemTime) {
                onClipDragEnd(clipIndex, itemTime);
            }

            @Override
            public void onScrollSettled(View seekBar, int clipIndex, long itemTime) {
                // Seeks to the clip start plus itemTime. Unlike onClipDragEnd, it has no null
                // check and no snap to the end.
                MediaClip clip = clipManager.getClip(clipIndex);
                if (videoExtractor != null && videoExtractor.prepareClip(clip)) {
                    videoExtractor.onScrollEnd(clipIndex, itemTime);
                }
                long position = clipManager.getClipStartTime(clipIndex) + itemTime;
                seekTo(position, true, true);
            }

            @Override
            public void onTouchDown() {
                // Pausing on touch keeps playback from moving the timeline under the finger.
                // onTouchUp shows the hidden views again.
                videoPlayer.pause();
                view.setVisibleState(false);
            }

            @Override
            public void onTouchUp() {
                view.setVisibleState(true);
            }
        };
    }

    public void onClipDragging(int clipIndex, long itemTime, int offsetX, boolean leftScroll) {
        // Stays true until onClipDragEnd clears it, and isBusy reports it meanwhile.
        seeking = true;
        view.setVisibleState(false);

        long originTime = clipManager.getClipStartTime(clipIndex) + itemTime;
        long totalDuration = clipManager.getTotalDuration();
        // The time labels are updated before the null check, so they change even when no clip
        // exists at that index.
        view.setCurrentTime(TimeFormatter.formatWithTenths(originTime));
        view.setTotalTime(TimeFormatter.formatWithTenths(totalDuration));

        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }

        // 视频预览设置时间
        videoPlayer.setPosition(originTime);
        // When the extractor can handle the clip, it draws the frames and the player only gets a
        // preview seek. Otherwise a normal seek is made.
        if (videoExtractor != null && videoExtractor.prepareClip(clip)) {
            videoExtractor.onSeekEnd(clipIndex, itemTime, offsetX, leftScroll);
            previewSeekTo(originTime, false, false);
        } else {
            seekTo(originTime, false, false);
        }
    }

    public void onClipDragStart(int clipIndex, long itemTime) {
        // Pauses only when the playback state equals 3. Other states are left as they are.
        if (videoPlayer.getPlaybackState() == 3) {
            videoPlayer.pause();
        }

        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        if (videoExtractor != null && videoExtractor.prepareClip(clip)) {
            videoExtractor.onScrollStart(clipIndex, itemTime);
        }
    }

    public void onClipDragEnd(int clipIndex, long itemTime) {
        view.setVisibleState(true);

        long position = clipManager.getClipStartTime(clipIndex) + itemTime;
        // Snaps near-end positions to the exact end. Example: with a total of 10,000,000 and a
        // position of 9,960,000, the remaining 40,000 is at most 50,000, so the position becomes
        // 10,000,000.
        if (clipManager.getTotalDuration() - position <= 50000) {
            position = clipManager.getTotalDuration();
        }
        view.setCurrentTime(TimeFormatter.formatWithTenths(position));
        view.notifyItemChanged(1);

        // Cleared before the null check so that a missing clip cannot leave isBusy stuck at true.
        seeking = false;
        MediaClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        if (videoExtractor != null && videoExtractor.prepareClip(clip)) {
            videoExtractor.onScrollEnd(clipIndex, itemTime);
        }
        seekTo(position, true, true);
    }



    /**
     * Adds a default EffectFilterInfo at the playhead, done the same way as startAddEffect.
     * Example: with a duration of 10,000,000 and a position of 9,900,000, the gap of 100,000 is
     * under 200,000, so only the toast is shown.
     */
    public void startErase() {
        AppLog.logError("VideoEffectPresenter", "startErase: ");
        videoPlayer.pause();
        long position = videoPlayer.getCurrentPosition();
        long duration = clipManager.getTotalDuration();
        if (Math.abs(duration - position) < 200000) {
            // 不能处于视频末尾
            showEndOfVideoToast();
        } else {
            // The group opened here stays open until finishAddEffect calls endGroup. The player
            // then syncs, takes the new clip and is rebuilt, in that order.
            effectManager.beginGroup();
            com.jalralin.instashot.videoengine.MediaClip clip = effectManager.addClip(position, new EffectFilterInfo());
            view.seekToTime(position);
            // 播放器处理添加特效
            videoPlayer.syncEffects();
            videoPlayer.addEffectClip(clip);
            videoPlayer.rebuildPlayer();
        }
    }

    /**
     * Adds filterInfo as a new effect clip at the playhead unless the playhead is within 200000 of
     * the end. The steps match startErase.
     */
    public void startAddEffect(EffectFilterInfo filterInfo) {
        AppLog.logError("VideoEffectPresenter", "startAddEffect: ");
        videoPlayer.pause();
        long position = videoPlayer.getCurrentPosition();
        long duration = clipManager.getTotalDuration();
        if (Math.abs(duration - position) < 200000) {
            // 不能处于视频末尾
            showEndOfVideoToast();
        } else {
            effectManager.beginGroup();
            com.jalralin.instashot.videoengine.MediaClip clip = effectManager.addClip(position, filterInfo);
            view.seekToTime(position);
            // 播放器处理添加特效
            videoPlayer.syncEffects();
            videoPlayer.addEffectClip(clip);
            videoPlayer.rebuildPlayer();
        }
    }



    /**
     * The toast is placed using 172 dp converted to pixels.
     */
    private void showEndOfVideoToast() {
        // 提示不能在视频末尾添加
        AppUtils.showToastWithDuration(context, view.getViewResources().getString(R.string.the_end_of_video)
                , DimensionUtils.dpToPx(context, 172.0F));
    }

    /**
     * Closes the group opened by startAddEffect or startErase after the player's effects are
     * synced.
     */
    public void finishAddEffect() {
        AppLog.logError("VideoEffectPresenter", "finishAddEffect: ");
        videoPlayer.pause();
        videoPlayer.syncEffects();
        view.showLoading();
        effectManager.endGroup();
    }

    public ClipRectDecoration.Listener createTimelineListener() {
        return new ClipRectDecoration.Listener() {
            @Override
            public void onClipMoved(BaseClipItem clipItem, long duration) {
                // Dragging a clip's edge lengthens or shortens the effect through the history
                // manager.
                effectManager.extendClip(clipItem, duration);
            }

            @Override
            public void onClipSelected(BaseClipItem item) {
            }

            @Override
            public void onClipDeselected(BaseClipItem item) {
                // The clip's duration becomes playhead minus start, so a start of 2,000,000 with
                // the playhead at 3,500,000 gives 1,500,000. The undo and redo buttons are
                // refreshed even when item is null.
                if (item != null) {
                    long position = videoPlayer.getCurrentPosition();
                    item.getClip().duration = position - item.getClip().startTime;
                    effectManager.insertItem(item);
                }
                view.setEnabledState(effectManager.canUndo());
                view.setRedoEnabled(effectManager.canRedo());
            }
        };
    }

    /**
     * Steps the history forward with redo, then re-syncs and re-applies the effects on the player.
     */
    public void revertEffect() {
        AppLog.logError("VideoEffectPresenter", "revertEffect: ");
        videoPlayer.pause();
        effectManager.redo();
        videoPlayer.syncEffects();
        view.setEnabledState(effectManager.canUndo());
        view.setRedoEnabled(effectManager.canRedo());
        videoPlayer.applyEffects();
    }

    /**
     * Steps the history back with undo, refreshing the buttons before the effects are re-applied.
     */
    public void restoreEffect() {
        AppLog.logError("VideoEffectPresenter", "restoreEffect: ");
        videoPlayer.pause();
        effectManager.undo();
        videoPlayer.syncEffects();
        view.setEnabledState(effectManager.canUndo());
        view.setRedoEnabled(effectManager.canRedo());
        videoPlayer.applyEffects();
    }

    @Override
    public void onListLoaded(int errorCode, List<StoreElement> elements) {
        // Only code 9 refreshes the list, and it re-reads the store with the same 9 used in
        // onCreate.
        if (errorCode == 9) {
            storeElements = new ArrayList<>(storeManager.getElements(9));
            view.showElements(storeElements);
        }
    }

    private void loadClipThumbnail(MediaClip clip) {
        if (clip == null) {
            return;
        }
        // The thumbnail fits a 72 dp square while keeping the clip's width-to-height ratio, and it
        // is decoded as RGB_565.
        int effectSize = AppUtils.dpToPx(context, 72.0F);
        Point size = ClipSizeHelper.calculateSize(effectSize, effectSize, (float) clip.getWidth() / clip.getHeight());
        ImageLoader2.with(context)
                .load(clip, size.x, size.y, new BitmapCache.BitmapLoadCallback() {
                    @Override
                    public Bitmap.Config getConfig() {
                        return Bitmap.Config.RGB_565;
                    }

                    @Override
                    public void onStart(Object tag) {
                    }

                    @Override
                    public void onLoaded(Object tag, BitmapDrawable drawable) {
                        if (BitmapUtils.isValid(drawable)) {
                            Bitmap bitmap = BitmapUtils.toBitmap(drawable);
                            try {
                                // If processing throws, the unprocessed bitmap is still shown.
                                bitmap = BitmapUtils.processBitmap(bitmap, 0f, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            view.setPreviewBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppLog.logErrorWithThrowable("VideoEffectPresenter", "extract filter thumbnail failed", throwable);
                    }

                    @Override
                    public void onComplete() {
                        AppLog.logError("VideoEffectPresenter", "extract filter thumbnail finished");
                    }
                });
    }

    /**
     * Each of the next three methods changes the history first, then syncs and applies the
     * player's effects so playback matches it.
     */
    public void removeLastEffect() {
        effectManager.removeFilters();
        videoPlayer.syncEffects();
        videoPlayer.applyEffects();
    }

    public void restoreLastEffects() {
        AppLog.logError("VideoEffectPresenter", "restoreLastAddEffects: ");
        // Returns to the snapshot taken in onCreate on a fresh start.
        effectManager.restoreSnapshot();
        videoPlayer.syncEffects();
        videoPlayer.applyEffects();
    }

    public void removeAllEffects() {
        AppLog.logError("VideoEffectPresenter", "removeAllEffects: ");
        effectManager.clearClips();
        videoPlayer.syncEffects();
        videoPlayer.applyEffects();
    }

    public boolean hasEffects() {
        return effectManager.getClipCount() > 0;
    }

    public boolean canRestoreEffects() {
        // True when the history reports changes since it was set up.
        return effectManager.hasChanges();
    }

    public boolean isBusy() {
        // True while the player prepares or while a drag is between onClipDragging and
        // onClipDragEnd.
        return videoPlayer.isPreparing() || seeking;
    }

    @Override
    public String getLogTag() {
        return "VideoEffectPresenter";
    }

}
