/*
 * Binds the shared media wall to videos and acts as the VideoWallView its presenter drives. The
 * wall's gestures are routed to VideoSelectListener: the edit mark goes to onSelected with the
 * file alone, a check or uncheck to onSelected with the new flag, a long press to onDeselected,
 * and the finger lifting to clearSelection. isValidFileList accepts a list only when it is
 * non-empty and every element is a VideoFile, logging and reporting the first one that is not.
 */
package com.jalralin.gallery.fragments;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.exception.WallItemCastException;
import com.jalralin.gallery.mvp.view.VideoWallView;
import com.jalralin.gallery.presenter.VideoWallPresenter;
import com.crashlytics.android.Crashlytics;
import com.zenvafen.filepicker.callback.VideoSelectListener;
import com.zenvafen.filepicker.entity.VideoFile;

import java.util.List;

/**
 * Gallery wall of the videos (wall type 0). A tap on a thumbnail checks or unchecks the video, the
 * edit mark opens it for import, a long press previews it until the finger lifts.
 */
public class VideoWallFragment extends MediaWallFragment<VideoFile, VideoWallView, VideoWallPresenter> implements VideoWallView {
    private final String tag = "VideoWallFragment";

    /**
     * The presenter is given this fragment's view, which is why the class implements
     * VideoWallView.
     */
    @Override
    protected VideoWallPresenter onCreatePresenter(VideoWallView view) {
        return new VideoWallPresenter(view);
    }

    @Override
    protected Class getFilePickerClass() {
        return VideoSelectListener.class;
    }

    /**
     * Overrides the empty default, so on this wall the edit mark calls the listener.
     */
    @Override
    protected void onEditClicked(VideoFile file) {
        ((VideoSelectListener) callback).onSelected(file);
    }

    @Override
    protected void onFileChecked(VideoFile file, boolean selected) {
        ((VideoSelectListener) callback).onSelected(file, selected);
    }

    @Override
    protected void onFileLongPressed(VideoFile file) {
        ((VideoSelectListener) callback).onDeselected(file);
    }

    @Override
    protected void onFileReleased() {
        ((VideoSelectListener) callback).clearSelection();
    }

    @Override
    protected boolean isValidFileList(List<VideoFile> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        // Each element is tested at run time because generic erasure lets a list of another file
        // type reach this method.
        for (Object object : list) {
            if (!(object instanceof VideoFile)) {
                AppLog.logError(tag, "checkFileType: not a VideoFile " + object);
                Crashlytics.logException(new WallItemCastException());
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getWallType() {
        // Matches page 0 of GalleryPagerAdapter.
        return 0;
    }

    @Override
    protected String getTAG() {
        return tag;
    }
}
