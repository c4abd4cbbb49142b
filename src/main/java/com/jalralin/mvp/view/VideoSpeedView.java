/*
 * Declares a view bound to VideoAudioMarkPresenter: a duration text, an AudioClip with a total
 * duration and position, an enabled flag, a path, thumbnail bytes, start and end times, finishing,
 * and closing a fragment given by its class.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioMarkPresenter;

/**
 * The audio beat mark panel.
 */
public interface VideoSpeedView extends BaseMvpView<VideoAudioMarkPresenter> {
    void setDurationText(String text);

    void showSpeedClip(AudioClip clip, long totalDurationUs, long positionUs);

    void setSpeedEnabled(boolean enabled);

    void showSpeedPath(String text);

    void showSpeedThumbnail(byte[] data, AudioClip clip);

    void setSpeedStart(long timeUs);

    void setSpeedEnd(long timeUs);

    void finishSpeed();

    void closeFragment(Class cls);
}
