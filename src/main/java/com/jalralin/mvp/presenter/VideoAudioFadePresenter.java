/*
 * Edits a clip's audio fade-in and fade-out. onCreate sets the slider range, places the playhead
 * inside the clip and shows the waveform from AudioDataStore, either at once or when it arrives.
 * The sliders work in tenths of a second: setFadeIn and setFadeOut convert positions to
 * microseconds, write them on the clip and call ClipTrimUtils.clampClipDuration, pushing the other
 * fade back to the view when it returns true. Closing applies the clip changes, closes the
 * fragment and posts a VideoAudioFadeEvent.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Consumer;
import android.view.View;

import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.VideoAudioFadeEvent;
import com.jalralin.instashot.common.ClipTrimUtils;
import com.jalralin.instashot.data.AudioDataStore;
import com.jalralin.instashot.data.ByteDataRecord;
import com.jalralin.instashot.fragment.video.VideoAudioFadeFragment;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.view.VideoCutView;
import com.jalralin.utils.AppEventBus;
import com.jalralin.utils.TimeFormatter;

public class VideoAudioFadePresenter extends BaseVideoAudioPresenter<VideoCutView> {
    public VideoAudioFadePresenter(VideoCutView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        if (clip == null) {
            return;
        }
        long totalDuration = videoClipManager.getTotalDuration();

        long remainDuration;
        // If the clip runs past the end of the project, the overflow is subtracted. For example, a
        // duration of 8 s, a timeline end of 12 s and a total of 10 s give 6 s. The result is
        // capped at 5 s, so the slider maximum is at most 50 tenths.
        if (clip.getTimelineEnd() > totalDuration) {
            remainDuration = clip.getDuration() - clip.getTimelineEnd() + totalDuration;
        } else {
            remainDuration = clip.getDuration();
        }

        remainDuration = remainDuration < 5000000L ? remainDuration : 5000000L;
        view.setCutProgress(timeToPosition(remainDuration));
        ThreadUtils.runOnUiThread(this::updateFadeTimes);

        view.setDurationText(TimeFormatter.formatWithTenths(clip.getDuration()));

        // A restored screen reuses the saved position. Otherwise the player position is kept only
        // if it lies within the clip's timeline span, and the clip's timeline start is used
        // instead.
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
        view.showCutClip(clip, videoClipManager.getTotalDuration(), restoreUs);
        view.showCutPath(TimeFormatter.formatWithTenths(toRelativeTime(restoreUs)));

        // The listener is registered before the cached lookup. It removes itself on its first
        // callback, skips a view that is being removed and posts the thumbnail to the UI thread. A
        // non-null cached result is also shown immediately.
        AudioDataStore.INSTANCE.addListener(new Consumer<ByteDataRecord>() {
            @Override
            public void accept(ByteDataRecord data) {
                AudioDataStore.INSTANCE.removeListener(this);
                if(view.isRemoving())
                    return;

                ThreadUtils.runOnUiThread(() -> {
                    view.showCutThumbnail(data.data, clip);
                });
            }
        });
        byte[] data = AudioDataStore.INSTANCE.getWaveformData(clip.path, 0L, clip.duration, clip.duration);
        if (data != null) {
            view.showCutThumbnail(data, clip);
        }
    }

    private void updateFadeTimes() {
        view.setCutMode(timeToPosition(clip.fadeOutDuration));
        view.setCutStatus(timeToPosition(clip.fadeInDuration));
    }

    /**
     * The view gets the absolute position, while the label shows the clip-relative time clamped at
     * zero.
     */
    @Override
    public void updatePositionUi(long currentUs) {
        view.setCutStart(currentUs);

        currentUs = Math.max(0L, toRelativeTime(currentUs));
        view.showCutPath(TimeFormatter.formatWithTenths(currentUs));
    }


    @Override
    public boolean onBackPressed() {
        return dismissFragment();
    }

    /**
     * Changes are applied before the fragment closes, and the event carries clipIndex.
     */
    @Override
    public boolean dismissFragment() {
        applyClipsChanges();

        view.closeFragment(VideoAudioFadeFragment.class);
        AppEventBus.getInstance().post(new VideoAudioFadeEvent(clipIndex));
        return true;
    }

    /**
     * While dragging, each seek passes both flags as false and the UI follows it; the drag end
     * repeats the seek with both flags true. A drag start sets seeking and pauses playback. The
     * callback's view parameter shadows the field, hence the qualified access.
     */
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
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
                VideoAudioFadePresenter.this.view.setVisibleState(false);
            }

            @Override
            public void onScrollEnd(View view, long currentUs) {
                seeking = false;
                VideoAudioFadePresenter.this.view.setVisibleState(true);
                seekTo(currentUs, true, true);
                updatePositionUi(currentUs);
            }
        };
    }

    /**
     * When clampClipDuration(true, ...) returns true, the fade-in is pushed back to both its label
     * and its slider. The fade-out display then gets the value derived from progress.
     */
    public void setFadeOut(int progress) {
        long usDuration = positionToTime(progress);

        clip.fadeOutDuration = usDuration;
        if (ClipTrimUtils.clampClipDuration(true, clip, videoClipManager.getTotalDuration())) {
            view.setCutEnd(clip.fadeInDuration);
            view.setCutStatus(timeToPosition(clip.fadeInDuration));
        }

        view.setCutDuration(usDuration);
    }

    /**
     * Mirror of setFadeOut: when clampClipDuration(false, ...) returns true, the fade-out is
     * pushed back to the view, and the fade-in display then gets the value derived from progress.
     */
    public void setFadeIn(int progress) {
        long usDuration = positionToTime(progress);

        clip.fadeInDuration = usDuration;
        if (ClipTrimUtils.clampClipDuration(false, clip, videoClipManager.getTotalDuration())) {
            view.setCutDuration(clip.fadeOutDuration);
            view.setCutMode(timeToPosition(clip.fadeOutDuration));
        }

        view.setCutEnd(usDuration);
    }

    public void playOrRestartFade() {
        videoPlayer.resume();
    }

    /**
     * Calls ClipTrimUtils.deleteOrRestoreClip with the current total duration before seeking to
     * the clip's startTime and playing.
     */
    public void playFromStart() {
        ClipTrimUtils.deleteOrRestoreClip(videoPlayer, clip, videoClipManager.getTotalDuration());
        seekTo(clip.startTime, true, true);
        playOrRestart();
    }

    public void seekToEnd() {
        ClipTrimUtils.deleteOrRestoreClip(videoPlayer, clip, videoClipManager.getTotalDuration());
        // endUs is capped at the project total, so a timeline end of 12 s in a 10 s project counts
        // back from 10 s.
        long endUs = Math.min(clip.getTimelineEnd(), videoClipManager.getTotalDuration());
        // Starts fadeOutDuration plus 2 s before the clip's visible end, but never before
        // startPosition. For example, an end at 10 s with a 1 s fadeOutDuration starts at 7 s.
        long startUs = Math.max(clip.startTime, endUs - clip.fadeOutDuration - 2000000L);
        seekTo(startUs, true, true);
        videoPlayer.play();
    }

    /**
     * Microseconds to tenths of a second, truncated: 2,350,000 gives 23.
     */
    private int timeToPosition(long value) {
        return (int) (value * 10.0f / 1000f / 1000f);
    }

    /**
     * Tenths of a second back to microseconds: 23 gives 2,300,000.
     */
    private int positionToTime(int progress) {
        return (int) (progress / 10f * 1000f * 1000f);
    }


    @Override
    public String getPresenterName() {
        return "VideoAudioFadePresenter";
    }
}
