/*
 * Backs a screen for managing stored material images with selection. It listens to the shared
 * StorageMaterial: each load, add or removal rebuilds the ImageFile list with selection flags and
 * updates the view's selection indicator, while select and deselect callbacks redraw one row.
 * selectItems and removeImage change the selection, clearSelection deletes the selected paths, and
 * the selection is parked as JSON in preferences across recreation. FetcherWrapper loads
 * thumbnails and follows pause and resume; onDestroy clears the selection and unregisters.
 */
package com.jalralin.mvp.presenterimpl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.mvp.contract2.ImageListView;
import com.jalralin.workspace.material.MaterialListener;
import com.jalralin.workspace.material.StorageMaterial;
import com.jalralin.workspace.converter.UriTypeConverter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class MaterialManagePresenter extends com.jalralin.mvp.base.BasePresenter<ImageListView> implements MaterialListener {
    private final String presenterName;
    private FetcherWrapper fetcherWrapper;
    private StorageMaterial materialManager;
    private Gson gson;

    public MaterialManagePresenter(ImageListView view) {
        super(view);
        presenterName = "MaterialManagePresenter";
        fetcherWrapper = new FetcherWrapper(context);
        materialManager = StorageMaterial.getInstance(context);
        // Registered before onPresenterCreated calls loadItems, so the load callbacks can reach
        // this presenter; onDestroy unregisters it.
        materialManager.addListener(this);

        // The three values are the java.lang.reflect.Modifier flags FINAL, TRANSIENT and STATIC,
        // so such fields are skipped. Uri is written through UriTypeConverter. Here Gson converts
        // only the selected path list.
        gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriTypeConverter())
                .excludeFieldsWithModifiers(16, 128, 8)
                .create();
    }

    @Override
    public void onPresenterCreated(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onPresenterCreated(intent, savedInstanceState, bundle);
        materialManager.loadItems();
    }

    /**
     * Clears the flag only on selected entries and redraws only those rows; StorageMaterial's own
     * selection is cleared separately in selectItems.
     */
    private void unselectAll(List<ImageFile> list) {
        for (int i = 0; i < list.size(); i++) {
            ImageFile file = list.get(i);
            if (file.isSelected()) {
                file.setSelected(false);
                view.refreshItem(i);
            }
        }
    }

    /**
     * Sets the flag only on unselected entries and redraws only the rows that changed.
     */
    private void selectAll(List<ImageFile> list) {
        for (int i = 0; i < list.size(); i++) {
            ImageFile file = list.get(i);
            if (!file.isSelected()) {
                file.setSelected(true);
                view.refreshItem(i);
            }
        }
    }


    private List<ImageFile> toImageFiles(List<String> paths) {
        List<ImageFile> list = new ArrayList<>();
        for (String path : paths) {
            ImageFile file = new ImageFile();
            file.setPath(path);
            file.setMimeType("image/");
            // Flags come from StorageMaterial, so a rebuilt list keeps the current selection.
            file.setSelected(materialManager.isSelected(path));
            list.add(file);
        }
        return list;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.logError("MaterialManagePresenter", "onSaveInstanceState");
        try {
            // The selection goes to preferences, not to outState, and only when something is
            // selected; a serialization error is printed and skipped.
            if (materialManager.hasSelection()) {
                AppPreferences.setSelectedMaterialJson(context, gson.toJson(materialManager.getSelectedPaths(), new TypeToken<List<String>>() {
                }.getType()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.logError("MaterialManagePresenter", "onRestoreInstanceState");
        try {
            // A stored list replaces StorageMaterial's selection. The finally block clears the
            // preference even when parsing throws, so the same JSON is not applied again on a
            // later restore.
            String json = AppPreferences.getSelectedMaterialJson(context);
            if (!TextUtils.isEmpty(json)) {
                materialManager.resetSelection(gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reset the selected materials
            AppPreferences.setSelectedMaterialJson(context, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Thumbnail loading stops while paused; onResume unpauses and reactivates the fetcher,
        // then flushes it.
        fetcherWrapper.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        fetcherWrapper.setPaused(false);
        fetcherWrapper.setActive(true);
        fetcherWrapper.flush();
    }

    public void clearSelection() {
        // Deletes the selected paths from StorageMaterial rather than only unselecting them, then
        // turns off the view's select-all state.
        List<String> selectedArray = materialManager.getSelectedPaths();
        materialManager.removeItems(selectedArray);
        view.setAllSelected(false);
    }

    public void removeImage(List<ImageFile> dataList, int itemPos) {
        // Removes nothing. After a range check it passes the item's path to
        // StorageMaterial.selectItem and updates select-all from dataList.size(); e.g. with 3
        // items, itemPos 3 or -1 returns at once.
        if (itemPos > dataList.size() - 1 || itemPos < 0)
            return;
        ImageFile file = dataList.get(itemPos);
        materialManager.selectItem(dataList, file.getPath());

        view.setAllSelected(materialManager.isAllSelected(dataList.size()));
    }

    public void refreshList(List<ImageFile> dataList) {
        view.refreshAll();
    }

    public void loadThumbnail(MediaFile file, ImageView imageView, int width, int height) {
        fetcherWrapper.loadImage(file, imageView, width, height);
    }

    /**
     * Shared by the load, add and remove callbacks; rebuilds the whole list and then the selection
     * indicator.
     */
    private void updateView(List<String> paths) {
        view.setImageList(toImageFiles(paths));
        view.setSelectionState(materialManager.hasSelection());
    }

    @Override
    public void onItemsLoaded(List<String> paths) {
        updateView(paths);
    }

    @Override
    public void onItemAdded(List<String> paths, String path) {
        updateView(paths);
    }

    @Override
    public void onItemsRemoved(List<String> paths, List<String> removedPaths) {
        updateView(paths);
    }

    @Override
    public void onItemSelected(String path, int index) {
        // Only the row at the index reported by StorageMaterial is redrawn.
        view.refreshItem(index);
        view.setSelectionState(materialManager.hasSelection());
    }

    @Override
    public void onItemDeselected(String path, int index) {
        view.refreshItem(index);
        view.setSelectionState(materialManager.hasSelection());
    }

    @Override
    public void onSelectionCleared() {
        view.setSelectionState(materialManager.hasSelection());
    }

    @Override
    public void onSelectionSet() {
        view.setSelectionState(materialManager.hasSelection());
    }

    @Override
    public void onDestroy() {
        // Releases the fetcher, clears the shared selection and unregisters, so later changes no
        // longer reach this presenter.
        super.onDestroy();
        fetcherWrapper.release();
        materialManager.clearSelection();
        materialManager.removeListener(this);
    }

    @Override
    public String getPresenterName() {
        return presenterName;
    }

    public void selectItems(boolean allSelected, List<ImageFile> dataList) {
        // Row flags are updated first, then StorageMaterial: it gets the whole list to select, or
        // has its selection cleared.
        if (allSelected) {
            selectAll(dataList);
            materialManager.selectAll(dataList);
        } else {
            unselectAll(dataList);
            materialManager.clearSelection();
        }
    }
}
