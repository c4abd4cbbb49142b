/*
 * Presenter of the picture wall. loadVideos starts the MediaStore image loader with this presenter
 * as callback. The first directory list is stored in the directory manager, shown, and the loader
 * is then destroyed.
 */
package com.jalralin.gallery.presenter;

import com.jalralin.gallery.mvp.view.WallView;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.util.MediaLoaderHelper;

import java.util.List;

/**
 * Presenter of the picture wall: the pictures of MediaStore, by folder.
 */
public class ImageWallPresenter extends BaseGalleryPresenter<WallView, ImageFile> {

    public ImageWallPresenter(WallView view) {
        super(view);
    }

    @Override
    public String getName() {
        return "ImageWallPresenter";
    }

    @Override
    public boolean onDirectoriesLoaded(List<Directory<ImageFile>> result, int loaderId) {
        // Only the first result counts; the loader is gone after it.
        if (mLoaded) {
            return true;
        }
        mView.setLoading(false);
        // The list is stored before it is shown, so getDirectories returns the same list the view
        // displays.
        mDirectoryManager.setImageDirectories(result);
        mView.showDirectories(result);
        // mLoaded is set only after the loader is destroyed.
        stopLoading();
        mLoaded = true;
        return true;
    }

    @Override
    public List<Directory<ImageFile>> getDirectories() {
        return mDirectoryManager.getImageDirectories();
    }

    @Override
    public void loadVideos() {
        MediaLoaderHelper.initImageLoader(mContext, mView.getLoaderManager(), this);
    }

    @Override
    public void stopLoading() {
        MediaLoaderHelper.destroyImageLoader(mView.getLoaderManager());
    }
}
