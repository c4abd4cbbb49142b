/*
 * Presenter tied to a TrackView that adds nothing to BasePresenter beyond returning its own name
 * from getPresenterName.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view.TrackView;

public class MyAudioPresenter extends BasePresenter<TrackView> {

    public MyAudioPresenter(TrackView trackView) {
        super(trackView);
    }

    @Override
    public String getPresenterName() {
        return "MyAudioPresenter";
    }

}
