package com.jalralin.gallery.presenter;

import com.jalralin.gallery.mvp.view.AllWallView;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;
import com.zenvafen.filepicker.util.DirectorySorter;
import com.zenvafen.filepicker.util.MediaLoaderHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the combined wall: it loads the videos and the pictures of MediaStore and, once
 * both are in, shows them together, folder by folder.
 */
public class AllWallPresenter extends BaseGalleryPresenter<AllWallView, VideoOrImageFile> {
    private List videoDirectories;
    private List imageDirectories;
    private List<Directory<VideoOrImageFile>> directories = new ArrayList<>();

    public AllWallPresenter(AllWallView view) {
        super(view);
    }

    @Override
    public String getName() {
        return "AllWallPresenter";
    }

    /**
     * The loaders deliver VideoFile folders (loaderId 1) and ImageFile folders (0).
     */
    @Override
    public boolean onDirectoriesLoaded(List result, int loaderId) {
        if (mLoaded) {
            return true;
        }
        // The folders are kept as the picker's cache too, for the walls that load after this one.
        if (loaderId == 1) {
            videoDirectories = result;
            mDirectoryManager.setDirectories(result);
        } else {
            imageDirectories = result;
            mDirectoryManager.setImageDirectories(result);
        }
        if (videoDirectories == null || imageDirectories == null) {
            return true;
        }
        directories = merge(videoDirectories, imageDirectories);
        mView.setLoading(false);
        mView.showDirectories(directories);
        stopLoading();
        mLoaded = true;
        return true;
    }

    @Override
    public List<Directory<VideoOrImageFile>> getDirectories() {
        return directories;
    }

    @Override
    public void loadVideos() {
        videoDirectories = null;
        imageDirectories = null;
        MediaLoaderHelper.initMediaLoader(mContext, mView.getLoaderManager(), this);
    }

    @Override
    public void stopLoading() {
        MediaLoaderHelper.destroyAllLoaders(mView.getLoaderManager());
    }

    /**
     * Loads videos and pictures again.
     */
    public void refreshAll() {
        mLoaded = false;
        loadVideos();
    }

    /**
     * One folder per path holding that path's videos and pictures, newest first; the folder of
     * every file comes first.
     */
    private List<Directory<VideoOrImageFile>> merge(List videos, List images) {
        Map<String, Directory<VideoOrImageFile>> merged = new LinkedHashMap<>();
        addAll(merged, videos);
        addAll(merged, images);
        List<Directory<VideoOrImageFile>> result = new ArrayList<>(merged.values());
        for (Directory<VideoOrImageFile> directory : result) {
            directory.sortList();
        }
        DirectorySorter.sortVideoDirectories((List) result, getTitle());
        return result;
    }

    private static void addAll(Map<String, Directory<VideoOrImageFile>> merged, List sources) {
        for (Object item : sources) {
            Directory<?> source = (Directory<?>) item;
            Directory<VideoOrImageFile> directory = merged.get(source.getPath());
            if (directory == null) {
                directory = new Directory<>();
                directory.setId(source.getId());
                directory.setName(source.getName());
                directory.setPath(source.getPath());
                merged.put(source.getPath(), directory);
            }
            for (Object file : source.getFiles()) {
                directory.addFile(new VideoOrImageFile((MediaFile) file));
            }
        }
    }
}
