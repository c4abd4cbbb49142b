/*
 * Opens the saved video draft and shows its preview image. The constructor creates a
 * VideoWorkspace and an image fetcher. onCreate loads a 36 dp square image from the path the
 * workspace returns, and the pause, resume and destroy callbacks stop, restart and release the
 * fetcher. openSelectedDraft opens the workspace. It then either tells the view the draft is open,
 * or resets the workspace and shows the error for the returned code.
 */
package com.jalralin.mvp.presenterimpl;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.jalralin.baseutils.cache.ImageCache;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.gallery.provider.FetcherWrapper;
import com.jalralin.instashot.data.AppPreferences;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract2.VideoDraftView;
import com.jalralin.utils.AnalyticsLogger;
import com.jalralin.workspace.ProfileUtils;
import com.jalralin.workspace.VideoWorkspace;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.NormalFile;
import com.zenvafen.filepicker.util.MediaUtils;

public class VideoDraftPresenter extends BasePresenter<VideoDraftView> {
    private FetcherWrapper fetcher;
    private VideoWorkspace workspace;

    public VideoDraftPresenter(VideoDraftView view) {
        super(view);

        workspace = new VideoWorkspace(mContext);

        ImageCache.CacheParams imageLoader = new ImageCache.CacheParams(mContext, "diskCache");
        imageLoader.diskCacheEnabled = true;
        imageLoader.setMemCacheSizePercent(0.25f);

        fetcher = new FetcherWrapper(mContext);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);

        // The getProfileJson value is used as the image path; when it is null, no image is loaded.
        String thumbnail = workspace.getProfileJson();
        if (thumbnail != null) {
            loadThumbnail(buildNormalFile(thumbnail), mView.getThumbnailView(),
                    DimensionUtils.dpToPx(mContext, 36.0F), DimensionUtils.dpToPx(mContext, 36.0F));
        }
    }

    /**
     * Wraps a path in a NormalFile for the fetcher, with MIME type "video/" when MediaUtils sees a
     * video file and "image/" otherwise; a null path gives null.
     */
    private NormalFile buildNormalFile(String thumbnail) {
        if (thumbnail != null) {
            NormalFile normalFile = new NormalFile();
            normalFile.setPath(thumbnail);
            normalFile.setMimeType(MediaUtils.isVideoFile(normalFile.getPath()) ? "video/" : "image/");
            return normalFile;
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loading stays off while paused; onResume turns it back on.
        fetcher.setLoadingEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fetcher is unpaused and re-enabled before refresh, so the refresh runs with loading
        // allowed.
        fetcher.setPaused(false);
        fetcher.setLoadingEnabled(true);
        fetcher.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the fetcher created in the constructor.
        fetcher.release();
    }

    /**
     * Passes the file, target view and pixel size straight to the fetcher.
     */
    public void loadThumbnail(MediaFile file, ImageView imageView,
                              int width, int height) {
        fetcher.loadImage(file, imageView, width, height);
    }

    /**
     * Returns true only when openWorkspace returns 1; the SelectDraft event is logged in both
     * cases.
     */
    public boolean openSelectedDraft() {
        AppPreferences.setItemCountForVideoGc(mContext, -1);

        boolean success = false;
        int retCode = workspace.openWorkspace();
        // 1 means the workspace was opened successfully
        if (retCode == 1) {
            AnalyticsLogger.logTaggedEvent(mContext, "VideoDraftPresenter", "VideoDraft", "OpenVideoWSSuccess");
            mView.onDraftOpened();
            success = true;
        } else {
            // On failure the workspace is reset, loading stops and the view is disabled before the
            // error text and raw code are shown.
            workspace.resetWorkspace();

            mView.setLoading(false);
            mView.setEnabled(false);
            mView.showError(true, ProfileUtils.getErrorMessage(mContext, retCode), retCode);
        }

        AnalyticsLogger.logEvent(mContext, "VideoDraft", "SelectDraft", "");
        return success;
    }

    @Override
    public String getPresenterName() {
        return "VideoDraftPresenter";
    }
}
