/*
 * Previews and edits the transition between the clip at mEditingClipIndex and the clip after it.
 * onCreate disables player updates and the timeline, shows the type-10 store list, registers for
 * list updates and loads two trimmed copies of the clip pair into player slots 0 and 1 as a
 * looping preview. Type and duration changes write into the edited clip's OverlapInfo, then
 * re-trim the copies and push them to the player. apply and applyTransition build a commit action
 * that restores the project clips, seeks and closes the fragment. That action runs at once unless
 * the selected item needs an unlock, in which case runPendingAction runs it later.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.event.TrackRefreshEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.TransitionManager;
import com.jalralin.instashot.fragment.SubscribeProFragment;
import com.jalralin.instashot.store.StoreElementUtils;
import com.jalralin.instashot.store.billing.PurchasePrefs;
import com.jalralin.instashot.store.client.OnlineStoreClient;
import com.jalralin.instashot.store.client.StoreListListener;
import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.store.element.TransitionStoreElement;
import com.jalralin.instashot.transition.fragment.VideoTransitionFragment;
import com.jalralin.instashot.videoengine.MediaMetadata;
import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.view.AudioEditView;
import com.jalralin.track.utils.TrackClipManager;
import com.jalralin.utils.EventBus;
import com.jalralin.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The StoreListListener side is onListLoaded, which refreshes the shown list when type-10 elements
 * arrive after the initial fetch in onCreate.
 */
public class VideoTransitionPresenter extends MultipleClipEditPresenter<AudioEditView> implements StoreListListener {
    // Providers of the lazily created store client and package manager
    private final StoreClientProvider storeClientLazy = StoreClientProvider.INSTANCE;
    private final PackageManagerProvider packageManagerLazy = PackageManagerProvider.INSTANCE;

    /**
     * Clip at mEditingClipIndex; its OverlapInfo is the object that type and duration edits change
     * directly, and it may be null when no clip exists at that index.
     */
    private MediaClip currentClip;
    /**
     * Index of the first clip of the pair; the transition lies between this clip and index + 1.
     */
    private int mEditingClipIndex;

    /**
     * Commit action built by apply or applyTransition; it is kept so runPendingAction can run it
     * after an unlock step.
     */
    private Runnable pendingRunnable;
    /**
     * Starts empty; createTempClips replaces it with two copies only when both clips of the pair
     * exist, and startTransitionPreview checks for length 2.
     */
    private MediaClip[] mTempClips;
    private OverlapInfo transitionInfo;
    private boolean transitionReady;
    private boolean transitionApplied;
    /**
     * Added to the position computed in getPlaybackPositionUs.
     */
    private long clipOffsetUs;

    public VideoTransitionPresenter(AudioEditView view) {
        super(view);
        this.mTempClips = new MediaClip[0];
        this.transitionReady = true;
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        // Without the first bundle the first clip (index 0) is edited.
        if (bundle != null) {
            mEditingClipIndex = bundle.getInt("Key.Selected.Clip.Index", 0);
        } else {
            mEditingClipIndex = 0;
        }
        AppLog.logError(getPresenterTag(), "mEditingClipIndex: " + mEditingClipIndex);
        // Player position updates and the timeline stay off while the two-copy preview plays;
        // onDestroy switches both back on.
        mVideoPlayer.setUpdateEnabled(false);
        mTimelineHelper.setEnabled(false);
        mView.setPanelMode(1);
        currentClip = mMediaClipManager.getClip(mEditingClipIndex);
        transitionInfo = copyOrCreateTransitionInfo();
        // The elements are copied into a fresh list before being shown.
        ArrayList<StoreElement> arrayList = new ArrayList<>();
        arrayList.addAll(getOnlineStoreClient().getElements(10));
        mView.showElements(arrayList);
        // Matched by removeStoreListener in onDestroy, so list callbacks stop after the presenter
        // is destroyed.
        getOnlineStoreClient().addStoreListener(this);
        startTransitionPreview();
    }

    @Override
    public String getPresenterTag() {
        return "VideoTransitionPresenter";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the panel controls with the edited clip's current transition each time the
        // screen resumes.
        refreshView();
    }

    @Override
    public void onStart() {
        super.onStart();
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoPlayer.setUpdateEnabled(true);
        mTimelineHelper.setEnabled(true);
        getOnlineStoreClient().removeStoreListener(this);
    }

