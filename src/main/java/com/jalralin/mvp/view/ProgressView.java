/*
 * Marker contract binding VideoResultPresenter to the MvpView from the mvp.contract package; it
 * adds no methods.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract.MvpView;
import com.jalralin.mvp.presenterimpl.VideoResultPresenter;

public interface ProgressView extends MvpView<VideoResultPresenter> {
}
