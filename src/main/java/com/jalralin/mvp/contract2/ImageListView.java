/*
 * Callbacks for a view bound to MaterialManagePresenter that lists images with an edit mode and a
 * selection. It shows the list or an empty view, a loading state and the selected count. It
 * refreshes one item by position or all of them, and reflects whether all or any items are
 * selected.
 */
package com.jalralin.mvp.contract2;

import com.jalralin.mvp.presenterimpl.MaterialManagePresenter;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

public interface ImageListView extends MvpView<MaterialManagePresenter> {

    void showEmptyView();

    void setSelectedCount(int count);

    void showImages(List<ImageFile> imageList);

    void setLoading(boolean loading);

    void setEditMode(boolean editMode);

    /**
     * The manage screen's name for showImages.
     */
    default void setImageList(List<ImageFile> imageList) {
        showImages(imageList);
    }

    void refreshItem(int position);

    void refreshAll();

    void setAllSelected(boolean allSelected);

    void setSelectionState(boolean hasSelection);
}