    /**
     * Sets the transition type on the edited clip; clearTransition passes type 0. Nothing happens
     * to the player or the UI when there is no clip or no OverlapInfo.
     */
    public final void onTransitionTypeSelected(int type) {
        transitionApplied = true;
        transitionReady = true;
        OverlapInfo overlapInfo;
        MediaClip clip = currentClip;
        if (clip != null) {
            overlapInfo = clip.getTransitionInfo();
        } else {
            overlapInfo = null;
        }
        if (overlapInfo != null) {
            overlapInfo.setModeAndNoTrackCross(type, TransitionManager.getInstance().isNoTrackCross(type));
            // A fresh type with no positive duration, or type 0, gets getMaxTransitionDurationUs
            // and the timeline is told; otherwise the existing duration is kept.
            if (overlapInfo.getDuration() <= 0L || type == 0) {
                overlapInfo.setDuration(getMaxTransitionDurationUs());
                notifyClipChanged();
            }
            refreshPlayerClips();
            refreshTransitionUi();
            // The list scrolls to the position matching the duration now stored.
            int progress = transitionInfoToProgress(overlapInfo);
            mView.scrollToItem(progress);
        }
    }

    @Override
    public void onProgress(long positionUs) {
    }

    /**
     * Converts the slider position with progressToDurationUs (for example progress 3 gives
     * minDuration + 3·durationStep) and stores it on the edited clip.
     */
    public void onTransitionDurationChanged(int progress) {
        long durationUs = progressToDurationUs(progress);
        MediaClip clip = currentClip;
        if (clip != null) {
            OverlapInfo overlapInfo = clip.getTransitionInfo();
            overlapInfo.setDuration(durationUs);
        }
        // The preview copies are re-trimmed even when there is no clip, then the timeline is told
        // and playback stops.
        refreshPlayerClips();
        notifyClipChanged();
        stopPlayer();
    }

    /**
     * Builds the preview pair from cloneForPrevious and cloneForNext of the clip and its
     * successor. If either is missing, mTempClips is left unchanged and the error message is
     * shown.
     */
    private final void createTempClips(int index) {
        MediaClip[] mediaClipArr = new MediaClip[2];
        MediaClip preClip = mMediaClipManager.getClip(index);
        MediaClip backClip = mMediaClipManager.getClip(index + 1);
        if (preClip != null && backClip != null) {
            mediaClipArr[0] = new MediaClip(preClip.cloneForPrevious());
            mediaClipArr[1] = new MediaClip(backClip.cloneForNext());
            mTempClips = mediaClipArr;
            return;
        }
        showOriginalNotFoundError();
    }

    /**
     * Copies duration, mode and the no-track-cross flag from source's OverlapInfo into target's
     * existing OverlapInfo.
     */
    private final void copyTransitionInfo(MediaClip source, MediaClip target) {
        OverlapInfo overlapInfo = source.getTransitionInfo();
        OverlapInfo overlapInfo2 = target.getTransitionInfo();
        overlapInfo2.setDuration(overlapInfo.getDuration());
        overlapInfo2.setModeAndNoTrackCross(overlapInfo.getMode(), overlapInfo.isNoTrackCross());
    }

    /**
     * Reads the edited clip's transition duration, not that of the clip whose speed is passed. It
     * raises that duration to at least 1.5 s and scales it by speed into source time; for example
     * 0.8 s at speed 2 becomes 1.5 s × 2 = 3,000,000 µs.
     */
    private final long computeTransitionDurationUs(float speed) {
        MediaClip clip = currentClip;
        OverlapInfo overlapInfo = clip.getTransitionInfo();
        long duration = overlapInfo.getDuration();
        if (duration < 1500000) {
            duration = 1500000;
        }
        return (long) (((float) duration) * speed);
    }

