/*
 * View contract for VideoStickerEmojiPresenter that can refresh its timeline and seek to a given
 * time.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.VideoStickerEmojiPresenter;

public interface TimelineView extends MvpView<VideoStickerEmojiPresenter> {

    void refreshTimeline();

    void seekToTime(long thumbnailTime);
}
