/*
 * Methods a preview presenter calls on its full-screen view to show or hide the video texture and
 * seek animation, size the texture and report a failed open.
 */
package com.jalralin.gallery.mvp.view;

import com.jalralin.gallery.presenter.GalleryPreviewPresenter;
import com.jalralin.mvp.contract2.MvpView;

/**
 * The full-screen preview of a gallery file.
 */
public interface GalleryPreviewView extends MvpView<GalleryPreviewPresenter> {
    void setTextureVisible(boolean visible);

    void setSeekAnimVisible(boolean visible);

    void showOpenFailedView(int messageType);

    void setTextureSize(int width, int height);
}
