/*
 * View contract for GalleryPresenter that can refresh its list and select an item by index.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.GalleryPresenter;

public interface GalleryView extends BaseMvpView<GalleryPresenter> {
    void refreshList();

    void selectItem(int index);
}
