package com.jalralin.mvp.view;

import com.jalralin.mvp.contract2.MvpView;
import com.jalralin.mvp.presenter.MyAudioPresenter;

/**
 * The page of the user's own audio.
 */
public interface TrackView extends MvpView<MyAudioPresenter> {
}
