/*
 * Shared base for precut presenters. It passes the context, view and data to BasePresenter2, then
 * stores the objects returned by VideoPlayerPresenter.getInstance and
 * MediaClipManager.getInstance(context) in package-visible fields for subclasses.
 */
package com.jalralin.mvp.precut;

import android.content.Context;

import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.mvp.base.BasePresenter2;
import com.jalralin.mvp.presenter.VideoPlayerPresenter;
import com.jalralin.mvp.view.EditorView;

class BasePrecutPresenter<V extends EditorView, D extends PrecutContract> extends BasePresenter2<V, D> {
    VideoPlayerPresenter editorManager;
    MediaClipManager appConfig;

    BasePrecutPresenter(Context context, V baseView, D data) {
        super(context, baseView, data);

        this.editorManager = VideoPlayerPresenter.getInstance();
        this.appConfig = MediaClipManager.getInstance(context);
    }
}