    /**
     * Trims the first copy to the last part of the earlier clip and the second copy to the first
     * part of the later clip, then overlaps them. Example: earlier clip 0–10 s and later clip 2–20
     * s, both at speed 1 with a 0.5 s transition: both windows are raised to 1.5 s, giving 8.5–10
     * s and 2–3.5 s.
     */
    private final void applyTempClipsToPlayer() {
        MediaClip preClip = mMediaClipManager.getClip(mEditingClipIndex);
        MediaClip backClip = mMediaClipManager.getClip(mEditingClipIndex + 1);
        long preTransitionUs = computeTransitionDurationUs(preClip.getSpeed());
        long backTransitionUs = computeTransitionDurationUs(backClip.getSpeed());

        // Math.max and Math.min keep each window inside its clip when the clip is shorter than the
        // window.
        long max = Math.max(preClip.getStartTime(), preClip.getEndTime() - preTransitionUs);
        long endTime = preClip.getEndTime();
        long startTime = backClip.getStartTime();
        long min = Math.min(backClip.getEndTime(), backClip.getStartTime() + backTransitionUs);
        AppLog.logError(getPresenterTag(), "preClipStartUs=" + max + " preClipEndUs= " + endTime + " backClipStartUs=" + startTime + " backClipEndUs" + min);

        // The transition info is copied first so the overlap read a few lines below is the edited
        // one.
        copyTransitionInfo(preClip, mTempClips[0]);
        mTempClips[0].setTrimRange(max, endTime);
        mTempClips[1].setTrimRange(startTime, min);
        mTempClips[0].setTimestamp(0L);
        MediaClip[] mediaClipArr = mTempClips;
        long duration = mediaClipArr[0].getDuration();
        OverlapInfo tempInfo = mTempClips[0].getTransitionInfo();
        // The second copy starts at the first copy's duration minus the overlap; for example 1.5 s
        // − 0.5 s = 1.0 s. It is clamped at 0 when the overlap is longer.
        mediaClipArr[1].setTimestamp(Math.max(0L, duration - tempInfo.getDuration()));

        jp.co.cyberagent.android.gpuimage.property.FilterProperty filterProperty = mTempClips[0].getFilterProperty();
        filterProperty.setFrameTime(0.0f);

        jp.co.cyberagent.android.gpuimage.property.FilterProperty filterProperty2 = mTempClips[1].getFilterProperty();
        // Filter frame times are in seconds, so the microsecond timestamp is divided by 1,000,000.
        filterProperty2.setFrameTime(((float) mTempClips[1].getTimestamp()) / 1000000.0f);
    }

    /**
     * Preview length is both durations minus the overlap; for example 1.5 + 1.5 − 0.5 = 2.5 s.
     */
    private final double getTempClipsDuration() {
        MediaClip[] mediaClipArr = mTempClips;
        long duration = mediaClipArr[0].getDuration() + mediaClipArr[1].getDuration();
        OverlapInfo tempInfo = mTempClips[0].getTransitionInfo();
        return (double) (duration - tempInfo.getDuration());
    }

    /**
     * Pauses, re-trims the copies, then pushes their new properties into slots 0 and 1, which
     * startTransitionPreview filled with these copies.
     */
    private final void refreshPlayerClips() {
        mVideoPlayer.pause();
        applyTempClipsToPlayer();
        mVideoPlayer.updateClip(0, mTempClips[0].toVideoClipProperty());
        mVideoPlayer.updateClip(1, mTempClips[1].toVideoClipProperty());
    }

    private final void showOriginalNotFoundError() {
        AppLog.logError(getPresenterTag(), "show error report");
        mView.showMessage(true, context.getString(R.string.original_video_not_found), 6403);
    }

    /**
     * Trims the copies before loading them, so slots 0 and 1 start with the final ranges. The
     * player is cleared so only the pair plays, loops, and is sought to slot 0.
     */
    private final void startTransitionPreview() {
        mVideoPlayer.pause();
        createTempClips(mEditingClipIndex);
        if (mTempClips.length != 2) {
            return;
        }
        applyTempClipsToPlayer();
        mVideoPlayer.setPosition(-10000);
        VideoPlayerPresenter videoPlayerPresenter = mVideoPlayer;
        videoPlayerPresenter.setLoopEnabled(true);
        mVideoPlayer.clearAll();
        mVideoPlayer.setClip((VideoClip) mTempClips[0], 0);
        mVideoPlayer.setClip((VideoClip) mTempClips[1], 1);
        seekToClipInternal(0);
        refreshTransitionUi();
    }

    /**
     * Turns looping off and resets the player; restorePlayerClips or applyTransition's loop then
     * refills the slots with project clips.
     */
    private final void stopTransitionPreview() {
        mVideoPlayer.pause();
        VideoPlayerPresenter videoPlayerPresenter = mVideoPlayer;
        videoPlayerPresenter.setLoopEnabled(false);
        mVideoPlayer.reset();
        mVideoPlayer.setPosition(-10000);
    }

    private final void stopAndResetTransition() {
        stopTransitionPreview();
        restorePlayerClips(null);
    }

    /**
     * The project's clips go back into the player's slots in place of the two preview copies; a
     * given clip index is then sought to its start.
     */
    private void restorePlayerClips(Integer seekClipIndex) {
        List<MediaClip> clips = mMediaClipManager.getClips();
        for (int i = 0; i < clips.size(); i++) {
            mVideoPlayer.setClip((VideoClip) clips.get(i), i);
        }
        // stopAndResetTransition passes null, so no seek happens there.
        if (seekClipIndex != null) {
            seekToClipInternal(seekClipIndex);
        }
    }

