/*
 * Presenter for a video-only gallery wall. loadVideos starts a video loader with this presenter as
 * its callback. The first onDirectoriesLoaded stores the directories in the shared directory
 * manager, shows them, destroys the loader and sets mLoaded. getDirectories reads them back from
 * that manager.
 */
package com.jalralin.gallery.presenter;

import com.jalralin.gallery.mvp.view.VideoWallView;
import com.zenvafen.filepicker.util.MediaLoaderHelper;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.VideoFile;

import java.util.List;

public class VideoWallPresenter extends BaseGalleryPresenter<VideoWallView, VideoFile> {

    public VideoWallPresenter(VideoWallView videoWallView) {
        super(videoWallView);
    }

    @Override
    public String getName() {
        return "VideoWallPresenter";
    }

    @Override
    public boolean onDirectoriesLoaded(List<Directory<VideoFile>> result, int loaderId) {
        // Later deliveries return true without touching the view, because mLoaded stays set.
        if (mLoaded) {
            return true;
        }
        mView.setLoading(false);
        mDirectoryManager.setDirectories(result);
        mView.showDirectories(result);
        stopLoading();
        mLoaded = true;
        return true;
    }

    @Override
    public List<Directory<VideoFile>> getDirectories() {
        return mDirectoryManager.getDirectories();
    }

    @Override
    public void loadVideos() {
        MediaLoaderHelper.initVideoLoader(mContext, mView.getLoaderManager(), this);
    }

    @Override
    public void stopLoading() {
        MediaLoaderHelper.destroyVideoLoader(mView.getLoaderManager());
    }
}
