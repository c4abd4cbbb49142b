/*
 * Callbacks for a view bound to FolderSelectorPresenter. The view shows a path, a list of files, a
 * progress value, a title and item spacing, and takes the folder the user chose. The default
 * methods let callers use the folder screen's names while an implementation supplies only the base
 * ones.
 */
package com.jalralin.mvp.contract2;

import com.jalralin.mvp.presenter.FolderSelectorPresenter;

import java.io.File;
import java.util.List;

public interface FileListView extends MvpView<FolderSelectorPresenter> {

    void showPath(String path);

    void showFiles(List<File> fileList);

    void setProgress(float progress);

    void showTitle(String title);

    /**
     * The folder screen's names for showFiles and showPath.
     */
    default void showFileList(List<File> fileList) {
        showFiles(fileList);
    }

    default void setCurrentPath(String path) {
        showPath(path);
    }

    void setItemSpacing(float spacing);

    void onFolderChosen(String path);
}
