/*
 * Base video view for VideoRotatePresenter that adds only seeking to a clip index and time.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoRotatePresenter;

public interface SimpleMvpView extends BaseMvpView<VideoRotatePresenter> {

    void scrollToClip(int clipIndex, long timeUs);
}
