/*
 * Edits the trim range of one audio clip, playing it on its own PlaybackController rather than on
 * the video player. onCreate looks up the clip, builds the player and fills the cut view with the
 * clip's start, end, duration and waveform. The seek bar listener turns fractional handle
 * positions into trimStart and trimEnd on the clip as the user drags. A 50 ms progressUpdater,
 * started and stopped together with the player, moves the playhead marker and loops playback back
 * to trimStart when it reaches trimEnd or the player reports completion. onApply may shorten the
 * clip so it does not overrun the timeline, then posts a ClipChangedEvent and closes the fragment.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Consumer;

import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.event.ClipChangedEvent;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AudioDataStore;
import com.jalralin.instashot.data.ByteDataRecord;
import com.jalralin.instashot.fragment.video.VideoAudioTrimFragment;
import com.jalralin.instashot.widget.AudioEditCutSeekBar;
import com.jalralin.instashot.widget.BaseAudioCutSeekBar;
import com.jalralin.mvp.view.VideoEffectView;
import com.jalralin.playback.PlaybackController;
import com.jalralin.track.clip.ClipTimeline;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.utils.EventBusUtils;
import com.jalralin.utils.TimeFormatter;

public class VideoAudioTrimPresenter extends MultipleClipEditPresenter<VideoEffectView>
        implements PlaybackController.CompletionListener {
    /**
     * Stays -1 until onCreate fills it from saved state; it is also the index sent in the
     * ClipChangedEvent.
     */
    private int clipIndex = -1;
    private AudioClip clip;
    /**
     * Set to null in onStop and rebuilt in onResume, so it exists only while the presenter is
     * between those calls.
     */
    private PlaybackController player;

    public VideoAudioTrimPresenter(VideoEffectView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(intent, savedInstanceState, arguments);
        if (clipIndex == -1) {
            clipIndex = getSelectedIndex(savedInstanceState);
        }
        clip = AudioClipManager.getInstance(context).getClip(clipIndex);
        // The player is built even when the clip lookup failed; createPlayer then skips its setup.
        createPlayer();
        if (clip == null) {
            return;
        }
        view.showEffectClip(clip);
        view.setEffectAlpha(toProgress(clip.trimStart));
        view.showEffectPair(
                TimeFormatter.formatWithTenths(clip.trimStart),
                TimeFormatter.formatWithTenths(clip.getTimelineDuration())
        );
        view.setEffectStart(toProgress(clip.trimStart));
        view.setEffectEnd(toProgress(clip.trimEnd));
        // One-shot listener: it removes itself on the first record it gets, drops it if the view
        // is being removed, and draws the waveform on the UI thread because the record may arrive
        // on another thread.
        AudioDataStore.INSTANCE.addListener(new Consumer<ByteDataRecord>() {
            @Override
            public void accept(ByteDataRecord value) {
                onDataLoaded(value);
            }

            public void onDataLoaded(final ByteDataRecord record) {
                AudioDataStore.INSTANCE.removeListener(this);
                if (view.isRemoving()) {
                    return;
                }
                ThreadUtils.runOnUiThread(() -> showWaveform(record));
            }

            private void showWaveform(ByteDataRecord record) {
                view.showEffectThumbnail(record.data, clip);
            }
        });
        // A waveform that is already available is shown at once; otherwise the listener above
        // draws it when the data arrives.
        byte[] data = AudioDataStore.INSTANCE.getWaveform(clip.path, 0, clip.duration, clip.duration);
        if (data != null) {
            view.showEffectThumbnail(data, clip);
        }
    }

    private int getSelectedIndex(Bundle savedInstanceState) {
        // Gives -1 when there is no saved state or the key is absent.
        return savedInstanceState != null
                ? savedInstanceState.getInt("Key.Selected.Music.Index", -1) : -1;
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    public boolean onConfirm() {
        return onApply();
    }

    @Override
    public boolean onApply() {
        // The allowed end is the total video duration plus the time that the visible track width,
        // less its start offset, stands for.
        long duration = MediaClipManager.getInstance(context).getTotalDuration()
                + TrackTimeUtils.pixelToTime(TrackTimeUtils.getVisibleWidth() - TrackTimeUtils.getStartOffset());
        // For example, an allowed end of 10,000 and a clip ending at 12,000 give over 2,000; with
        // a timeline duration of 5,000 the end is cut by 2,000 only when the remaining 3,000 is at
        // least ClipTimeline.maxDuration, otherwise the clip is posted unchanged.
        if (clip.getEndOnTimeline() > duration) {
            long over = clip.getEndOnTimeline() - duration;
            if (clip.getTimelineDuration() - over >= ClipTimeline.maxDuration) {
                clip.trimEnd -= over;
            }
        }
        EventBusUtils.getDefault().post(new ClipChangedEvent(clipIndex, clip));
        view.removeFragment(VideoAudioTrimFragment.class);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player == null) {
            createPlayer();
        }
        startPlayback();
    }

    private void createPlayer() {
        // When clip is null the controller is created but never initialised or given a source.
        player = new PlaybackController();
        if (clip == null) {
            return;
        }
        player.init();
        player.setAudioSource(clip.path, 0, clip.duration, clip.trimStart);
        player.setSpeed(clip.volume);
        player.setCompletionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            pauseAudioPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // Released here and rebuilt in onResume, so onPause and onStop both check for null
            // first.
            player.release();
            player = null;
        }
    }

    public AudioEditCutSeekBar.CutSeekBarListener createCutSeekBarListener() {
        return new AudioEditCutSeekBar.CutSeekBarListener() {

            @Override
            public void onSeek(BaseAudioCutSeekBar seekBar, float position) {
                // Seek bar positions are fractions of the whole source: duration 8,000 and
                // position 0.25 give 2,000.
                long startMs = (long) (clip.duration * position);
                player.seekTo(startMs);
                if (view.isResumed()) {
                    startPlayback();
                }
            }

            @Override
            public float[] onRangeChanging(BaseAudioCutSeekBar seekBar, float start, float end, boolean changed) {
                long startMs = (long) (clip.duration * start);
                long endMs = (long) (clip.duration * end);
                view.showEffectMessage(
                        TimeFormatter.formatWithTenths(startMs),
                        TimeFormatter.formatWithTenths(endMs)
                );
                view.setEffectRange(start, end, changed);
                // The trim range is written to the clip on every drag step, so onRangeChanged does
                // not need to store it again.
                clip.trimStart = startMs;
                clip.trimEnd = endMs;
                view.showEffectClipAt(clip, player.getCurrentPosition());
                // The range is accepted unchanged; unlike the single-handle callbacks, nothing is
                // clamped here.
                return new float[]{start, end};
            }

            @Override
            public void onRangeChanged(BaseAudioCutSeekBar seekBar, float start, float end, boolean changed) {
                pauseAudioPlayer();
                view.applyEffect();
                long startMs = (long) (clip.duration * start);
                long endMs = (long) (clip.duration * end);
                view.setEffectRange(start, end, changed);
                view.showEffectMessage(
                        TimeFormatter.formatWithTenths(startMs),
                        TimeFormatter.formatWithTenths(endMs)
                );
            }

            @Override
            public float onStartHandleMoved(BaseAudioCutSeekBar seekBar, float start) {
                long startMs = (long) (clip.duration * start);
                // Keeps the start handle from closing in on the end: with duration 10,000, trimEnd
                // 5,000 and maxDuration 1,000, start 0.45 gives 4,500, a gap of only 500, so the
                // start moves back to 4,000 and the fraction to 0.4.
                if (clip.trimEnd - startMs <= ClipTimeline.maxDuration) {
                    startMs = Math.max(0, clip.trimEnd - ClipTimeline.maxDuration);
                    start = startMs * 1.0f / clip.duration;
                }
                clip.trimStart = startMs;
                view.showEffectClipAt(clip, player.getCurrentPosition());
                view.showEffectPath(TimeFormatter.formatWithTenths(startMs));
                view.setEffectDuration(start);
                return start;
            }

            @Override
            public float onEndHandleMoved(BaseAudioCutSeekBar seekBar, float end) {
                long endMs = (long) (clip.duration * end);
                // Mirror of the start rule, capped at the source length: trimStart 9,500, duration
                // 10,000 and maxDuration 1,000 give an end of min(10,500, 10,000), which is 10,000
                // and fraction 1.0.
                if (endMs - clip.trimStart <= ClipTimeline.maxDuration) {
                    endMs = Math.min(clip.trimStart + ClipTimeline.maxDuration, clip.duration);
                    end = endMs * 1.0f / clip.duration;
                }
                clip.trimEnd = endMs;
                view.showEffectClipAt(clip, player.getCurrentPosition());
                view.showEffectPath(TimeFormatter.formatWithTenths(endMs));
                view.setEffectDuration(end);
                return end;
            }

            @Override
            public void onDragStateChanged(BaseAudioCutSeekBar seekBar, boolean dragging) {
                view.setEffectEnabled(dragging);
                pauseAudioPlayer();
            }

            @Override
            public void onDragEnded(BaseAudioCutSeekBar seekBar, boolean invalid) {
                view.resetEffect();
                // After a drag, playback restarts from the new trim start, but only when the view
                // is resumed.
                player.seekTo((int) clip.trimStart);
                if (view.isResumed()) {
                    startPlayback();
                }
            }
        };
    }

    private void pauseAudioPlayer() {
        // The updater is removed along with the pause so no tick keeps looping the paused player.
        handler.removeCallbacks(progressUpdater);
        player.pause();
    }

    private void startPlayback() {
        // The updater is posted without clearing old posts first, so the player should be paused
        // through pauseAudioPlayer before this runs again.
        handler.post(progressUpdater);
        player.play();
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself once the view is going away or the player or clip is gone, so
            // it does not touch a released player.
            if (view.isRemoving() || player == null || clip == null) {
                handler.removeCallbacks(progressUpdater);
                return;
            }
            // This is queued before the end check, but pauseAtCutEnd removes it before startPlayback
            // posts again, so only one tick stays queued.
            handler.postDelayed(progressUpdater, 50);
            long pos = player.getCurrentPosition();
            // Reaching trimEnd loops back: the marker is pinned at the end, then playback restarts
            // from trimStart.
            if (pos >= clip.trimEnd) {
                pauseAtCutEnd();
                player.seekTo(clip.trimStart);
                startPlayback();
            } else if (pos > 0) {
                // The marker is a fraction of the full source: position 3,000 in a 12,000 clip
                // gives 0.25.
                view.setEffectAlpha((float) pos / clip.duration);
                view.showEffectClipAt(clip, pos);
            }
        }
    };

    private float toProgress(float time) {
        // Capped at 1.0, so a time past the source length, such as 15,000 in a 10,000 clip, still
        // shows as the end.
        return Math.min(1.0f, time * 1.0f / clip.duration);
    }

    @Override
    public void onPlaybackCompleted() {
        // The player and clip can be null after onStop or a failed lookup, so completion is
        // ignored then.
        if (player != null && clip != null) {
            pauseAtCutEnd();
            player.seekTo(clip.trimStart);
            startPlayback();
        }
    }

    @Override
    public String getPresenterName() {
        return "VideoAudioTrimPresenter";
    }

    private void pauseAtCutEnd() {
        pauseAudioPlayer();
        // Shows the marker at trimEnd as a fraction of the source, the same scale progressUpdater
        // uses.
        view.setEffectAlpha(clip.trimEnd * 1.0f / clip.duration);
        view.showEffectClipAt(clip, clip.trimEnd);
    }
}
