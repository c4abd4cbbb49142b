package com.jalralin.mvp.view;

import com.jalralin.mvp.presenterimpl.MainPresenter;

/**
 * The home screen.
 */
public interface ListView2 extends com.jalralin.mvp.contract.MvpView<MainPresenter> {
}
