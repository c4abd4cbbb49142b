package com.jalralin.gallery.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.gallery.mvp.view.WallView;
import com.jalralin.instashot.R;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.mvp.base.BasePresenter;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.callback.DirectoryFilter;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of a gallery wall: it starts the wall's MediaStore loaders when created, takes the
 * folders they deliver (onDirectoriesLoaded) and tells the wall which folder to show: the one
 * picked in the folder list, else the one picked last time, else the first ("Recent", every file).
 */
public abstract class BaseGalleryPresenter<V extends WallView, M extends MediaFile> extends BasePresenter<V> implements DirectoryFilter<M> {
    protected DirectoryManager mDirectoryManager;
    protected boolean mLoaded;
    private String selectedPath;

    public BaseGalleryPresenter(V view) {
        super(view);
        mDirectoryManager = DirectoryManager.getInstance(mContext);
        selectedPath = AppPreferences.getLastPickerVideoDirectoryPath(mContext);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        mView.setLoading(true);
        loadVideos();
    }

    /**
     * Takes the folders of a loader (loaderId 0 pictures, 1 videos).
     */
    public abstract boolean onDirectoriesLoaded(List<Directory<M>> result, int loaderId);

    public abstract List<Directory<M>> getDirectories();

    /**
     * Starts the wall's loaders.
     */
    public abstract void loadVideos();

    public abstract void stopLoading();

    @Override
    public boolean acceptDirectory(List<Directory<M>> directories, int loaderId) {
        return onDirectoriesLoaded(directories, loaderId);
    }

    /**
     * Name and path of the folder holding every file.
     */
    @Override
    public String getTitle() {
        return mView.getLocalizedResources().getString(R.string.recent);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * The folder the wall shows, or null before anything was loaded.
     */
    public Directory<M> getDirectory(int wallType) {
        List<Directory<M>> directories = getDirectories();
        if (directories == null || directories.isEmpty()) {
            return null;
        }
        for (Directory<M> directory : directories) {
            if (directory.getPath() != null && directory.getPath().equals(selectedPath)) {
                return directory;
            }
        }
        return directories.get(0);
    }

    /**
     * The wall shows this wall's folder at the path picked in the folder list (none when it has no
     * such folder).
     */
    public void selectDirectory(Directory directory) {
        if (directory == null) {
            return;
        }
        selectedPath = directory.getPath();
        List<Directory<M>> directories = getDirectories();
        if (directories == null) {
            return;
        }
        for (Directory<M> own : directories) {
            if (own.getPath() != null && own.getPath().equals(selectedPath)) {
                mView.showFiles(own.getFiles());
                return;
            }
        }
        mView.showFiles(new ArrayList<M>());
    }

    /**
     * A file was added to MediaStore: the folders are loaded again.
     */
    public void onNewFileAdded() {
        mLoaded = false;
        loadVideos();
    }

    @Override
    public void onDestroy() {
        stopLoading();
        super.onDestroy();
    }
}
