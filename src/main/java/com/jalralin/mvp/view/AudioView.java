/*
 * Declares the calls VideoImportPresenter makes on its screen. They cover seeking and playback
 * state, volume, speed, fade, range and start settings, cut-time and progress updates, error
 * dialogs, and host queries such as the FragmentActivity, the origin of the screen and which
 * fragment is showing.
 */
package com.jalralin.mvp.view;

import android.support.v4.app.FragmentActivity;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.presenter.VideoImportPresenter;

public interface AudioView extends BaseMvpView<VideoImportPresenter> {
    void seekToTime(long timeUs);

    void setAudioClip(MediaClip audioClip);

    void setPlaying(boolean playing);

    boolean isPlaying();

    /**
     * Overload of setPlaying that also carries a time; implementers must provide both forms.
     */
    void setPlaying(boolean playing, long timeUs);

    void setLocked(boolean locked);

    void setVolume(float volume);

    void setSpeed(float speed);

    void setFadeIn(float fadeInTime);

    void setRange(int start, int end);

    void setStartTime(long startTimeUs);

    void setDuration(long durationUs);

    boolean isLooping();

    boolean isMuted();

    /**
     * The import screen's names for setAudioClip and setDuration.
     */
    default void setMediaClip(MediaClip clip) {
        setAudioClip(clip);
    }

    default void setTotalDuration(long durationUs) {
        setDuration(durationUs);
    }

    void setContentVisible(boolean visible);

    void showProgressBar(boolean visible);

    void setVideoViewSize(int width, int height);

    int getVideoView();

    boolean isFromSelectionFragment();

    boolean isFromShareAction();

    boolean isNeedRestorePlayer();

    /**
     * Takes a Class token so the presenter can ask about a fragment type without holding an
     * instance of it.
     */
    boolean isShowFragment(Class<?> cls);

    FragmentActivity getActivity();

    void setUnedited(boolean unedited);

    void setStartProgress(float progress);

    void setEndProgress(float progress);

    void setCurrentProgress(float progress);

    void updateCutTime(boolean start, long timeUs);

    void updateCutDuration(long durationUs);

    void updateCurrentTime(long timeUs);

    void seekToClip(int clipIndex, long timeUs);

    void showErrorDialog(int errorCode, String message);
}
