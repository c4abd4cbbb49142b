/*
 * Places and navigates marks on an audio clip. Marks are kept in clip-local time in a
 * TimePointIndex built from clip.marks. toggleMark adds a mark at the playhead or removes the one
 * it snaps to. seekToPreviousMark and seekToNextMark jump the player to neighbouring marks,
 * converting back to timeline time. When a mark is added, the view is updated 100 ms later through
 * MarkSeekRunnable, unless getMarkIconRes cancels it first.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Consumer;
import android.view.View;

import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AudioDataStore;
import com.jalralin.instashot.data.ByteDataRecord;
import com.jalralin.instashot.fragment.video.VideoAudioMarkFragment;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.view.VideoSpeedView;
import com.jalralin.track.utils.TimePointIndex;
import com.jalralin.utils.TimeFormatter;

public class VideoAudioMarkPresenter extends BaseVideoAudioPresenter<VideoSpeedView> {
    /**
     * subtracted from the playback position when marking during playback
     */
    private long markOffset = 23_500L;
    /**
     * mark points of the clip
     */
    private TimePointIndex timelineHelper;
    /**
     * The delayed view update for the most recently added mark; it is replaced on each add and
     * cancelled by getMarkIconRes.
     */
    private MarkSeekRunnable pendingMarkRunnable;

    public VideoAudioMarkPresenter(VideoSpeedView view) {
        super(view);
    }


    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        if (clip == null) {
            return;
        }

        // Every mark method dereferences this, and onCreate returns before building it when clip
        // is null.
        this.timelineHelper = new TimePointIndex(this.clip.marks);

        view.setDurationText(TimeFormatter.formatWithTenths(clip.getDuration()));
        // A restored screen reuses the saved position. Otherwise the player position is kept only
        // if it lies within the clip's timeline span, and the timeline start is used instead.
        long restoreUs;
        if (this.restoring) {
            restoreUs = this.restorePositionUs;
        } else {
            restoreUs = videoPlayer.getCurrentPosition();
            long minUs = clip.getTimelineStart();
            long maxUs = clip.getTimelineEnd();
            restoreUs = ( minUs <= restoreUs && restoreUs <= maxUs ) ? restoreUs : minUs;
        }
        seekTo(restoreUs, true, true);

        updatePositionUi(restoreUs);
        view.showSpeedClip(clip, videoClipManager.getTotalDuration(), restoreUs);
        // The mark-dependent control is enabled only while clip.marks is non-empty; toggleMark
        // re-evaluates this after every change.
        view.setSpeedEnabled(this.clip.marks.size() > 0);
        view.showSpeedPath(TimeFormatter.formatWithTenths(toRelativeTime(restoreUs)));

        // Registered before the cached lookup, the listener removes itself on its first callback,
        // skips a view that is being removed and posts to the UI thread. A non-null cached result
        // is also shown at once.
        AudioDataStore.INSTANCE.addListener(new Consumer<ByteDataRecord>() {
            @Override
            public void accept(ByteDataRecord data) {
                AudioDataStore.INSTANCE.removeListener(this);
                if(view.isRemoving())
                    return;

                ThreadUtils.runOnUiThread(() -> {
                    view.showSpeedThumbnail(data.data, clip);
                });
            }
        });
        byte[] data = AudioDataStore.INSTANCE.getWaveformData(clip.path, 0L, clip.duration, clip.duration);
        if (data != null) {
            view.showSpeedThumbnail(data, clip);
        }
    }


    /**
     * Three forms of one position: absolute to setSpeedStart, clip-local to setSpeedEnd, and
     * clip-relative, clamped at zero, for the label.
     */
    @Override
    protected void updatePositionUi(long currentUs) {
        view.setSpeedStart(currentUs);
        long clipTimeUs = toClipLocalTime(currentUs);
        view.setSpeedEnd(clipTimeUs);
        currentUs = Math.max(0L, toRelativeTime(currentUs));
        view.showSpeedPath(TimeFormatter.formatWithTenths(currentUs));
    }

    @Override
    public boolean onBackPressed() {
        return dismissFragment();
    }

    @Override
    public boolean dismissFragment() {
        applyClipsChanges();

        view.closeFragment(VideoAudioMarkFragment.class);
        return true;
    }

    public WaveTrackSeekBar.ScrollCallback createScrollCallback() {
        return new WaveTrackSeekBar.ScrollCallback() {
            @Override
            public void onScrolling(View view, long currentUs) {
                seekTo(currentUs, false, false);
                updatePositionUi(currentUs);
            }

            @Override
            public void onScrollStart(View view, long currentUs) {
                seeking = true;
                videoPlayer.resume();
                VideoAudioMarkPresenter.this.view.setVisibleState(false);
            }

            @Override
            public void onScrollEnd(View view, long currentUs) {
                seeking = false;
                VideoAudioMarkPresenter.this.view.setVisibleState(true);
                seekTo(currentUs, true, true);
                updatePositionUi(currentUs);
            }
        };
    }

    public void toggleMark() {
        if(isPlayerReady()) {
            return;
        }
        long currentUs = videoPlayer.getCurrentPosition();
        // During playback the mark goes markOffset earlier. For example, 3,000,000 while playing
        // becomes 2,976,500 before the conversion to clip-local time.
        if (this.videoPlayer.isPlaying()) {
            currentUs -= this.markOffset;
        }
        currentUs = toClipLocalTime(currentUs);

        // A free position gains a mark and schedules the view update 100 ms later, replacing any
        // pending one. An occupied position loses the mark that snapTo returns, and the view is
        // updated at once.
        if (timelineHelper.isFreeAt(currentUs)) {
            timelineHelper.addPoint(currentUs);
            mHandler.removeCallbacks(this.pendingMarkRunnable);
            this.mHandler.postDelayed(this.pendingMarkRunnable = new MarkSeekRunnable(currentUs), 100L);
        } else {
            long duration = timelineHelper.snapTo(currentUs);
            timelineHelper.removePoint(duration);
            view.setSpeedEnd(currentUs);
        }

        // finishSpeed is called only when DeviceUtils.isCompatible() is false.
        if (!DeviceUtils.isCompatible()) {
            this.view.finishSpeed();
        }
        view.setSpeedEnabled(this.clip.marks.size() > 0);
    }

    /**
     * Finds the nearest mark at or before the playhead. If that mark is within 50,000 of the
     * playhead, it searches again from 50,000 earlier, so repeated taps step past the mark just
     * reached. Marks more than 100,000 before trimStart are ignored.
     */
    public void seekToPreviousMark() {
        long currentUs = toClipLocalTime(videoPlayer.getCurrentPosition());
        long snapUs = this.timelineHelper.floorPoint(currentUs);
        if (TimePointIndex.isNoPoint(snapUs)) {
            return;
        }

        if (Math.abs(currentUs - snapUs) < 50_000L) {
            snapUs = this.timelineHelper.floorPoint(currentUs - 50_000L);
            if (TimePointIndex.isNoPoint(snapUs)) {
                return;
            }
        }

        if (snapUs < this.clip.trimStart - 100_000.0) {
            return;
        }

        // Converts clip-local time to timeline time. With trimStart 1,000,000, startTime 4,000,000
        // and a mark at 2,500,000, the seek goes to 5,500,000.
        snapUs = snapUs - this.clip.trimStart + this.clip.startTime;
        videoPlayer.resume();
        seekTo(snapUs, true, true);
        updatePositionUi(snapUs);
        view.setSpeedStart(snapUs);
    }

    /**
     * Mirror of seekToPreviousMark that searches upward and ignores marks more than 100,000 past
     * trimEnd.
     */
    public void seekToNextMark() {
        long currentUs = toClipLocalTime(videoPlayer.getCurrentPosition());
        long snapUs = this.timelineHelper.ceilPoint(currentUs);
        if (TimePointIndex.isNoPoint(snapUs)) {
            return;
        }

        if (Math.abs(currentUs - snapUs) < 50_000L) {
            snapUs = this.timelineHelper.ceilPoint(currentUs + 50_000L);
            if (TimePointIndex.isNoPoint(snapUs)) {
                return;
            }
        }

        if (snapUs > this.clip.trimEnd + 100_000.0) {
            return;
        }

        snapUs = snapUs - this.clip.trimStart + this.clip.startTime;
        videoPlayer.resume();
        seekTo(snapUs, true, true);
        updatePositionUi(snapUs);
        view.setSpeedStart(snapUs);
    }

    /**
     * Cancels the pending delayed update first, then returns the flag icon for a free position and
     * the delete icon otherwise.
     */
    public int getMarkIconRes(long currentUs) {
        mHandler.removeCallbacks(pendingMarkRunnable);
        if (timelineHelper.isFreeAt(currentUs)) {
            return R.drawable.icon_step_flag;
        }
        return R.drawable.icon_step_delete;
    }

    @Override
    public String getPresenterName() {
        return "VideoAudioMarkPresenter";
    }

    /**
     * Carries the clip-local time of the mark that scheduled it.
     */
    class MarkSeekRunnable implements Runnable {
        private long timeUs;

        MarkSeekRunnable(long timeUs) {
            this.timeUs = timeUs;
        }

        @Override
        public void run() {
            view.setSpeedEnd(timeUs);
        }
    }
}
