package com.jalralin.instashot.store.mvp.presenter;

import com.jalralin.instashot.store.mvp.view.AccurateCutView;
import com.jalralin.mvp.base.BasePresenter;

/**
 * Presenter of the exact cut time dialog: the dialog keeps the times itself and reports the
 * choice to its listener, so nothing is loaded here.
 */
public class AccurateCutPresenter extends BasePresenter<AccurateCutView> {

    public AccurateCutPresenter(AccurateCutView view) {
        super(view);
    }

    @Override
    public String getPresenterName() {
        return "AccurateCutPresenter";
    }
}
