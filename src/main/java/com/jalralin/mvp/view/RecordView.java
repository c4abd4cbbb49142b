/*
 * View contract for VideoRecordPresenter. It shows recorded AudioClip items, refreshes the panel
 * and track, and toggles recording and playback state. It also exposes the RecordTrackPanel and
 * host Context, receives TrackEvent objects, shows current and total time strings, and raises
 * discard and record-unavailable prompts.
 */
package com.jalralin.mvp.view;

import android.content.Context;

import com.jalralin.event.TrackEvent;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.mvp.presenter.VideoRecordPresenter;
import com.jalralin.track.layouts.RecordTrackPanel;

import java.util.List;

public interface RecordView extends BaseMvpView<VideoRecordPresenter> {
    void refreshPanel();

    void showClips(List<AudioClip> clips);

    void refreshTrack();

    int getCurrentPosition();

    void setRecording(boolean recording, int currentIndex);

    void setEnabledState(boolean enabled);

    void setRecordButtonVisible(boolean visible);

    void hideLoading();

    RecordTrackPanel getTrackPanel();

    void onRecordEvent(TrackEvent trackEvent);

    Context getHostContext();

    void scrollToClip(int clipIndex, long timeUs);

    void setCurrentTime(String time);

    void setTotalTime(String time);

    void setPlaybackState(int state);

    void setRecordEnabled(boolean enabled);

    void showDiscardDialog();

    void showProgress(boolean visible);

    void showRecordUnavailable();
}
