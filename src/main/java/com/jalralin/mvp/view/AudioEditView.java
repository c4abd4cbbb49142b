/*
 * Declares the calls VideoTransitionPresenter makes on its screen. They cover store element
 * listing, selection and scrolling, enabled and panel state, progress and playback controls,
 * seeking by clip and time, and reading the selected MediaMetadata.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.instashot.videoengine.MediaMetadata;
import com.jalralin.mvp.presenter.VideoTransitionPresenter;

import java.util.List;

public interface AudioEditView extends BaseMvpView<VideoTransitionPresenter> {
    MediaMetadata getSelectedMetadata();

    void showMessage(boolean alert, String message, int duration);

    void showElements(List<StoreElement> elements);

    void refreshList();

    void selectItem(int position);

    int getCurrentPosition();

    void setStartPosition(int position);

    void setEnabledState(boolean enabled);

    void setDurationControlsEnabled(boolean visible);

    void scrollToItem(int position);

    void setProgress(int progress);

    /**
     * The transition screen's name for getSelectedMetadata.
     */
    default MediaMetadata getSelectedItem() {
        return getSelectedMetadata();
    }

    void setPanelMode(int mode);

    void refreshPanel();

    void closePanel();

    void refreshTrack();

    void seekToClip(int clipIndex, long timeUs);

    void setPlayButtonIcon(int drawableRes);

    void setTotalDuration(String duration);
}
