/*
 * Declares a view bound to VideoAudioFadePresenter: progress and duration text, an AudioClip shown
 * with a total duration and position, a path, thumbnail bytes, start, end and duration times, and
 * two int progress values.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioFadePresenter;

/**
 * The audio fade panel.
 */
public interface VideoCutView extends BaseMvpView<VideoAudioFadePresenter> {
    void setCutProgress(int progress);

    void setDurationText(String text);

    void showCutClip(AudioClip clip, long totalDurationUs, long positionUs);

    void showCutPath(String text);

    void showCutThumbnail(byte[] data, AudioClip clip);

    void setCutMode(int fadeOutProgress);

    void setCutStatus(int fadeInProgress);

    void setCutStart(long timeUs);

    void setCutEnd(long timeUs);

    void setCutDuration(long durationUs);

    /**
     * The raw Class parameter takes any class, so the type system does not check that a fragment
     * is meant.
     */
    void closeFragment(Class cls);
}
