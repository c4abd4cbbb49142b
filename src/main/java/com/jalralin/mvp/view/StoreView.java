/*
 * View contract for VideoEffectPresenter. It covers a loading indicator, StoreElement listing,
 * seeking, a preview Bitmap, redo and enabled toggles, and current and total time strings.
 */
package com.jalralin.mvp.view;

import android.graphics.Bitmap;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.presenter.VideoEffectPresenter;

import java.util.List;

public interface StoreView extends BaseMvpView<VideoEffectPresenter> {
    void showLoading();

    void hideLoading();

    void showElements(List<StoreElement> elements);

    void refreshList();

    /**
     * Overrides an inherited showError declaration and keeps it abstract for implementers.
     */
    @Override
    void showError(String descId);

    void seekToTime(long timeUs);

    void setPreviewBitmap(Bitmap bitmap);

    void setRedoEnabled(boolean visible);

    void setEnabledState(boolean enabled);

    void setCurrentTime(String time);

    void setTotalTime(String time);
}
