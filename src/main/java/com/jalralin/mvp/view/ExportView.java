/*
 * View contract for VideoStickerEmojiStatePresenter that adds only a startExport call to MvpView.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.VideoStickerEmojiStatePresenter;

public interface ExportView extends MvpView<VideoStickerEmojiStatePresenter> {

    void startExport();
}
