/*
 * Plays back one selected audio clip against the video timeline, for presenters that edit that
 * clip. onCreate looks up the clip from the saved selection index, then isolateSelectedClip
 * silences every audio clip in the player and passes only the selected one back through
 * ClipTrimUtils.deleteOrRestoreClip. applyClipsChanges later passes every sorted clip through the
 * same call. onProgress keeps the position UI in step and reacts once playback passes the clip
 * end. Subclasses supply updatePositionUi and can use the time helpers, which all measure from the
 * clip's start on the timeline.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.ClipTrimUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.view.BaseMvpView;

public abstract class BaseVideoAudioPresenter<V extends BaseMvpView> extends BaseVideoPresenter<V> {
    /**
     * Stays -1 until onCreate fills it; a subclass that sets it before onCreate keeps its own
     * index.
     */
    protected int clipIndex = -1;
    /**
     * The selected audio clip; it stays null when the manager returns nothing for clipIndex, and
     * onCreate then stops before touching the player.
     */
    protected AudioClip clip;

    public BaseVideoAudioPresenter(V view) {
        super(view);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle arguments) {
        super.onCreate(intent, savedInstanceState, arguments);
        if (clipIndex == -1) {
            clipIndex = getSelectedIndex(savedInstanceState);
        }
        clip = audioClipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        isolateSelectedClip();
        if (getCurrentClip() == null) {
            return;
        }
    }

    // Mutes every audio clip in the player, then restores only the selected one.
    private void isolateSelectedClip() {
        // The position is read before the player call below so onClipUpdated receives where
        // playback was.
        long currentPos = videoPlayer.getCurrentPosition();
        videoPlayer.resume();
        for (AudioClip clip : audioClipManager.getSortedClips()) {
            resetClipVolume(clip);
        }
        ClipTrimUtils.deleteOrRestoreClip(videoPlayer, clip, videoClipManager.getTotalDuration());
        onClipUpdated(-1, currentPos, true, true);
    }

    private void resetClipVolume(AudioClip clip) {
        // Only the player sees volume 0 through updateClip; the clip object gets its stored volume
        // back straight after, so the selected clip keeps its real level when restored below.
        float volume = clip.volume;
        clip.volume = 0f;
        videoPlayer.updateClip(clip);
        clip.volume = volume;
    }

    /**
     * Passes every sorted audio clip, with its own saved volume, back to the player, so clips
     * muted in onCreate are heard again.
     */
    protected void applyClipsChanges() {
        long currentPos = videoPlayer.getCurrentPosition();
        videoPlayer.resume();
        long videoDuration = videoClipManager.getTotalDuration();
        for (AudioClip clip : audioClipManager.getSortedClips()) {
            ClipTrimUtils.deleteOrRestoreClip(videoPlayer, clip, videoDuration);
        }
        onClipUpdated(-1, currentPos, true, true);
    }

    @Override
    public void onProgress(long position) {
        super.onProgress(position);
        // Position updates are skipped while a subclass marks seeking or the player itself is
        // seeking, so the UI does not fight a user drag.
        if (clip != null && !seeking && !videoPlayer.isSeeking()) {
            updatePositionUi(position);
        }
        // Once playback reaches or passes the clip end, the UI is pinned to that end while the
        // timeline view scrolls to the reported position.
        if (clip != null && position >= clip.getEndOnTimeline()) {
            videoPlayer.resume();
            updatePositionUi(clip.getEndOnTimeline());
            view.seekTimeline(toTimelineTime(position));
        }
    }

    @Override
    public void onLayoutChanged(int width, int height, int frameWidth, int frameHeight) {
        super.onLayoutChanged(width, height, frameWidth, frameHeight);
    }

    protected int getSelectedIndex(Bundle savedInstanceState) {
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
    public void togglePlayback() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.resume();
        } else {
            playOrRestart();
        }
    }

    @Override
    public void stopPlayer() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.resume();
        }
        seekTo(clip.getStartOnTimeline(), true, true);
        videoPlayer.play();
    }

    // Restarts from the clip start once playback has ended or is close to the clip end.
    protected void playOrRestart() {
        // For example, with the clip ending at 10,000,000 the restart path is taken from position
        // 9,950,000 on.
        if (videoPlayer.getPlaybackState() == 4 ||
                videoPlayer.getCurrentPosition() >= clip.getEndOnTimeline() - 50 * 1000) {
            stopPlayer();
        } else {
            videoPlayer.play();
        }
    }

    protected abstract void updatePositionUi(long position);

    protected long toRelativeTime(long timeUs) {
        // Clamped at 0: with the clip starting at 2,000,000, time 3,500,000 gives 1,500,000 and
        // time 1,000,000 gives 0.
        return Math.max(0, timeUs - clip.getStartOnTimeline());
    }

    protected long toClipLocalTime(long timeUs) {
        // Adds the trimmed-off head: start 2,000,000, trimStart 500,000 and time 3,000,000 give
        // 1,500,000 inside the source audio.
        return Math.max(0, timeUs - clip.getStartOnTimeline() + clip.trimStart);
    }

    protected MediaClip getCurrentClip() {
        long currentPosition = videoPlayer.getCurrentPosition();
        // A negative player position falls back to restorePositionUs, so the lookup still has a
        // valid time.
        if (currentPosition < 0) {
            currentPosition = restorePositionUs;
        }
        return videoClipManager.getClipAtTime(currentPosition);
    }

    @Override
    public String getPresenterName() {
        return "VideoAudioSinglePresenter";
    }
}
