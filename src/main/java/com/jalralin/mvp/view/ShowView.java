/*
 * Marker contract binding VideoTextStylePresenter to the contract2 MvpView, with no methods of its
 * own.
 */
package com.jalralin.mvp.view;

import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.VideoTextStylePresenter;

public interface ShowView extends MvpView<VideoTextStylePresenter> {

}