    /**
     * The edited clip's transition changed: the timeline's clip times and total follow it.
     */
    private void notifyClipChanged() {
        mMediaClipManager.notifyClipChanged(mEditingClipIndex);
    }

    /**
     * Copies the edited clip's transition info, or creates a new OverlapInfo when no clip exists
     * at the index.
     */
    private final OverlapInfo copyOrCreateTransitionInfo() {
        if (currentClip != null) {
            MediaClip clip = currentClip;
            return clip.getTransitionInfo().copy();
        }
        return new OverlapInfo();
    }

    /**
     * An unlock is needed only when an item is given, nothing has been purchased, and the item's
     * unlock type is nonzero.
     */
    private final boolean needsProUnlock(MediaMetadata metadata) {
        if (metadata == null) {
            return false;
        }
        return !PurchasePrefs.isPurchased(context) && metadata.getUnlockType() != 0;
    }

    private final boolean isSubscribeFragmentHidden() {
        return !mView.hasFragment(SubscribeProFragment.class);
    }

    /**
     * Stops playback when the edited clip has transition info, then resets the player position in
     * every case.
     */
    private final void refreshTransitionUi() {
        OverlapInfo overlapInfo;
        MediaClip clip = currentClip;
        if (clip != null) {
            overlapInfo = clip.getTransitionInfo();
        } else {
            overlapInfo = null;
        }
        if (overlapInfo != null) {
            if (isSubscribeFragmentHidden() && overlapInfo.getMode() != 0) {
                stopPlayer();
            } else {
                stopPlayer();
            }
        }
        mVideoPlayer.resetPosition();
    }

