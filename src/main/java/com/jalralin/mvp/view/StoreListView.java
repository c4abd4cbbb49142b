package com.jalralin.mvp.view;

import com.jalralin.instashot.store.element.StoreElement;
import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.EffectWallPresenter;

import java.util.List;

/**
 * The list of effect packs in the store.
 */
public interface StoreListView extends MvpView<EffectWallPresenter> {
    void showStoreList(List<StoreElement> elements);
}
