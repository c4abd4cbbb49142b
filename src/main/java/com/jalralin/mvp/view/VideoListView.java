/*
 * View contract for VideoSortPresenter that shows VideoClip items, selects, scrolls to and locks
 * the list, and shows position text and per-clip offsets.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.VideoSortPresenter;

import java.util.List;

public interface VideoListView extends BaseMvpView<VideoSortPresenter> {
    /**
     * The wildcard list type accepts a list of any VideoClip subtype.
     */
    void showVideos(List<? extends VideoClip> videoItems, int changeIndex);

    void selectVideo(int position);

    int getSelectedIndex();

    void scrollToVideo(int playingItem);

    void lockList();

    void notifyChanged();

    void setPositionText(String text);

    void setVideoOffset(int clipIndex, long timeUs);
}
