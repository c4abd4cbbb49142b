/*
 * Binds the shared media wall to pictures: it builds the picture presenter, names
 * ImageSelectListener as the listener type it expects, and turns the wall's check, long press and
 * release gestures into calls on that listener. Before a list is shown, isValidFileList accepts it
 * only when it is non-empty and every element really is an ImageFile, logging and reporting the
 * first one that is not.
 */
package com.jalralin.gallery.fragments;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.exception.WallItemCastException;
import com.jalralin.gallery.mvp.view.WallView;
import com.jalralin.gallery.presenter.ImageWallPresenter;
import com.crashlytics.android.Crashlytics;
import com.zenvafen.filepicker.callback.ImageSelectListener;
import com.zenvafen.filepicker.entity.ImageFile;

import java.util.List;

/**
 * Gallery wall of the pictures (wall type 1). A tap on a thumbnail checks or unchecks the picture,
 * a long press previews it until the finger lifts.
 */
public class ImageWallFragment extends MediaWallFragment<ImageFile, WallView, ImageWallPresenter> {
    /**
     * Used both as the log tag and as the value of getTAG.
     */
    private final String tag = "ImageWallFragment";

    @Override
    protected ImageWallPresenter onCreatePresenter(WallView view) {
        return new ImageWallPresenter(view);
    }

    @Override
    protected Class getFilePickerClass() {
        return ImageSelectListener.class;
    }

    /**
     * The cast relies on the listener being of the type getFilePickerClass names.
     */
    @Override
    protected void onFileChecked(ImageFile file, boolean selected) {
        ((ImageSelectListener) callback).onSelected(file, selected);
    }

    @Override
    protected void onFileLongPressed(ImageFile file) {
        ((ImageSelectListener) callback).onSelected(file);
    }

    @Override
    protected void onFileReleased() {
        ((ImageSelectListener) callback).clearSelection();
    }

    @Override
    protected boolean isValidFileList(List<ImageFile> list) {
        // An empty or missing list is rejected without logging; only a stray element type is
        // reported.
        if (list == null || list.size() == 0) {
            return false;
        }
        // Each element is checked as a plain Object because the generic type is erased at run
        // time, so a list of another file type can arrive here unnoticed by the compiler.
        for (Object object : list) {
            if (!(object instanceof ImageFile)) {
                AppLog.logError(tag, "checkFileType: not an ImageFile " + object);
                Crashlytics.logException(new WallItemCastException());
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getWallType() {
        // Matches page 1 of GalleryPagerAdapter.
        return 1;
    }

    @Override
    protected String getTAG() {
        return tag;
    }
}
