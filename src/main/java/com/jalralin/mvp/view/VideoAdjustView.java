/*
 * Declares a view bound to VideoEditPreviewPresenter: a reset, two int values (durationMs,
 * positionMs) and an icon given as a drawable resource id.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.VideoEditPreviewPresenter;

/**
 * The full-screen preview inside the editor.
 */
public interface VideoAdjustView extends BaseMvpView<VideoEditPreviewPresenter> {
    void resetAdjust();

    void setAdjustValue(int durationMs);

    void setAdjustIndex(int positionMs);

    void setIconResource(int drawableRes);
}
