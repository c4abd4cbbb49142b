/*
 * Sets the volume of the selected audio clip and of the video clips that lie under it on the
 * timeline. The base class has already left only this audio clip audible; onCreate then seeds the
 * sliders, seeks into the clip's span and loads its waveform. Slider values from 0 up to 200 map
 * to volume by dividing by 100. Changes are pushed to the video player, by clip for audio and by
 * index for video tracks, followed by a seek and playOrRestart so they can be heard. onApply
 * passes every audio clip back to the player and closes the fragment.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Consumer;
import android.view.View;

import com.jalralin.baseutils.utils.ThreadUtils;
import com.jalralin.instashot.common.ClipTrimUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.AudioDataStore;
import com.jalralin.instashot.data.ByteDataRecord;
import com.jalralin.instashot.fragment.video.VideoAudioVolumeFragment;
import com.jalralin.instashot.widget.WaveTrackSeekBar;
import com.jalralin.mvp.view.VideoFilterView;
import com.jalralin.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class VideoAudioVolumePresenter extends BaseVideoAudioPresenter<VideoFilterView> {
    /**
     * Filled once in onCreate by findVolumeTracks; the track buttons change only these clips.
     */
    private List<MediaClip> tracks = new ArrayList<>();

    public VideoAudioVolumePresenter(VideoFilterView view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(intent, savedInstanceState, arguments);
        if (clip == null) {
            return;
        }
        // Passes 200 when volumeMode is 2 and 100 otherwise, the same full-scale values toggleMute
        // uses for volumes 2f and 1f.
        if (clip.volumeMode == 2) {
            view.setFilterProgress(200);
        } else {
            view.setFilterProgress(100);
        }
        // This local clip is the video clip under the playhead and hides the audio clip field; the
        // code below uses this.clip for the audio clip.
        MediaClip clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        tracks = findVolumeTracks();
        view.setFilterLevel(toProgress(clip.getVolume()));
        view.setFilterIndex(toProgress(this.clip.volume));
        view.setFilterState(this.clip.volume > 0, this.clip.volumeMode);
        view.setFilterEnabled(clip.getVolume() > 0);
        view.showFilterDuration(TimeFormatter.formatWithTenths(this.clip.getTimelineDuration()));
        long position;
        // When not restoring, a playhead outside the audio clip snaps to its start: span 4,000,000
        // to 9,000,000 and position 10,000,000 give 4,000,000.
        if (restoring) {
            position = restorePositionUs;
        } else {
            position = videoPlayer.getCurrentPosition();
            long start = this.clip.getStartOnTimeline();
            long end = this.clip.getEndOnTimeline();
            if (start > position || position > end) {
                position = start;
            }
        }
        seekTo(position, true, true);
        updatePositionUi(position);
        view.showFilterClip(this.clip, videoClipManager.getTotalDuration(), position);
        view.showFilterPath(TimeFormatter.formatWithTenths(toRelativeTime(position)));
        AudioDataStore.INSTANCE.addListener(new Consumer<ByteDataRecord>() {
            @Override
            public void accept(ByteDataRecord byteDataRecord) {
                onDataLoaded(byteDataRecord);
            }

            public void onDataLoaded(final ByteDataRecord record) {
                AudioDataStore.INSTANCE.removeListener(this);
                if (view.isRemoving()) {
                    return;
                }
                ThreadUtils.runOnUiThread(() -> showWaveform(record));
            }

            private void showWaveform(ByteDataRecord record) {
                view.showFilterThumbnail(record.data, VideoAudioVolumePresenter.this.clip);
            }
        });
        byte[] data = AudioDataStore.INSTANCE.getWaveform(this.clip.path, 0, this.clip.duration, this.clip.duration);
        if (data != null) {
            view.showFilterThumbnail(data, this.clip);
        }
    }

    private List<MediaClip> findVolumeTracks() {
        List<MediaClip> tracks = new ArrayList<>();
        long clipStart = clip.getStartOnTimeline();
        long clipEnd = clip.getEndOnTimeline();
        long endTime = 0;
        for (MediaClip videoClip : videoClipManager.getClips()) {
            // endTime still holds the previous clip's end; once that passes the audio end, only
            // this next clip's start is checked before the loop stops.
            if (endTime > clipEnd) {
                long videoDuration = videoClipManager.getClipStartTime(videoClipManager.indexOf(videoClip));
                if (videoDuration < clipEnd) {
                    tracks.add(videoClip);
                }
                break;
            }
            endTime = videoClipManager.getClipEndTime(videoClipManager.indexOf(videoClip));
            // Video clips that end at or before the audio start are skipped. For clips spanning
            // 0–5, 5–10 and 10–15 and audio spanning 3–7, the first two are added and the third is
            // rejected at the break check.
            if (endTime > clipStart) {
                tracks.add(videoClip);
            }
        }
        return tracks;
    }

    @Override
    protected void updatePositionUi(long position) {
        view.setFilterStart(position);
        // Shows the time measured from the audio clip's own start on the timeline.
        view.showFilterPath(TimeFormatter.formatWithTenths(Math.max(0, toRelativeTime(position))));
    }

    @Override
    public void onProgress(long position) {
        super.onProgress(position);
        // The video clip under the playhead can change as playback moves, so its volume display is
        // refreshed on every tick.
        MediaClip clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        view.setFilterLevel(toProgress(clip.getVolume()));
        view.setFilterEnabled(clip.getVolume() > 0);
    }

    @Override
    public boolean onConfirm() {
        return onApply();
    }

    @Override
    public boolean onApply() {
        applyClipsChanges();
        view.removeFragment(VideoAudioVolumeFragment.class);
        view.restoreToolbar();
        return true;
    }

    public WaveTrackSeekBar.ScrollCallback createScrollCallback() {
        return new WaveTrackSeekBar.ScrollCallback() {
            @Override
            public void onScrolling(View seekBar, long position) {
                // Mid-drag seeks pass false for both flags, and the final seek in onScrollEnd
                // passes true.
                seekTo(position, false, false);
                updatePositionUi(position);
            }

            @Override
            public void onScrollStart(View seekBar, long position) {
                // The base onProgress checks this flag and skips position updates during the drag,
                // leaving scroll callbacks as the only source of position changes.
                seeking = true;
                if (videoPlayer.isPlaying()) {
                    videoPlayer.resume();
                }
                view.setVisibleState(false);
            }

            @Override
            public void onScrollEnd(View seekBar, long position) {
                seeking = false;
                view.setVisibleState(true);
                seekTo(position, true, true);
                updatePositionUi(position);
            }
        };
    }

    public void setVolumeProgress(int progress) {
        // Only the clip's volume field changes here; the player hears it when
        // playFromCurrentPosition, toggleMute or applyClipsChanges passes the clip to
        // deleteOrRestoreClip.
        clip.volume = fromProgress(progress);
        view.setFilterState(progress > 0, clip.volumeMode);
    }

    public void updateApplyEnabled(int progress) {
        view.setFilterEnabled(progress > 0);
    }

    public void pausePlayer() {
        videoPlayer.resume();
    }

    public void playFromCurrentPosition() {
        // Pushes the current audio volume before seeking, so the restart plays the new level.
        ClipTrimUtils.deleteOrRestoreClip(videoPlayer, clip, videoClipManager.getTotalDuration());
        seekTo(videoPlayer.getCurrentPosition(), true, true);
        playOrRestart();
    }

    public void applyVolumeToTracks(int volumeProgress) {
        float volume = fromProgress(volumeProgress);
        long position = videoPlayer.getCurrentPosition();
        // Each video clip is updated through its index in the manager, so the list must hold clips
        // that are still in videoClipManager.
        for (MediaClip videoClip : tracks) {
            videoClip.setVolume(volume);
            videoPlayer.setClipProperty(videoClipManager.indexOf(videoClip), videoClip.getProperty());
        }
        seekTo(position, true, true);
        playOrRestart();
    }

    public void toggleMute() {
        if (clip != null) {
            videoPlayer.resume();
            // The position is captured here and sought back to after the change, so the change
            // does not move the playhead.
            long position = videoPlayer.getCurrentPosition();
            if (clip.volume > 0) {
                clip.volume = 0;
                view.setFilterIndex(0);
                view.setFilterState(false, clip.volumeMode);
            } else {
                // Unmuting goes to full scale for the mode: 2f shown as 200 when volumeMode is 2,
                // otherwise 1f shown as 100.
                if (clip.volumeMode == 2) {
                    clip.volume = 2f;
                    view.setFilterIndex(200);
                } else {
                    clip.volume = 1f;
                    view.setFilterIndex(100);
                }
                view.setFilterState(true, clip.volumeMode);
            }
            ClipTrimUtils.deleteOrRestoreClip(videoPlayer, clip, videoClipManager.getTotalDuration());
            seekTo(position, true, true);
            playOrRestart();
        }
    }

    public void toggleTrackMute() {
        MediaClip clip = getCurrentClip();
        videoPlayer.resume();
        long pos = videoPlayer.getCurrentPosition();
        if (clip != null) {
            // The choice depends on the clip under the playhead, but the result applies to every
            // tracked clip; unmuting sets 1f no matter what level they had before.
            if (clip.getVolume() > 0) {
                view.setFilterLevel(0);
                view.setFilterEnabled(false);
                for (MediaClip videoClip : tracks) {
                    videoClip.setVolume(0f);
                    int index = videoClipManager.indexOf(videoClip);
                    videoPlayer.setClipProperty(index, videoClip.getProperty());
                }
            } else {
                view.setFilterLevel(100);
                view.setFilterEnabled(true);
                for (MediaClip videoClip : tracks) {
                    videoClip.setVolume(1f);
                    int index = videoClipManager.indexOf(videoClip);
                    videoPlayer.setClipProperty(index, videoClip.getProperty());
                }
            }
            seekTo(pos, true, true);
            playOrRestart();
        }
    }

    private int toProgress(float volume) {
        // Truncates: 0.75 becomes 75 and 0.999 becomes 99.
        return (int) (volume * 100);
    }

    private float fromProgress(int progress) {
        // 150 becomes 1.5 and 0 becomes 0.
        return progress * 1.0f / 100;
    }

    @Override
    public String getPresenterName() {
        return "VideoAudioVolumePresenter";
    }
}
