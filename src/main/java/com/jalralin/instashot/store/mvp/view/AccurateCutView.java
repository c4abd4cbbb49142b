package com.jalralin.instashot.store.mvp.view;

import com.jalralin.instashot.store.mvp.presenter.AccurateCutPresenter;
import com.jalralin.mvp.contract2.MvpView;

/**
 * The dialog that enters an exact cut time.
 */
public interface AccurateCutView extends MvpView<AccurateCutPresenter> {
}
