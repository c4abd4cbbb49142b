/*
 * Methods a presenter calls on the single-image picker: it passes the loaded folders, typed to
 * ImageFile and unlike the raw video picker, and asks for a one-file preview.
 */
package com.jalralin.gallery.mvp.view;

import com.jalralin.gallery.presenter.ImageSelectionPresenter;
import com.jalralin.mvp.contract2.MvpView;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

/**
 * The screen that picks one image.
 */
public interface ImageSelectionView extends MvpView<ImageSelectionPresenter> {
    void onDirectoriesLoaded(List<Directory<ImageFile>> directories);

    void onImagePreview(MediaFile file);
}
