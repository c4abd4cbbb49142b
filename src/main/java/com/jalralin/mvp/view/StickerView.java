/*
 * View contract for VideoRatioPresenter covering ShapeElement listing and selection, lock and
 * enabled state, colours, scale, size, a vertical guide, position and background controls, and
 * seek-position updates.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.mvp.presenter.VideoRatioPresenter;

import java.util.List;

public interface StickerView extends BaseMvpView<VideoRatioPresenter> {
    void showStoreElements(List<ShapeElement> elements);

    void refreshList();

    void selectItem(int which);

    void setLocked(boolean locked);

    void setEnabledState(boolean enabled);

    /**
     * Varargs, so callers may pass any number of colour ints, including none.
     */
    void setColors(int... colors);

    void setScale(float scale);

    void hideLoading();

    void setSize(int width, int height);

    void setVerticalGuideVisible(boolean visible);

    void setPositionControlsEnabled(boolean enabled);

    void setBackgroundControlsEnabled(boolean enabled);

    void hideBackgroundPanel();

    void updateSeekPosition(int clipIndex, long timeUs);
}
