/*
 * Callbacks for a view bound to MaterialShowPresenter that shows images or an empty view, a
 * duration, and a loading state. It also answers whether more images can be added and whether a
 * time range must be set, and it can seek and close itself. The default methods map the sticker
 * screen's names onto these calls.
 */
package com.jalralin.mvp.contract2;

import com.jalralin.mvp.presenterimpl.MaterialShowPresenter;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

public interface ImageSelectView extends MvpView<MaterialShowPresenter> {

    void showEmptyView();

    void showDuration(long durationUs);

    void showImages(List<ImageFile> imageList);

    void setLoading(boolean loading);

    boolean canAddMore();

    void onImageAdded();

    /**
     * The sticker screen's names for showImages, showEmptyView and setLoading.
     */
    default void setImageList(List<ImageFile> imageList) {
        showImages(imageList);
    }

    default void showEmptyHint() {
        showEmptyView();
    }

    default void showProgress(boolean show) {
        setLoading(show);
    }

    boolean needSetTimeRange();

    void seekTo(long timeUs);

    void closeFragment();
}
