package com.jalralin.mvp.view;

import com.jalralin.mvp.presenter.SelectionPresenter;

/**
 * The list of recent audio items that can be selected.
 */
public interface ClipListView extends com.jalralin.mvp.contract.MvpView<SelectionPresenter> {
    void setClipDuration(int position);

    void setClipSelected(int count, boolean allSelected);
}
