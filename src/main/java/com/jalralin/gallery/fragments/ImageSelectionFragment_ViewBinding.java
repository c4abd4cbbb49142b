/*
 * Copies the eight views that an ImageSelectionFragment needs out of its inflated layout into that
 * fragment's fields, then nulls them again on unbind. The constructor does all the lookups at
 * once, and unbind undoes them, so the pair must be called in that order and only once each.
 */
package com.jalralin.gallery.fragments;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.instashot.R;

public class ImageSelectionFragment_ViewBinding implements Unbinder {
    private ImageSelectionFragment target;

    /**
     * Each lookup is a required one, so a layout without one of these ids, or with a view of the
     * wrong class, fails here instead of leaving a null field. The quoted text names the field in
     * that failure message.
     */
    public ImageSelectionFragment_ViewBinding(ImageSelectionFragment target, View source) {
        this.target = target;

        target.mWallBackImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.wallBackImageView, "field 'mWallBackImageView'", AppCompatImageView.class);
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mSelectedFolderTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selectedFolderTextView, "field 'mSelectedFolderTextView'", AppCompatTextView.class);
        target.mToolbarLayout = butterknife.internal.Utils.findRequiredView(source, R.id.video_gallery_toolbar_layout, "field 'mToolbarLayout'");
        target.mMoreWallImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.moreWallImageView, "field 'mMoreWallImageView'", AppCompatImageView.class);
        target.mCameraImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cameraImageView, "field 'mCameraImageView'", AppCompatImageView.class);
        target.mDirectoryListLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.directory_list, "field 'mDirectoryListLayout'", DirectoryListLayout.class);
        target.mGalleryLongPressHint = butterknife.internal.Utils.findRequiredView(source, R.id.gallery_long_press_hint, "field 'mGalleryLongPressHint'");
    }

    @Override
    public void unbind() {
        ImageSelectionFragment target = this.target;
        // Nulling the stored target before clearing fields makes a second unbind call throw at
        // this check rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWallBackImageView = null;
        target.mRecyclerView = null;
        target.mSelectedFolderTextView = null;
        target.mToolbarLayout = null;
        target.mMoreWallImageView = null;
        target.mCameraImageView = null;
        target.mDirectoryListLayout = null;
        target.mGalleryLongPressHint = null;
    }
}
