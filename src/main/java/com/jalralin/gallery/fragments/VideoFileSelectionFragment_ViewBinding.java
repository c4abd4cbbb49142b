/*
 * Fills the nine view fields of a VideoFileSelectionFragment from its inflated layout, then clears
 * them again on unbind. This covers the eight views it shares with the image screen plus the
 * extract-audio text view. The constructor and unbind must each be called once, in that order,
 * because unbind relies on the stored target.
 */
package com.jalralin.gallery.fragments;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.instashot.R;

public class VideoFileSelectionFragment_ViewBinding implements Unbinder {
    private VideoFileSelectionFragment target;

    /**
     * Every lookup is required, so a missing id or a view of the wrong class fails here with the
     * quoted field name, before onViewCreated can use these fields. The extract-audio view is
     * fetched as a TextView, so the layout must provide one under that id.
     */
    public VideoFileSelectionFragment_ViewBinding(VideoFileSelectionFragment target, View source) {
        this.target = target;

        target.mWallBackImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.wallBackImageView, "field 'mWallBackImageView'", AppCompatImageView.class);
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mSelectedFolderTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selectedFolderTextView, "field 'mSelectedFolderTextView'", AppCompatTextView.class);
        target.mToolbarLayout = butterknife.internal.Utils.findRequiredView(source, R.id.video_gallery_toolbar_layout, "field 'mToolbarLayout'");
        target.mMoreWallImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.moreWallImageView, "field 'mMoreWallImageView'", AppCompatImageView.class);
        target.mCameraImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cameraImageView, "field 'mCameraImageView'", AppCompatImageView.class);
        target.mDirectoryListLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.directory_list, "field 'mDirectoryListLayout'", DirectoryListLayout.class);
        target.mGalleryLongPressHint = butterknife.internal.Utils.findRequiredView(source, R.id.gallery_long_press_hint, "field 'mGalleryLongPressHint'");
        target.mExtractAudio = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_extract_audio, "field 'mExtractAudio'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoFileSelectionFragment target = this.target;
        // The target is cleared first, so a repeated unbind fails at this check rather than
        // touching the fragment twice. After unbind every bound field is null, so fragment code
        // that runs later, such as onDestroy, has to check before using them.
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
        target.mExtractAudio = null;
    }
}
