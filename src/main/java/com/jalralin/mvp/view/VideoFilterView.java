/*
 * Declares a view bound to VideoAudioVolumePresenter: int progress, level and index values, a
 * state made of an audible flag and a volume mode, an enabled flag, a duration text, an AudioClip
 * with a total duration and position, a path, thumbnail bytes and a start time.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoAudioVolumePresenter;

/**
 * The music volume panel.
 */
public interface VideoFilterView extends BaseMvpView<VideoAudioVolumePresenter> {
    /**
     * Takes an int named max, although the method is named setFilterProgress.
     */
    void setFilterProgress(int max);

    void setFilterLevel(int progress);

    void setFilterIndex(int progress);

    void setFilterState(boolean audible, int volumeMode);

    void setFilterEnabled(boolean enabled);

    void showFilterDuration(String text);

    void showFilterClip(AudioClip clip, long totalDurationUs, long positionUs);

    void showFilterPath(String text);

    void showFilterThumbnail(byte[] data, AudioClip clip);

    void setFilterStart(long timeUs);

    void restoreToolbar();
}
