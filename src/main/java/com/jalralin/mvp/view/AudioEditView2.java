/*
 * Declares a view bound to ImageTextBorderPresenter through MvpView: setters for a progress, an
 * enabled flag, a colour pair, a float volume and a list of ShapeElement items, plus a reset.
 */
package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.ShapeElement;
import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.ImageTextBorderPresenter;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * The border tab of the text style panel.
 */
public interface AudioEditView2 extends MvpView<ImageTextBorderPresenter> {
    void setAudioProgress(int progress);

    void setAudioEnabled(boolean enabled);

    void refreshAudioTabs(int color, int selectedColor);

    void setAudioVolume(float value);

    void resetEditor();

    void showAudioEffects(List<ShapeElement> elements);

    /**
     * Receives a java.beans PropertyChangeEvent, which carries the changed property's name with
     * its old and new values.
     */
    void onPropertyChanged(PropertyChangeEvent event);
}
