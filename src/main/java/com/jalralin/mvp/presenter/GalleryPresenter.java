package com.jalralin.mvp.presenter;

import com.jalralin.mvp.view.GalleryView;

/**
 * The editor-side presenter GalleryView is bound to; it adds nothing to BaseVideoPresenter.
 */
public class GalleryPresenter extends BaseVideoPresenter<GalleryView> {

    public GalleryPresenter(GalleryView view) {
        super(view);
    }
}
