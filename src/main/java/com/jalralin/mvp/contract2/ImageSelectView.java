package com.jalralin.mvp.contract2;

import com.jalralin.mvp.presenterimpl.MaterialShowPresenter;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

/**
 * View contract for picking images; canAddMore lets the view limit further additions.
 */
public interface ImageSelectView extends MvpView<MaterialShowPresenter> {

    void showEmptyView();

    void showDuration(long durationUs);

    void showImages(List<ImageFile> imageList);

    void setLoading(boolean loading);

    boolean canAddMore();

    void onImageAdded();
}