    /**
     * Builds the commit action: align the clip on the timeline, stop the preview and restore
     * project clips, reselect the clip, seek, and remove the fragment 300 ms later. It runs now,
     * or after an unlock through runPendingAction. The method returns true either way.
     */
    @Override
    public boolean apply() {
        super.apply();
        pausePlayback();
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                timeToPxDiff.alignClip(currentClip, mEditingClipIndex, true);
                stopAndResetTransition();
                mMediaClipManager.setSelectedClip(mMediaClipManager.getClip(mEditingClipIndex));
                seekToPlaybackPosition();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mView.removeFragment(VideoTransitionFragment.class);
                    }
                }, 300L);
            }
        };
        if (!needsProUnlock(mView.getSelectedItem())) {
            Runnable runnable = pendingRunnable;
            if (runnable != null) {
                runnable.run();
            }
        } else {
            // When an unlock is needed, the selected item's type is stored in
            // StoreElementUtils.currentCount and the panel is refreshed instead of committing.
            MediaMetadata metadata = mView.getSelectedItem();
            if (metadata != null) {
                StoreElementUtils.currentCount = metadata.getType();
                mView.refreshPanel();
            }
        }
        return true;
    }

    public final void cancel() {
        mView.closePanel();
    }

    /**
     * Caps the transition at the time between the two clips and at 1 s; for example 0.6 s between
     * gives 600,000 µs, and 5 s between gives 1,000,000 µs.
     */
    private final long getMaxTransitionDurationUs() {
        return Math.min(this.mMediaClipManager.getDurationBetween(this.mEditingClipIndex, this.mEditingClipIndex + 1), 1000000L);
    }

    /**
     * Uses the stored duration when the overlap is valid, otherwise the maximum, and maps it to a
     * step index; integer division truncates durations between steps.
     */
    private final int transitionInfoToProgress(OverlapInfo overlapInfo) {
        long maxTransitionDurationUs = getMaxTransitionDurationUs();
        if (overlapInfo.isOverlapValid()) {
            maxTransitionDurationUs = overlapInfo.getDuration();
        }
        return (int) ((maxTransitionDurationUs - VideoClip.minDuration) / VideoClip.durationStep);
    }

    /**
     * Inverse of transitionInfoToProgress for exact step multiples.
     */
    private final long progressToDurationUs(int progress) {
        return ((long) progress) * VideoClip.durationStep + VideoClip.minDuration;
    }

    /**
     * Returns null outside the list, so the last clip gets a null successor in applyTransition.
     */
    private final MediaClip getClipAt(List<? extends MediaClip> list, int index) {
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Centres the preview on the clip's midpoint: for a clip from 10 s to 12 s and a 2.5 s preview
     * this gives 11 − 1.25 = 9.75 s, plus clipOffsetUs.
     */
    private final long getPlaybackPositionUs() {
        return (long) ((((double) TransitionManager.getInstance().getStartTime(mEditingClipIndex)) + ((double) TransitionManager.getInstance().getEndTime(mEditingClipIndex))) / ((double) 2) - ((getTempClipsDuration() / ((double) 2)) - ((double) clipOffsetUs)));
    }

    private final void seekToPlaybackPosition() {
        final long playbackPositionUs = getPlaybackPositionUs();
        // Maps the timeline position to a clip; −1 means no clip covers it, and then nothing is
        // sought or updated.
        final int clipIndex = mMediaClipManager.indexOf(mMediaClipManager.getClipAtTime(playbackPositionUs));
        if (clipIndex != -1) {
            mVideoPlayer.pause();
            final long clipPositionUs = toClipTime(clipIndex, playbackPositionUs);
            onClipUpdated(clipIndex, clipPositionUs, true, true);
            mVideoPlayer.resetPosition();
            // The seek is repeated 200 ms later and on the seek bar's next layout, so the track
            // view lands on the clip after it re-lays out.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mView.seekToClip(clipIndex, clipPositionUs);
                    EventBus.getInstance().post(new TrackRefreshEvent(true));
                    mView.refreshTrack();
                }
            }, 200L);
            TrackClipManager trackClipManager = mTrackClipManager;
            final RecyclerView view = trackClipManager.getSeekBar();
            if (view != null) {
                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so it fires only once.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mView.seekToClip(clipIndex, clipPositionUs);
                            EventBus.getInstance().post(new TrackRefreshEvent(true));
                            mView.refreshTrack();
                        }
                    });
                }
            }
            AudioEditView editView = mView;
            MediaClipManager mediaClipManager = mMediaClipManager;
            // The total-duration label is updated from the clip manager.
            editView.setTotalDuration(TimeFormatter.formatWithTenths(mediaClipManager.getTotalDuration()));
        }
    }

    private final void refreshView() {
        if (currentClip == null) {
            return;
        }
        MediaClip clip = currentClip;
        OverlapInfo overlapInfo = clip.getTransitionInfo();
        MediaClipManager mediaClipManager = mMediaClipManager;
        // The maximum step is the time between the two clips in steps, using the same formula as
        // transitionInfoToProgress.
        int maxProgress = (int) ((mediaClipManager.getDurationBetween(mEditingClipIndex, mEditingClipIndex + 1) - VideoClip.minDuration) / VideoClip.durationStep);
        int transitionInfoToProgress = transitionInfoToProgress(overlapInfo);
        mView.setVisibleState(overlapInfo.isOverlapValid());
        mView.selectItem(maxProgress);
        mView.scrollToItem(transitionInfoToProgress);
        int[] findTransitionIndices = findTransitionIndices(overlapInfo);
        mView.setProgress(findTransitionIndices[0]);
        mView.setStartPosition(findTransitionIndices[1]);
        AudioEditView editView = mView;
        // Enabled only when the project holds more than two clips.
        editView.setEnabledState(mediaClipManager.getClipCount() > 2);
    }

    /**
     * Finds the pack index and the flat item index of the transition's mode across all packs. The
     * pack is matched by tag equal to packageName, with null matching null. Example: packs of 4
     * and 3 items with the match second in pack 1 give {1, 5}.
     */
    private final int[] findTransitionIndices(OverlapInfo overlapInfo) {
        MediaMetadata metadata;
        if (!(overlapInfo == null || (metadata = getTransitionPackageManager().findTransitionById(overlapInfo.getMode())) == null)) {
            TransitionManager transitionPackageManager = getTransitionPackageManager();
            List<TransitionStoreElement> packs = transitionPackageManager.getPacks();
            int itemIndex = 0;
            int packIndex = 0;
            for (TransitionStoreElement transitionStoreElement : packs) {
                if (metadata.getTag() == null ? transitionStoreElement.packageName == null : metadata.getTag().equals(transitionStoreElement.packageName)) {
                    for (MediaMetadata item : transitionStoreElement.transitionItems) {
                        if (metadata.getType() == item.getType()) {
                            return new int[]{packIndex, itemIndex};
                        }
                        itemIndex++;
                    }
                    // A matched pack without the item ends the search and falls through to the
                    // default result.
                    break;
                } else {
                    itemIndex += transitionStoreElement.transitionItems.size();
                    packIndex++;
                }
            }
        }
        // The default result is the view's current position and −1 for the item.
        return new int[]{mView.getCurrentPosition(), -1};
    }

    /**
     * Resets the stored unlock type and selects type 0.
     */
    public final void clearTransition() {
        StoreElementUtils.currentCount = 0;
        onTransitionTypeSelected(0);
    }

    /**
     * Runs whichever commit action apply or applyTransition stored last; does nothing if neither
     * has run.
     */
    public final void runPendingAction() {
        Runnable runnable = pendingRunnable;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Commits the edited transition to every adjacent clip pair in the project, behind the same
     * unlock check as apply.
     */
    public final void applyTransition() {
        final boolean canApply = !needsProUnlock(mView.getSelectedItem());
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                stopTransitionPreview();
                MediaClip clip = currentClip;
                OverlapInfo current = null;
                if (clip != null) {
                    current = clip.getTransitionInfo();
                }
                if (current != null) {
                    MediaClipManager mediaClipManager = mMediaClipManager;
                    LinkedList<MediaClip> clips = mediaClipManager.copyClips();
                    int size = clips.size();
                    int i = 0;
                    while (i < size) {
                        MediaClip preClip = getClipAt(clips, i);
                        MediaClip backClip = getClipAt(clips, i + 1);
                        // Each pair gets its own copy of the edited info, capped at the shorter
                        // track duration of the two clips; for example 1.2 s with tracks of 0.8 s
                        // and 3 s becomes 0.8 s.
                        OverlapInfo copy = current.copy();
                        long min = (preClip == null || backClip == null) ? 0 : Math.min(preClip.getTrackDuration(), backClip.getTrackDuration());
                        // A zero result, including the last clip, which has no successor, resets
                        // that clip's transition.
                        if (min == 0) {
                            copy.reset();
                        } else if (current.getDuration() > min) {
                            copy.setDuration(min);
                        }
                        if (preClip != null) {
                            preClip.setOverlapInfo(copy);
                        }
                        timeToPxDiff.alignClip(preClip, i, false);
                        // Each clip is placed back into its player slot here, replacing the
                        // preview copies without restorePlayerClips.
                        mVideoPlayer.setClip((VideoClip) preClip, i);
                        i++;
                    }
                    mMediaClipManager.notifyChanged();
                    mMediaClipManager.setSelectedClip(mMediaClipManager.getClip(mEditingClipIndex));
                    seekToPlaybackPosition();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mView.removeFragment(VideoTransitionFragment.class);
                        }
                    }, 300);
                }
            }
        };
        if (canApply) {
            Runnable runnable = pendingRunnable;
            if (runnable != null) {
                runnable.run();
                return;
            }
            return;
        }
        MediaMetadata metadata = mView.getSelectedItem();
        if (metadata != null) {
            StoreElementUtils.currentCount = metadata.getType();
            mView.refreshPanel();
        }
    }

    @Override
    protected void setPlayButton(int state) {
        // State 2 shows the play icon and state 3 the stop icon; other states leave the icon
        // unchanged.
        if (state == 2) {
            mView.setPlayButtonIcon(R.drawable.icon_video_play);
        } else if (state == 3) {
            mView.setPlayButtonIcon(R.drawable.icon_video_stop);
        }
    }

    @Override
    protected boolean isTransitionAllowed() {
        // Allowed when nothing is selected or the selection needs no unlock.
        MediaMetadata metadata = mView.getSelectedItem();
        if (metadata != null) {
            return !needsProUnlock(metadata);
        }
        return true;
    }

    public final void togglePlayback() {
        VideoPlayerPresenter videoPlayerPresenter = mVideoPlayer;
        // This starts playback when stopped and pauses it while playing.
        if (!videoPlayerPresenter.isPlaying()) {
            mVideoPlayer.start();
        } else {
            mVideoPlayer.pause();
        }
    }

    private final OnlineStoreClient getOnlineStoreClient() {
        StoreClientProvider lazy = this.storeClientLazy;
        // The provider returns Object, so the result is cast back.
        return (OnlineStoreClient) lazy.get();
    }

    private final TransitionManager getTransitionPackageManager() {
        PackageManagerProvider lazy = this.packageManagerLazy;
        return (TransitionManager) lazy.get();
    }

    @Override
    public void onListLoaded(int type, List<StoreElement> list) {
        // Only type-10 lists are shown, matching the type fetched in onCreate.
        if (type == 10) {
            mView.showElements(list);
        }
    }
}
