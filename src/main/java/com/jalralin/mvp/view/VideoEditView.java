/*
 * Contract between VideoEditPresenter and the main editing screen. It extends EditorView directly
 * rather than BaseMvpView, so it declares its own root view, resource, activity and visibility
 * accessors. Its calls cover playback, the clip timeline and per-clip seek bars, track and menu
 * panels, and selection. They also cover time and position text, saving and its error dialogs, and
 * host queries such as the Intent, strings and finishing state.
 */
package com.jalralin.mvp.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.widget.HorizontalClipsSeekBar;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.mvp.presenter.VideoEditPresenter;
import com.jalralin.track.utils.SelectBorderDecoration;

import java.util.List;

public interface VideoEditView extends EditorView<VideoEditPresenter> {
    void hideBottomBar();

    void showBottomBar();

    boolean isPlaybackActive();

    void pausePlayback();

    void startPlayback();

    int getCurrentPosition();

    void refreshTimeline();

    boolean isEditable();

    void resetSelection();

    SelectBorderDecoration getSelectBorderDecoration();

    void updateTrack();

    List<Fragment> getFragments();

    int getSelectedIndex();

    void showPanel();

    void setClipDuration(int index, long duration, boolean clear);

    /**
     * Overloaded with the setClipSeekBar further down: this form wires a FinishCallback plus
     * visibility and selection flags, while the other sets a time with an animation flag.
     */
    void setClipSeekBar(int index, HorizontalClipsSeekBar.FinishCallback callback, boolean visible, boolean selected);

    /**
     * Receives the presenter itself as a BasePresenter2 together with a list of visibility flags.
     */
    void updateClipStates(int selectedIndex, BasePresenter2 presenter, List<Boolean> visibilities);

    void setClipVisible(int index, boolean visible);

    void setClipFlags(int index, boolean visible, boolean withBindVideo, boolean bindVideo);

    void seekToTime(long timeUs);

    void setTypeface(Typeface tf);

    void setVideoUri(Uri videoPath, int width, int height);

    void restoreState(Bundle savedInstanceState);

    void setVideoClip(VideoProject project);

    void showMessage(boolean alert, String message, int duration);

    void showPreviewPanel();

    void hidePreviewPanel();

    void showSaveDialog();

    void dismissDialog();

    Resources getActivityResources();

    boolean isViewAlive();

    View getContentView();

    AppCompatActivity getActivity();

    void refreshContent();

    void resetSeekBar();

    void onAttachedClip();

    View getRootView();

    float getScale();

    void clearSelection();

    long[] getClipTimes();

    void setClipRange(int index, int volume);

    void setLocked(boolean visible);

    void updateState();

    void setPlaying(boolean visible);

    void selectClip(int index);

    void notifyChanged();

    void setEnabledState(boolean enabled);

    void scrollToClip(int clipPos);

    void setTitle(String title);

    void showClipAt(int clipIndex);

    void setProgress(int progress);

    void setBusy(boolean busy);

    void setVisibleState(boolean enabled);

    Intent getIntent();

    String getString(int resId);

    boolean isFinishing();

    void setClipSeekBar(int index, long timeUs, boolean animated);

    /**
     * updateTotalDuration, setTotalDuration, setTotalTime and setTimeText are separate String
     * setters, and an implementation must provide each of them.
     */
    void updateTotalDuration(String duration);

    void setTotalDuration(String duration);

    void setTotalTime(String time);

    void setPositionText(String text);

    void setTimeText(String time);

    /**
     * Unlike setPositionText, this takes a raw clip index and time rather than a prepared string.
     */
    void setPositionAndTimeText(int clipIndex, long timeUs);

    void setTrackName(String name);

    void setTrackPosition(int clipIndex, long timeUs);

    void setTrackEnabled(boolean enabled);

    void showTrackPanel(int trackType, int index);

    void hideTrackPanel();

    boolean isTrackPanelShown();

    boolean isTrackVisible();

    void hideTimelineTrack();

    void resetTrackUi();

    void showMenuPanel();

    void hideMenuPanel();

    void refreshMenu();

    void closeMenus();

    void hideAllPanels();

    void hidePreviewPanelDelayed();

    /**
     * Takes the clip index plus flags for an image clip, animation and whether to show the panel.
     */
    void showClipPanel(int clipIndex, boolean isImage, boolean animated, boolean show);

    void setClipItems(List<MediaClip> clips);

    void refreshClips();

    void showMulticlipLayout();

    void setSeekingState(boolean seeking);

    void setSeekingAnim(boolean leftSeek);

    boolean isSeekingClip();

    void setSelectEnabled(boolean enabled);

    void clearSelectionLayer();

    void showSeekPosition(long timeUs);

    void hideFragment(Class cls);

    void setLoadingVisible(boolean visible);

    void hideLoading();

    void notifyState(int code, boolean retry);

    boolean isBusy();

    void setSaving(boolean saving);

    void showNoSpace(long neededSpace);

    /**
     * Save failures are reported three ways: showNoSpace with the space needed, showSaveError with
     * two codes and a message, and showSaveFailedDialog with a retry flag.
     */
    void showSaveError(int code, int errorCode, String message);

    void showSaveFailedDialog(boolean retry, String message, int errorCode);

    void showSaveSuccess(VideoProject project);

    /**
     * Receives the Uri together with a current and an appended clip index.
     */
    void showShareLimitDialog(Uri uri, int currentClipIndex, int appendClipIndex);

    void showRecordPermissionHint();

    void showVideoSelection(Bundle args);

    void requestRender(int mode);

    int getPlaybackMode();

    View getPreviewLayout();

    /**
     * Both getViewResources and getResources are declared, alongside getActivityResources above.
     */
    Resources getViewResources();

    Resources getResources();

    int getVisibleHeight();
}
