package com.jalralin.gallery.mvp.view;

import com.jalralin.mvp.contract2.MvpView;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.List;

/**
 * A gallery wall page: a grid of media files of one kind with its folders.
 */
public interface WallView<M extends MediaFile, P> extends MvpView<P> {
    void showDirectories(List<Directory<M>> directories);

    void showFiles(List<M> files);

    void setPickerSelectable(boolean selectable);

    /**
     * Loading state while the folders are read; the wall pages show nothing for it.
     */
    default void setLoading(boolean loading) {
    }
}
