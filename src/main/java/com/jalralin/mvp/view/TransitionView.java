/*
 * Declares a view bound to VideoCropPresenter: a crop rectangle with its ratio and size, the
 * selected ratio index, look-ups of a CropItem by index and of the current CropInfo, and the
 * position of a clip.
 */
package com.jalralin.mvp.view;

import android.graphics.RectF;

import com.jalralin.instashot.adapter.entity.CropItem;
import com.jalralin.instashot.data.CropInfo;
import com.jalralin.mvp.presenter.VideoCropPresenter;

/**
 * The crop panel.
 */
public interface TransitionView extends BaseMvpView<VideoCropPresenter> {
    void setTransitionType(int type);

    void updateEditMode(int mode);

    void setCropParams(RectF cropRect, int ratio, int width, int height);

    void setSelectedRatio(int index);

    CropItem getCropItem(int index);

    CropInfo getCropInfo();

    void showClipTrack(int clipIndex, long timeUs);
}
