/*
 * Runs the secondary menu of the clip timeline. handleMenuItem pauses playback and puts the
 * selected clip index and the player position into a Bundle, then either opens an editing fragment
 * through an OpenFragmentEvent or edits the clip list itself by splitting, copying or deleting.
 * The direct edits follow one order: change the clip manager, send clip properties to the player,
 * report through the callback, update the view, and post a clip refresh to the handler 100 ms
 * later. mSelectedIndex starts at -1 and is the selection that copy, delete, split and the trim,
 * speed and crop openers read; a split moves it to the new second half. updateMenuStates builds
 * the menu's enabled flags from the clip count and a caller flag.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import com.jalralin.baseutils.analytics.EventLogger;
import com.jalralin.baseutils.utils.TimeTracker;
import com.jalralin.event.OpenFragmentEvent;
import com.jalralin.instashot.R;
import com.jalralin.instashot.adapter.MenuItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.ImageTrimFragment;
import com.jalralin.instashot.fragment.video.VideoCropFragment;
import com.jalralin.instashot.fragment.video.VideoRotateFragment;
import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.instashot.fragment.video.VideoSpeedFragment;
import com.jalralin.instashot.fragment.video.VideoTrimFragment;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.mvp.view.VideoEditView;
import com.jalralin.utils.EventPoster;
import com.jalralin.utils.TimeFormatter;
import com.jalralin.utils.ToastUtils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoClipMenuPresenter extends BasePresenter2<VideoEditView, MultiClipCallback> {
    /**
     * Enabled flags for the menu. updateMenuStates fills them with nine true entries on its first
     * call, then updates and returns this same list on every call, so all callers share one
     * instance.
     */
    private List<Boolean> mMenuStates = new ArrayList<>();
    /**
     * -1 means no clip is selected. handleMenuItem falls back to the clip under the playhead only
     * for the bundle it builds; the action methods read this field as it is.
     */
    private int mSelectedIndex;

    public VideoClipMenuPresenter(Context context, VideoEditView videoEditView,
            MultiClipCallback multiClipCallback) {
        super(context, videoEditView, multiClipCallback);
        mSelectedIndex = -1;
    }

    /**
     * Returns false without acting when the view is busy, and false for an unknown id, which also
     * hides the menu. Every other id returns true, and so does an action that throws, because
     * isConsumed is already true and the exception is only printed.
     */
    public boolean handleMenuItem(MenuItem menuItem) {
        boolean isConsumed = true;
        // The track is updated before the busy check, so this runs even when the menu is rejected.
        this.mView.updateTrack();
        if (this.mView.isBusy()) {
            this.mView.refreshTimeline();
            return false;
        }
        Bundle bundle = new Bundle();
        int selectedIndex = getSelectedIndex();
        // With no selection, the bundle gets the index of the clip at the current playback
        // position. mSelectedIndex is left unchanged.
        if (selectedIndex == -1) {
            selectedIndex = this.mVideoClipManager.indexAt(this.mVideoPlayer.getCurrentPosition());
        }
        bundle.putInt("Key.Selected.Clip.Index", selectedIndex);
        bundle.putLong("Key.Player.Current.Position", this.mVideoPlayer.getCurrentPosition());
        try {
            // Playback is paused and any dialog is dismissed before every action, unknown ids
            // included.
            this.mVideoPlayer.pausePlayer();
            this.mView.dismissDialog();
            // menu item ids
            switch (menuItem.getId()) {
                case 33:
                    openCropFragment(bundle);
                    break;
                case 34:
                    openRotateFragment(bundle);
                    break;
                // Ids 35 and 36 both lead to openTrimFragment, which picks the image or the video
                // trim screen from the clip.
                case 35:
                case 36:
                    openTrimFragment(bundle);
                    break;
                case 37:
                    splitClip();
                    break;
                case 38:
                    openSpeedFragment(bundle);
                    break;
                case 39:
                    copyClip();
                    break;
                case 40:
                    deleteClip();
                    break;
                case 41:
                    openVolumeFragment(bundle);
                    break;
                case 48:
                    openSortFragment(bundle);
                    break;
                default:
                    this.mView.setVisibleState(false);
                    isConsumed = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConsumed;
    }

    /**
     * Logs a non-fatal exception to Crashlytics and opens nothing when the selected index has no
     * clip.
     */
    public void openTrimFragment(Bundle bundle) {
        MediaClip clip = this.mVideoClipManager.getClip(getSelectedIndex());
        if (clip == null) {
            Crashlytics.logException(new Exception("Clip is null"));
            return;
        }
        EventLogger.logEvent(this.mContext, "video_secondary_menu_click", clip.isImage() ? "video_duration" : "video_trim");
        this.mVideoClipManager.setSelectedClip(clip);
        this.mView.removeFragment(VideoSortFragment.class);
        // Image clips get ImageTrimFragment and are logged as a duration edit. Video clips get
        // VideoTrimFragment and are logged as a trim.
        Class cls = clip.isImage() ? ImageTrimFragment.class : VideoTrimFragment.class;
        EventPoster.getInstance().post(new OpenFragmentEvent(cls, bundle, Boolean.valueOf(true)));
    }

    /**
     * Does nothing while the player is missing or seeking. Otherwise it marks the selected clip in
     * the clip manager, removes any sort screen and requests VideoSpeedFragment with the caller's
     * bundle.
     */
    public void openSpeedFragment(Bundle bundle) {
        if (!isEditingBlocked()) {
            EventLogger.logEvent(this.mContext, "video_secondary_menu_click", "video_speed");
            this.mVideoClipManager.setSelectedClip(this.mVideoClipManager.getClip(getSelectedIndex()));
            this.mView.removeFragment(VideoSortFragment.class);
            EventPoster.getInstance().post(new OpenFragmentEvent(VideoSpeedFragment.class, bundle, Boolean.valueOf(true)));
        }
    }

    /**
     * Follows the same checks and steps as openSpeedFragment, but for VideoCropFragment.
     */
    public void openCropFragment(Bundle bundle) {
        if (!isEditingBlocked()) {
            EventLogger.logEvent(this.mContext, "video_secondary_menu_click", "video_crop");
            this.mVideoClipManager.setSelectedClip(this.mVideoClipManager.getClip(getSelectedIndex()));
            this.mView.removeFragment(VideoSortFragment.class);
            EventPoster.getInstance().post(new OpenFragmentEvent(VideoCropFragment.class, bundle, Boolean.valueOf(true)));
        }
    }

    /**
     * Inserts a copy of the selected clip directly after it. For example, selection 2 puts the
     * copy at index 3 and moves the later clips up by one. The event is logged even when no copy
     * is made, and the copy is skipped while the player is missing or seeking.
     */
    public void copyClip() {
        EventLogger.logEvent(this.mContext, "video_secondary_menu_click", "video_copy");
        int selectedIndex = this.mSelectedIndex;
        MediaClip clip = this.mVideoClipManager.getClip(selectedIndex);
        if (clip != null) {
            MediaClip copy = clip.copy();
            if (copy != null && !isEditingBlocked()) {
                this.mVideoPlayer.pausePlayer();
                // The start time is read before the insert, so the seek targets the original
                // clip's start in the old layout.
                long startTime = this.mVideoClipManager.getClipStartTime(selectedIndex);
                this.mCallback.seekTo(startTime, true, false);
                this.mVideoClipManager.insertClip(selectedIndex + 1, copy);
                // Ends any running TimeTracker measurement; a new one labelled addClip time begins
                // after the seek task is posted.
                TimeTracker.getInstance().end();
                // Index 0 has no clip before it, so the lookup at selectedIndex - 1 is skipped
                // there.
                if (selectedIndex != 0) {
                    MediaClip clip2 = this.mVideoClipManager.getClip(selectedIndex - 1);
                    if (clip2.getOverlapInfo().isOverlapValid()) {
                        this.mVideoPlayer.setClipProperty(selectedIndex - 1, clip2.getClipProperty());
                    }
                }
                if (copy.getOverlapInfo().isOverlapValid()) {
                    this.mVideoPlayer.setClipProperty(selectedIndex, copy.getClipProperty());
                }
                this.mVideoPlayer.updateClipMeta(copy, selectedIndex);
                this.mView.setTotalTime(TimeFormatter.formatWithTenths(this.mVideoClipManager.getTotalDuration()));
                this.mCallback.onClipUpdated(selectedIndex + 1, 0, true, true);
                // Half of the copy's getDurationUs. A copy of 4,000,000 gives 2,000,000, which the
                // posted task subtracts from the copy's getDuration().
                final long durationUs = copy.getDurationUs() / 2;
                // Handler.post runs this after the current message on the handler's thread, so it
                // comes after the synchronous view updates below.
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoClipMenuPresenter.this.seekToClip(copy, durationUs);
                    }
                });
                TimeTracker.getInstance().begin("addClip time");
                this.mView.setPositionText(TimeFormatter.formatWithTenths(this.mVideoPlayer.getCurrentPosition()));
                // Both tasks go to the same handler, so this refresh 100 ms later follows the
                // duration update posted above.
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoClipMenuPresenter.this.refreshAfterAdd();
                    }
                }, 100);
                // The copy at selectedIndex + 1 is shown and flagged, and its image flag is read
                // from the clip now stored at that index.
                this.mView.showClipAt(selectedIndex + 1);
                this.mView.setClipFlags(selectedIndex + 1,
                        this.mVideoClipManager.getClip(selectedIndex + 1).isImage(), true, true);
                this.mView.notifyItemChanged(16);
                this.mCallback.onReset();
            }
        }
    }

    /**
     * Sets the view duration of the clip after the selection, the copy, to its getDuration() minus
     * j. mSelectedIndex is read when the posted task runs, not when it was posted.
     */
    private void seekToClip(MediaClip mediaClip, long j) {
        this.mView.setClipDuration(this.mSelectedIndex + 1, mediaClip.getDuration() - j, false);
    }

    private void refreshAfterAdd() {
        this.mView.refreshClips();
    }

    /**
     * Removes the selected clip. It stops early while the player is missing or seeking, when fewer
     * than two clips exist (a toast explains this), or when nothing is selected.
     */
    public void deleteClip() {
        if (isEditingBlocked() || this.mVideoPlayer.isSeeking()) {
            return;
        }
        if (this.mVideoClipManager.getClipCount() < 2) {
            ToastUtils.showMessageAsync(this.mContext, (CharSequence) this.mContext.getString(R.string.delete_video_disable));
            return;
        }
        int selectedIndex = this.mSelectedIndex;
        if (selectedIndex == -1) {
            return;
        }
        EventLogger.logEvent(this.mContext, "video_secondary_menu_click", "video_delete");
        // The position is read before pausing and is used at the end to seek back into the
        // shortened timeline.
        long currentPosition = this.mVideoPlayer.getCurrentPosition();
        this.mVideoPlayer.pausePlayer();
        long duration = this.mVideoClipManager.getClip(selectedIndex).getDuration();
        // duration2 is the total length after removal. A total of 10,000,000 with a 3,000,000 clip
        // gives 7,000,000. A playhead at or past that point is first moved to the new end: the
        // view shows that time, and the clip at it gets duration2 minus its start.
        long duration2 = this.mVideoClipManager.getTotalDuration() - duration;
        if (currentPosition >= duration2) {
            int indexAt = this.mVideoClipManager.indexAt(duration2);
            this.mView.setPositionText(TimeFormatter.formatWithTenths(duration2));
            this.mView.setClipDuration(indexAt, duration2 - this.mVideoClipManager.getClipStartTime(indexAt), false);
        }
        this.mVideoClipManager.removeClip(selectedIndex);
        this.mVideoPlayer.setClipIndex(selectedIndex);
        // Reports the range from the index before the removed clip to the index after it.
        this.mCallback.onSizeChanged(selectedIndex - 1, selectedIndex + 1);
        // After removal, selectedIndex - 1 still holds the clip before the removed one, and
        // selectedIndex now holds the clip that followed it. Each gets its property sent again
        // when its overlap is valid. The null check covers an index with no clip.
        if (selectedIndex != 0) {
            MediaClip clip = this.mVideoClipManager.getClip(this.mSelectedIndex - 1);
            if (clip.getOverlapInfo().isOverlapValid()) {
                this.mVideoPlayer.setClipProperty(this.mSelectedIndex - 1, clip.getClipProperty());
            }
        }
        MediaClip clip2 = this.mVideoClipManager.getClip(selectedIndex);
        if (clip2 != null && clip2.getOverlapInfo().isOverlapValid()) {
            this.mVideoPlayer.setClipProperty(selectedIndex, clip2.getClipProperty());
        }
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoClipMenuPresenter.this.refreshAfterDelete();
            }
        }, 100);
        // Removing the first clip lays the clips out again from the new first clip.
        if (selectedIndex == 0) {
            this.mVideoClipManager.updateTotalDuration();
        }
        this.mVideoPlayer.setClipIndex(-10000);
        this.mCallback.onItemsRemoved(null);
        // Seeks back to the old position, limited to the new total. An old position of 9,000,000
        // with a new total of 7,000,000 seeks to 7,000,000.
        if (currentPosition <= this.mVideoClipManager.getTotalDuration()) {
            this.mCallback.seekTo(currentPosition, false, true);
        } else {
            this.mCallback.seekTo(this.mVideoClipManager.getTotalDuration(), false, true);
        }
        this.mView.setTotalTime(TimeFormatter.formatWithTenths(this.mVideoClipManager.getTotalDuration()));
        this.mView.clearSelection();
        this.mView.notifyItemChanged(16);
        this.mCallback.onReset();
    }

    private void refreshAfterDelete() {
        this.mView.refreshClips();
    }

    /**
     * Unlike speed and crop, this opens without the seeking check and without calling
     * setSelectedClip.
     */
    public void openVolumeFragment(Bundle bundle) {
        EventLogger.logEvent(this.mContext, "video_secondary_menu_click", "video_volume");
        EventPoster.getInstance().post(new OpenFragmentEvent(VideoVolumeFragment.class, bundle, Boolean.valueOf(true)));
    }

    /**
     * Cuts the selected clip at the offset the view reports. The first part stays at the selection
     * and the second part is inserted right after it and becomes the new selection. An exception
     * is printed and the split stops at the step that threw.
     */
    public void splitClip() {
        try {
            this.mVideoPlayer.pausePlayer();
            EventLogger.logEvent(this.mContext, "video_secondary_menu_click", "video_split");
            int selectedIndex = getSelectedIndex();
            MediaClip clip = this.mVideoClipManager.getClip(selectedIndex);
            long[] clipTimes = this.mView.getClipTimes();
            if (clipTimes != null && clip != null) {
                // clipTimes[0] holds a clip index and clipTimes[1] an offset in it. When that
                // index is not the selected clip, the offset falls back to 0, and
                // checkSplitDuration then refuses the split.
                long j = clipTimes[0] != ((long) selectedIndex) ? 0 : clipTimes[1];
                if (!checkSplitDuration(j, clip)) {
                    // The split point in source time is the clip start plus the timeline offset
                    // scaled by speed. For example, start 1,000,000 and offset 2,000,000 at 2x
                    // give 5,000,000.
                    long start = (long) (clip.getStartTime() + j * clip.getSpeed());
                    // reset runs before copy, so the second half is built from the reset clip, and
                    // the copy is taken before the first half is trimmed.
                    clip.reset();
                    MediaClip copy = clip.copy();
                    clip.updateDuration();
                    // The original becomes the first half, trimmed to end at the split point.
                    this.mVideoClipManager.trimClip(clip, clip.getStartTime(), start, false);
                    this.timeToPxDiff.alignClip(clip, selectedIndex + 1, false);
                    this.mView.setClipDuration(selectedIndex, clip.getDuration() + this.mVideoClipManager.getPrevHalfOverlap(selectedIndex), true);
                    clip.setStartTime(clip.getStartTime());
                    clip.setEndTime(start);
                    if (selectedIndex != 0) {
                        MediaClip clip2 = this.mVideoClipManager.getClip(selectedIndex - 1);
                        if (clip2.getOverlapInfo().isOverlapValid()) {
                            VideoClipProperty clipProperty = clip2.getClipProperty();
                            this.mVideoPlayer.setClipProperty(selectedIndex - 1, clipProperty);
                        }
                    }
                    VideoClipProperty clipProperty2 = clip.getClipProperty();
                    this.mVideoPlayer.setClipProperty(selectedIndex, clipProperty2);
                    // The copy goes in at selectedIndex + 1 and is trimmed to start at the split
                    // point, keeping its old end.
                    int i = selectedIndex + 1;
                    this.mVideoClipManager.insertClip(i, copy);
                    this.timeToPxDiff.alignClip(copy, i, true);
                    this.mVideoClipManager.trimClip(copy, start, copy.getEndTime());
                    copy.setStartTime(start);
                    copy.setEndTime(copy.getEndTime());
                    this.mVideoPlayer.loadClip(copy, i);
                    // Passes the indices just before the first half and just after the second.
                    // Splitting clip 2 passes 1 and 4.
                    this.mCallback.onClipsSelected(Arrays.asList(new Integer[]{Integer.valueOf(selectedIndex - 1), Integer.valueOf(selectedIndex + 2)}));
                    this.mCallback.onClipUpdated(i, 0, true, true);
                    this.mView.setClipDuration(i, 0, true);
                    this.mView.setTotalTime(TimeFormatter.formatWithTenths(this.mVideoClipManager.getTotalDuration()));
                    // The second half becomes the selection, so a further split acts on it.
                    setSelectedIndex(i);
                    this.mView.scrollToClip(i);
                    this.mView.resetSelection();
                    this.mCallback.onReset();
                    this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoClipMenuPresenter.this.refreshAfterSplit();
                        }
                    }, 100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAfterSplit() {
        this.mView.refreshClips();
    }

    /**
     * Returns true and shows a toast when either part would be shorter than one second of source
     * time; false lets the split go on. micros is one second divided by speed, e.g. 500,000 at 2x,
     * and both j and getDuration() - j must reach it. Integer division makes this a floor, so j of
     * 499,999 at 2x gives 0 and is refused.
     */
    public boolean checkSplitDuration(long j, MediaClip mediaClip) {
        this.mVideoClipManager.getClipStartTime(getSelectedIndex());
        float speed = mediaClip.getSpeed();
        long micros = (long) (TimeUnit.SECONDS.toMicros(1) / speed);
        if (j / micros >= 1 && (mediaClip.getDuration() - j) / micros >= 1) {
            return false;
        }
        // At speed 1 the plain message is used. Otherwise the message is filled with 1 / speed and
        // followed by the speed, e.g. 0.5 and "(2.0x)" at 2x.
        String str = speed == 1.0f ? this.mView.getResources().getString(R.string.video_duration_is_least_than_1s) : String.format(this.mView.getResources().getString(R.string.video_duration_is_least_than_xs), new Object[]{Float.valueOf(1.0f / speed)}) + " (" + speed + "x)";
        ToastUtils.showMessageAsync(this.mContext, (CharSequence) str);
        return true;
    }

    /**
     * Opens without the seeking check and without calling setSelectedClip.
     */
    public void openRotateFragment(Bundle bundle) {
        EventLogger.logEvent(this.mContext, "video_secondary_menu_click", "video_rotate");
        EventPoster.getInstance().post(new OpenFragmentEvent(VideoRotateFragment.class, bundle, Boolean.valueOf(true)));
    }

    /**
     * On a fresh list, nine true flags are added first. Index 0 is then set to z, indices 1 and 2
     * to !z, index 4 to whether the clip count differs from 1, and the last index to whether there
     * are two or more clips. With z true and three clips the result is true, false, false, true,
     * true, true, true, true, true.
     */
    public List<Boolean> updateMenuStates(boolean z) {
        if (this.mMenuStates.isEmpty()) {
            for (int i = 0; i < 9; i++) {
                this.mMenuStates.add(Boolean.valueOf(true));
            }
        }
        if (this.mMenuStates.size() > 0) {
            this.mMenuStates.set(0, Boolean.valueOf(z));
            int clipCount = this.mVideoClipManager.getClipCount();
            List<Boolean> list = this.mMenuStates;
            list.set(list.size() - 1, Boolean.valueOf(clipCount > 1));
        }
        if (this.mMenuStates.size() > 3) {
            this.mMenuStates.set(1, Boolean.valueOf(!z));
            this.mMenuStates.set(2, Boolean.valueOf(!z));
        }
        if (this.mMenuStates.size() > 6) {
            this.mMenuStates.set(4, Boolean.valueOf(this.mVideoClipManager.getClipCount() != 1));
        }
        return this.mMenuStates;
    }

    /**
     * Pauses the player and requests VideoSortFragment without checking the selection or whether
     * the player is seeking.
     */
    public void openSortFragment(Bundle bundle) {
        this.mVideoPlayer.pausePlayer();
        EventLogger.logEvent(this.mContext, "video_secondary_menu_click", "video_sort");
        EventPoster.getInstance().post(new OpenFragmentEvent(VideoSortFragment.class, bundle, Boolean.valueOf(true)));
    }

    /**
     * Edits are blocked while there is no player or while it is seeking.
     */
    private boolean isEditingBlocked() {
        return this.mVideoPlayer == null || this.mVideoPlayer.isSeeking();
    }

    public int getSelectedIndex() {
        return this.mSelectedIndex;
    }

    public int getSelectedClipIndex() {
        return getSelectedIndex();
    }

    public void setSelectedIndex(int i) {
        this.mSelectedIndex = i;
    }
}
