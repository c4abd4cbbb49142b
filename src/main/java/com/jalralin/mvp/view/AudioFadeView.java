/*
 * Declares a view bound to ImageTextLabelPresenter through MvpView: a progress and an int type, an
 * array of colours for the tabs, a reset, a list of ShapeElement options, and java.beans change
 * events.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.ImageTextLabelPresenter;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * The label (background) tab of the text style panel.
 */
public interface AudioFadeView extends MvpView<ImageTextLabelPresenter> {
    void setFadeProgress(int progress);

    void setFadeType(int type);

    void refreshFadeTabs(int[] colors);

    void resetFade();

    void showFadeOptions(List<ShapeElement> elements);

    void onFadeChanged(PropertyChangeEvent event);
}
