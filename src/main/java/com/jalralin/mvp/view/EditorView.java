/*
 * Declares the calls shared by editor views, generic in P so that each screen binds its own
 * MvpPresenter through FragmentView. It covers timeline seeking, enabling and width, the selected
 * index, the edit mode and state, track names and titles, offsets and times per clip index,
 * removing a track by index, messages and errors, and showing a list of MediaClip tracks.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.mvp.base.MvpPresenter;
import com.jalralin.mvp.contract.FragmentView;

import java.util.List;

/**
 * The editor screens' view: the player and timeline calls the editor presenters make on top of
 * the fragment view's.
 */
public interface EditorView<P extends MvpPresenter> extends FragmentView<P> {
    void seekTimeline(long timeUs);

    void setTimelineEnabled(boolean enable);

    void updateState(int state);

    int getSelectedIndex();

    void setEditMode(int mode);

    void setTrackName(int errorCode, String newName);

    void showTrackTitle(int id, int messageId, String message);

    void refreshClipItems();

    void updateTrackLayout();

    /**
     * Named onStop2, so it does not clash with any onStop the implementing class already has.
     */
    void onStop2();

    void setSaveEnabled(boolean enabled);

    void showMessage(String message);

    void showError(String message);

    void setTrackOffset(int clipIndex, long timeOffsetUs);

    void setTrackTime(int clipIndex, long trackTimeUs);

    int getTimelineWidth();

    void removeTrack(int index);

    void showTimeline();

    void showTracks(List<MediaClip> trackList);
}
