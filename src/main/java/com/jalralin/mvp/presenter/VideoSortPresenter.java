/*
 * Runs the clip reordering screen. onCreate makes the seek bar untouchable, disables the timeline
 * helper, shows the clip list with an initial selection and prepares the player with its controls
 * hidden. selectPosition loads the chosen clip into player slot 0, and moveClip reorders clips in
 * the clip manager. selectedPosition is the shared selection: it is saved and restored with
 * instance state and is updated by selection and by moves. confirmSelection finishes the seek on
 * that selection, removes the fragment after a delay and scrolls the timeline back; onPause makes
 * the seek bar touchable again, re-enables the helper and controls, and stops the player.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.VideoSortFragment;
import com.jalralin.mvp.view.VideoListView;
import com.jalralin.utils.TimeFormatter;

public class VideoSortPresenter extends SingleClipEditPresenter<VideoListView> {
    /**
     * Index of the selected clip in the list. onCreate sets it only when there is no saved state;
     * otherwise onRestoreInstanceState sets it.
     */
    private int selectedPosition;

    /**
     * Holds a clip index and an offset in that clip. confirmSelection posts one instance from both
     * a layout listener and a delayed task, and each post removes any pending copy first, so at
     * most one copy is queued.
     */
    class ScrollRunnable implements Runnable {
        int index;
        long offset;

        ScrollRunnable(int i, long j) {
            this.index = i;
            this.offset = j;
        }

        @Override
        public void run() {
            VideoSortPresenter.this.scrollToClip(this.index, this.offset);
        }
    }

    public VideoSortPresenter(VideoListView videoListView) {
        super(videoListView);
    }

    @Override
    public String getTag() {
        return "VideoSortPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        if (this.videoClipManager.getClips() == null) {
            return;
        }
        int i = bundle.getInt("Key.Selected.Clip.Index", -1);
        if (i == -1) {
            i = getCurrentClipIndex();
        }
        // When bundle2 is present, selectedPosition is not taken from the argument index.
        if (bundle2 == null) {
            this.selectedPosition = i;
        }
        this.timelineManager.setSeekBarTouchable(false);
        // startSeek receives editedClipIndex, not the index i read above.
        startSeek(this.editedClipIndex);
        this.view.showVideos(this.videoClipManager.getClips(), this.selectedPosition);
        this.videoPlayer.prepare();
        this.videoPlayer.setControlsVisible(false);
        this.mTimelineHelper.setEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("mSelectedPosition", this.selectedPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.selectedPosition = bundle.getInt("mSelectedPosition");
    }

    /**
     * Loads clip position alone into player slot 0. There is no reload when the index is unchanged or
     * negative, but selectedPosition is stored either way.
     */
    public void selectPosition(int oldPosition, int position) {
        this.selectedPosition = position;
        this.videoPlayer.pausePlayer();
        if (oldPosition != position && position >= 0) {
            this.videoPlayer.setClipIndex(0);
            this.videoPlayer.loadClip(this.videoClipManager.getClip(position), 0);
            seekToClip(0);
            this.view.scrollToVideo(position);
        }
    }

    /**
     * Pauses and seeks player slot 0 only when a player exists.
     */
    public void resetPlayback(int i) {
        if (this.videoPlayer != null) {
            this.videoPlayer.pausePlayer();
            seekToClip(0);
        }
    }

    /**
     * selectedPosition is set to toIndex before the range check, so it changes even when the move
     * is refused and logged. Both indices must lie in 0 to count - 1; with 5 clips, 4 is the
     * highest accepted.
     */
    public void moveClip(int fromIndex, int toIndex) {
        this.selectedPosition = toIndex;
        String str = "VideoSortPresenter";
        if (fromIndex < 0 || toIndex < 0 || fromIndex > this.videoClipManager.getClipCount() - 1 || toIndex > this.videoClipManager.getClipCount() - 1) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("moveClip failed: index invalid, fromIndex=");
            stringBuilder.append(fromIndex);
            stringBuilder.append(", toIndex=");
            stringBuilder.append(toIndex);
            AppLog.logError(str, stringBuilder.toString());
            return;
        }
        this.videoPlayer.pausePlayer();
        this.videoClipManager.moveClip(fromIndex, toIndex);
        // After the move, the clips at toIndex - 1, toIndex and toIndex + 1 are aligned, and
        // editedClip is the one aligned at toIndex. A neighbour is skipped when getClip returns
        // null for its index.
        MediaClip clip = this.videoClipManager.getClip(toIndex - 1);
        if (clip != null) {
            this.timeToPxDiff.alignClip(clip, toIndex - 1, false);
        }
        this.timeToPxDiff.alignClip(this.editedClip, toIndex, false);
        MediaClip clip2 = this.videoClipManager.getClip(toIndex + 1);
        if (clip2 != null) {
            this.timeToPxDiff.alignClip(clip2, toIndex + 1, false);
        }
        // The preview clip lives in player slot 0, so its property is refreshed there and not at
        // toIndex.
        this.videoPlayer.setClipProperty(0, this.editedClip.getClipProperty());
        // Moving a clip to the front lays the clips out again from the new first clip.
        if (toIndex == 0) {
            this.videoClipManager.updateTotalDuration();
        }
        this.view.notifyItemChanged(1);
    }

    @Override
    public boolean onConfirm() {
        return confirmSelection();
    }

    /**
     * Always returns true. A negative list selection becomes 0 and a position of -1 becomes 0. The
     * fragment is removed at 300 ms, a restore-time offset is applied at 350 ms, after that
     * removal, and the scroll is posted both on the next layout of the seek bar and at 200 ms.
     */
    @Override
    public boolean confirmSelection() {
        this.timelineManager.setSeekBarTouchable(true);
        this.view.lockList();
        int selectedIndex = this.view.getSelectedIndex();
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        this.videoPlayer.pausePlayer();
        long currentPosition = this.videoPlayer.getCurrentPosition();
        if (currentPosition == -1) {
            currentPosition = 0;
        }
        finishSeek(this.selectedPosition);
        this.view.selectVideo(this.selectedPosition);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoSortPresenter.this.closeSortFragment();
            }
        }, 300);
        // While restoring, the list offset is applied 350 ms later; otherwise it is applied at
        // once.
        if (this.restoring) {
            final int i = selectedIndex;
            final long j = currentPosition;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoSortPresenter.this.seekTo(i, j);
                }
            }, 350);
        } else {
            this.view.setVideoOffset(selectedIndex, currentPosition);
            this.view.notifyChanged();
        }
        final ScrollRunnable scrollRunnable = new ScrollRunnable(selectedIndex, currentPosition);
        final RecyclerView recyclerView = this.timelineManager.getSeekBar();
        if (recyclerView != null) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so it runs only once.
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    VideoSortPresenter.this.handler.removeCallbacks(scrollRunnable);
                    VideoSortPresenter.this.handler.post(scrollRunnable);
                }
            });
        }
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoSortPresenter.this.postScroll(scrollRunnable);
            }
        }, 200);
        return true;
    }

    private void closeSortFragment() {
        this.view.removeFragment(VideoSortFragment.class);
    }

    private void seekTo(int i, long j) {
        this.view.setVideoOffset(i, j);
        this.view.notifyChanged();
    }

    /**
     * After queuing the scroll, it also asks the player to update its frame.
     */
    private void postScroll(ScrollRunnable scrollRunnable) {
        this.handler.removeCallbacks(scrollRunnable);
        this.handler.post(scrollRunnable);
        this.videoPlayer.updateFrame();
    }

    /**
     * Sets manualSeeking, pauses the player and passes an offset in the clip to onClipUpdated for
     * slot 0. While restoring, restorePositionUs is passed instead.
     */
    @Override
    void startSeek(int i) {
        this.manualSeeking = true;
        long currentPosition = this.videoPlayer.getCurrentPosition();
        int indexAt = this.videoClipManager.indexAt(currentPosition);
        // Offset inside the clip. In playback state 4 it is moved back by 50,000 us, and it is
        // then kept at 0 or above.
        long max = currentPosition - this.clipStartUs;
        if (this.videoPlayer.getPlaybackState() == 4) {
            max -= 50000;
        }
        max = Math.max(0, max);
        // The offset is kept only when clip i is under the playhead. With clipStartUs 5,000,000
        // and a position of 5,200,000 it is 200,000, or 150,000 in playback state 4; if the
        // playhead is in another clip it is 0.
        if (i != indexAt) {
            max = 0;
        }
        this.videoPlayer.pausePlayer();
        updateTrackState(i);
        this.videoPlayer.updateFrame();
        onClipUpdated(0, this.restoring ? this.restorePositionUs : max, true, true);
    }

    /**
     * The position text is the clip's start plus the offset; start 3,000,000 with offset 500,000
     * shows the time for 3,500,000.
     */
    private void scrollToClip(int i, long j) {
        this.view.setVideoOffset(i, j);
        this.view.setPositionText(TimeFormatter.formatWithTenths(this.videoClipManager.getClipStartTime(i) + j));
        this.view.selectVideo(i);
    }

    @Override
    public void onProgress(long j) {
        super.onProgress(j);
        this.view.setPositionText(TimeFormatter.formatWithTenths(j));
    }

    /**
     * Finds the clip at the current playback position with getClipAtTime, then its index with
     * indexOf.
     */
    private int getCurrentClipIndex() {
        return this.videoClipManager.indexOf(getCurrentClip());
    }

    private MediaClip getCurrentClip() {
        return this.videoClipManager.getClipAtTime(this.videoPlayer.getCurrentPosition());
    }

    public void pausePlayer() {
        this.videoPlayer.pausePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.videoPlayer.pausePlayer();
        this.timelineManager.setSeekBarTouchable(true);
        this.mTimelineHelper.setEnabled(true);
        this.videoPlayer.setControlsVisible(true);
        this.videoPlayer.stopPlayer();
    }
}
