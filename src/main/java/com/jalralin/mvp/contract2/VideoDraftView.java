/*
 * Callbacks that VideoDraftPresenter drives while opening a draft: loading, an error with message
 * and code, the enabled state, notice of success, and the ImageView that gets the preview image.
 */
package com.jalralin.mvp.contract2;

import android.widget.ImageView;

import com.jalralin.mvp.presenterimpl.VideoDraftPresenter;

public interface VideoDraftView extends MvpView<VideoDraftPresenter> {
    void setLoading(boolean loading);

    void showError(boolean error, String tips, int launchType);

    void onDraftOpened();

    void setEnabled(boolean enabled);

    ImageView getThumbnailView();
}
