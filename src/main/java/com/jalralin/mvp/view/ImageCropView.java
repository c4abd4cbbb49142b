/*
 * View contract for VideoPreviewPresenter covering crop geometry: size, rotation, source path,
 * crop rectangle, ratio and flip state. It also declares title, lock, border, enabled, visibility
 * and alpha controls directly on top of the contract2 MvpView.
 */
package com.jalralin.mvp.view;

import android.graphics.Rect;

import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.VideoPreviewPresenter;

public interface ImageCropView extends MvpView<VideoPreviewPresenter> {
    void setSize(int width, int height);

    void setRotation(int rotateAngle);

    void setPath(String path);

    boolean isCropping();

    Rect getCropRect();

    void resetCrop();

    void setRatio(int ratio);

    boolean isFlipped();

    void setTitle(String title);

    void setLocked(boolean visible);

    void setBorderVisible(boolean visible);

    void setEnabledState(boolean enabled);

    void setVisibleState(boolean visible);

    void setAlpha(int alpha);
}
