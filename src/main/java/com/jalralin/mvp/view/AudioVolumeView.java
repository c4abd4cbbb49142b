/*
 * Declares a view bound to ImageTextShadowPresenter through MvpView: an int progress, two float
 * levels, a colour pair for the tabs, an enabled flag and a reset; changes arrive as java.beans
 * PropertyChangeEvent objects.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.ImageTextShadowPresenter;

import java.beans.PropertyChangeEvent;

/**
 * The shadow tab of the text style panel.
 */
public interface AudioVolumeView extends MvpView<ImageTextShadowPresenter> {
    void setVolumeProgress(int progress);

    void setVolumeLevel(float value);

    void setFadeLevel(float value);

    void refreshVolumeTabs(int color, int selectedColor);

    void setVolumeEnabled(boolean enabled);

    void resetVolume();

    void onVolumeChanged(PropertyChangeEvent event);
}
