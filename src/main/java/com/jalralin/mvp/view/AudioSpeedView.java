/*
 * Declares a view bound to ImageTextColorPresenter through MvpView: a progress, an array of
 * colours for the tabs, a list of ShapeElement options and a reset.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.ImageTextColorPresenter;

import java.util.List;

/**
 * The colour tab of the text style panel.
 */
public interface AudioSpeedView extends MvpView<ImageTextColorPresenter> {
    void setSpeedProgress(int progress);

    void refreshSpeedTabs(int[] colors);

    void resetSpeed();

    void showSpeedOptions(List<ShapeElement> elements);
}
