/*
 * View contract for VideoStickerPresenter with list refresh, a progress toggle and an int state
 * passed to updateItemView.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoStickerPresenter;

public interface ShareView extends BaseMvpView<VideoStickerPresenter> {
    void refreshList();

    void showProgress(boolean visible);

    void updateItemView(int state);
}
