package com.jalralin.gallery.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.gallery.mvp.view.ImageSelectionView;
import com.jalralin.instashot.R;
import com.jalralin.instashot.fragment.VideoPreviewFragment2;
import com.jalralin.mvp.base.BasePresenter;
import com.zenvafen.filepicker.DirectoryManager;
import com.zenvafen.filepicker.callback.DirectoryFilter;
import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.util.MediaLoaderHelper;

import java.util.List;

/**
 * Presenter of the single-picture picker: it loads the pictures of MediaStore by folder for the
 * view and opens the preview of a picture; a preview opened by a long press closes when the finger
 * lifts.
 */
public class ImageSelectionPresenter extends BasePresenter<ImageSelectionView> implements DirectoryFilter<ImageFile> {
    private boolean loaded;
    private boolean longPressPreview;

    public ImageSelectionPresenter(ImageSelectionView view) {
        super(view);
    }

    @Override
    public String getName() {
        return "ImageSelectionPresenter";
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        MediaLoaderHelper.initImageLoader(mContext, mView.getLoaderManager(), this);
    }

    @Override
    public boolean acceptDirectory(List<Directory<ImageFile>> directories, int loaderId) {
        // Only the first result counts; the loader is gone after it.
        if (loaded) {
            return true;
        }
        // Kept as the picker's cache, which the next load is given while MediaStore is unchanged.
        DirectoryManager.getInstance(mContext).setImageDirectories(directories);
        mView.onDirectoriesLoaded(directories);
        MediaLoaderHelper.destroyImageLoader(mView.getLoaderManager());
        loaded = true;
        return true;
    }

    @Override
    public String getTitle() {
        return mView.getLocalizedResources().getString(R.string.recent);
    }

    /**
     * Opens the preview of the picture (a long press, or a picture picked elsewhere).
     */
    public void selectMediaFile(MediaFile file, Uri uri, boolean isLongPress) {
        if (file == null) {
            return;
        }
        longPressPreview = isLongPress;
        mView.onImagePreview(file);
    }

    /**
     * The finger lifted: a preview opened by the long press closes.
     */
    public void endPreview() {
        if (longPressPreview && mView.isShowFragment(VideoPreviewFragment2.class)) {
            mView.removeFragment(VideoPreviewFragment2.class);
        }
        longPressPreview = false;
    }

    @Override
    public void onDestroy() {
        MediaLoaderHelper.destroyImageLoader(mView.getLoaderManager());
        super.onDestroy();
    }
}
