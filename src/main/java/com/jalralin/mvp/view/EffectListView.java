/*
 * Declares a view bound to EffectDetailsPresenter through IntValueView: it shows a list of
 * EffectElement, keeps a selected position that can be read and set, and hands out its argument
 * Bundle.
 */
package com.jalralin.mvp.view;

import android.os.Bundle;

import com.jalralin.instashot.store.element.EffectElement;
import com.jalralin.mvp.contract2.IntValueView;
import com.jalralin.mvp.presenter.EffectDetailsPresenter;

import java.util.List;

/**
 * The sound effect list of one effect pack.
 */
public interface EffectListView extends IntValueView<EffectDetailsPresenter> {
    void showEffectList(List<EffectElement> effects);

    int getSelectedPosition();

    void setSelectedPosition(int position);

    Bundle getArguments();
}
