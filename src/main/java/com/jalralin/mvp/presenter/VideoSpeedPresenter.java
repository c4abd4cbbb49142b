/*
 * Edits the volume of the selected clip and keeps the player preview in step. A progress of 0 to
 * 100 maps linearly to a volume of 0.0 to 1.0, and both volume fields survive recreation through
 * the bundle. applyVolumeAndPlay pushes curVolume into the clip and the player, toggleMute
 * switches between 0 and 1, and applyVolumeToAll copies curVolume to all clips. Applying records
 * the play position, finishes the seek and removes VideoVolumeFragment after 200 ms. Player state
 * saved in onCreate is restored in onDestroy.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.fragment.video.VideoVolumeFragment;
import com.jalralin.mvp.view.AudioTrackView;
import com.jalralin.utils.TimeFormatter;

import java.util.List;

/**
 * Works on editedClip. curVolume is the value shown in the UI, and oldVolume is the value on entry.
 */
public class VideoSpeedPresenter extends SingleClipEditPresenter<AudioTrackView> {

    private float oldVolume;
    private float curVolume;

    public VideoSpeedPresenter(AudioTrackView view) {
        super(view);
        // Full volume until onCreate reads the clip.
        oldVolume = curVolume = 1.0f;
    }

    public void setVolumeByProgress(int progress) {
        curVolume = progressToVolume(progress);
        // Only curVolume changes here; the clip and player are updated later by
        // applyVolumeAndPlay.
        mView.setMuted(progress > 0);
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);

        MediaClip currentClip = editedClip;
        if (currentClip == null) {
            AppLog.logError("VideoSpeedPresenter", "onPresenterCreated failed: currentClip == null");
            return;
        }
        startSeek(editedClipIndex);
        // After recreation the restored values are kept, because reading the clip again would
        // overwrite an edit that was never applied.
        if (!restoring) {
            oldVolume = currentClip.getVolume();
            curVolume = oldVolume;
        }
        mView.setProgress(volumeToProgress(curVolume));
        mView.setMuted(curVolume > 0.0f);
        // Pairs with restoreState in onDestroy; the two calls must stay matched.
        this.videoPlayer.saveState();
        videoPlayer.prepare();
    }

    private int volumeToProgress(float volume) {
        // Truncates toward zero: 0.755 becomes 75.5 and then 75.
        return (int) (volume * 100f);
    }

    private float progressToVolume(int progress) {
        // For example, progress 37 becomes volume 0.37.
        return progress / 100f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.videoPlayer.restoreState();
    }

    @Override
    public void onProgress(long position) {
        super.onProgress(position);
        // Skips cursor updates while the player or this presenter is seeking, so stale positions
        // do not move the cursor off the seek target.
        if (!videoPlayer.isSeeking() && !seeking)
            mView.updateSeekPosition(editedClipIndex, position);
    }

    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        bundle.putFloat("mOldVolume", oldVolume);
        bundle.putFloat("mCurVolume", curVolume);
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // Bundle.getFloat returns 0 for an absent key.
        oldVolume = bundle.getFloat("mOldVolume");
        curVolume = bundle.getFloat("mCurVolume");
    }

    public boolean applyAndClose() {
        applyVolume();
        return true;
    }

    @Override
    public boolean applyVolume() {
        if (editedClip == null) {
            AppLog.logError("VideoSpeedPresenter", "processApply failed: mediaClip == null");
            return false;
        }
        mView.onApplyStarted();
        // Pauses before reading the position so the saved value matches the frame on screen.
        videoPlayer.pause();

        long position = videoPlayer.getCurrentPosition();
        this.finishSeek(editedClipIndex);
        mView.updateSeekPosition(editedClipIndex, position);
        // The lambda captures the position. After 200 ms the label shows the clip start plus that
        // position; for example, start 5000 and position 1500 display 6500 formatted with tenths.
        mHandler.postDelayed(() -> updatePositionUi(position), 200L);
        return true;
    }

    private void updatePositionUi(long duration) {
        mView.setCurrentTimeText(TimeFormatter.formatWithTenths(
                videoClipManager.getClipStartTime(editedClipIndex) + duration));
        mView.removeFragment(VideoVolumeFragment.class);
    }

    public void applyVolumeAndPlay() {
        // initialized is cleared here and set again in pauseForVolumeChange.
        initialized = false;
        MediaClip clip = getEditedClip();
        if (clip == null) {
            return;
        }
        // The new volume goes into the clip first, and the player then receives the updated clip
        // property.
        clip.setVolume(curVolume);
        videoPlayer.updateClip(0, clip.getVideoClipProperty());

        long curDuration = videoPlayer.getCurrentPosition();
        // Playback resumes from the current position unless the player state is 4 or the position
        // is within 1000 of the clip duration; in those cases it uses 0. For example, duration
        // 10000 and position 9600 give 0.
        onClipUpdated(0, videoPlayer.getState() != 4 && Math.abs(curDuration - editedClip.getDuration()) >= 1000L ? curDuration : 0L, true, true);
        // Playback restarts only while the view is resumed.
        if (mView.isResumed())
            videoPlayer.start();
    }

    public void pauseForVolumeChange() {
        initialized = true;
        videoPlayer.pause();
    }

    public void applyVolumeToAll() {
        List<MediaClip> list = videoClipManager.getClips();
        // Applies curVolume as the volume of every clip, not only the edited one.
        for (MediaClip clip : list) {
            clip.setVolume(curVolume);
        }

        mView.onApplyStarted();
        long position = videoPlayer.getCurrentPosition();
        this.finishSeek(editedClipIndex);
        mView.updateSeekPosition(editedClipIndex, position);
        // Unlike applyVolume, this path does not update the time label before the fragment is
        // removed.
        mHandler.postDelayed(this::closeVolumeFragment, 200L);
    }

    private void closeVolumeFragment() {
        mView.removeFragment(VideoVolumeFragment.class);
    }

    public int getClipIndex() {
        return videoClipManager.getSelectedIndex();
    }

    public void toggleMute() {
        MediaClip clip = getEditedClip();
        if (clip == null) {
            return;
        }

        videoPlayer.pause();

        // Any positive volume counts as unmuted, so 0.3 is muted to 0 and unmuting always goes to
        // 1, not back to 0.3.
        if (clip.getVolume() > 0.0f) {
            // mute
            mView.setProgress(0);
            mView.setMuted(false);
            curVolume = 0;
            clip.setVolume(0);
        } else {
            // unmute
            mView.setProgress(100);
            mView.setMuted(true);
            curVolume = 1;
            clip.setVolume(1);
        }
        // The player gets the changed property before the restart position is chosen, using the
        // same rule as applyVolumeAndPlay.
        videoPlayer.updateClip(0, clip.getVideoClipProperty());

        long position = videoPlayer.getCurrentPosition();
        onClipUpdated(0, videoPlayer.getState() != 4 && Math.abs(position - editedClip.getDuration()) >= 1000L ? position : 0L, true, true);

        videoPlayer.start();
    }

    @Override
    public String getPresenterName() {
        return "VideoSpeedPresenter";
    }

}
