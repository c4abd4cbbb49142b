/*
 * Declares a view bound to VideoSpeedPresenter: a mute flag, a progress, a seek position given as
 * a clip index with a time, and the current time text.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoSpeedPresenter;

/**
 * The clip volume panel.
 */
public interface AudioTrackView extends BaseMvpView<VideoSpeedPresenter> {
    void setMuted(boolean muted);

    void setProgress(int progress);

    void updateSeekPosition(int clipIndex, long timeUs);

    void onApplyStarted();

    void setCurrentTimeText(String text);
}
