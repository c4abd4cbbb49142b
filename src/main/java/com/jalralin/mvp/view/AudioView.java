package com.jalralin.mvp.view;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.presenter.VideoImportPresenter;

/**
 * Audio panel view bound to VideoImportPresenter.
 */
public interface AudioView extends BaseMvpView<VideoImportPresenter> {
    void seekToTime(long timeUs);

    void setAudioClip(MediaClip audioClip);

    void setPlaying(boolean playing);

    boolean isPlaying();

    /**
     * Overload that sets the playing state and the position together.
     */
    void setPlaying(boolean playing, long timeUs);

    void setLocked(boolean locked);

    void setVolume(float volume);

    void setSpeed(float speed);

    void setFadeIn(float fadeInTime);

    /**
     * start and end are ints, unlike the long times used by setStartTime and setDuration.
     */
    void setRange(int start, int end);

    void setStartTime(long startTimeUs);

    void setDuration(long durationUs);

    boolean isLooping();

    boolean isMuted();
}
