/*
 * Declares a view bound to ImageTextOpacityPresenter through MvpView: text size, letter spacing
 * and opacity progress, and an alignment given as an android.text.Layout.Alignment with its label
 * text.
 */
package com.jalralin.mvp.view;

import android.text.Layout;

import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.ImageTextOpacityPresenter;

import java.beans.PropertyChangeEvent;

/**
 * The opacity and spacing tab of the text style panel.
 */
public interface TextEditView2 extends MvpView<ImageTextOpacityPresenter> {
    void setTextSize(int size);

    void setLetterSpacingProgress(int progress);

    void setTextOpacity(int progress);

    void setTextAlignment(String text, Layout.Alignment alignment);

    /**
     * Receives a java.beans PropertyChangeEvent, which carries the property's name with its old
     * and new values.
     */
    void onTextChanged(PropertyChangeEvent event);

    void resetText();
}
