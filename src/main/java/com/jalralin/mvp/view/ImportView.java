/*
 * View contract for VideoStickerAdjustPresenter with an int progress setter, a startImport trigger
 * and a visibility setter.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.VideoStickerAdjustPresenter;

public interface ImportView extends MvpView<VideoStickerAdjustPresenter> {
    void setProgress(int progress);

    void startImport();

    void setVisibleState(boolean visible);
}
