/*
 * Connects VideoSelectionFragment's view fields to the views of its layout and later clears them
 * again. The constructor looks up each view by id under source and stores it in the matching field
 * of target, with a type check where a class is given. The Butterknife Utils helpers fail when a
 * required view is absent, and they use the field description in the message. unbind nulls target
 * and every field it set, so the fragment must not touch those views afterwards, and a second
 * unbind throws.
 */
package com.jalralin.gallery.fragments;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalralin.gallery.ui.DirectoryListLayout;
import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.CustomTabLayout;
import com.jalralin.instashot.widget.NoScrollViewPager;

public class VideoSelectionFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; it is null once unbind has run, which is how a repeated unbind is
     * detected.
     */
    private VideoSelectionFragment target;

    /**
     * source must contain all seventeen ids; every lookup is required, so one missing id ends the
     * binding with an exception before the later fields are set.
     */
    public VideoSelectionFragment_ViewBinding(VideoSelectionFragment target, View source) {
        this.target = target;
        target.mWallTabLayout = Utils.findRequiredViewAsType(source, R.id.wallTabLayout, "field 'mWallTabLayout'", CustomTabLayout.class);
        target.mWallViewPager = Utils.findRequiredViewAsType(source, R.id.wallViewPager, "field 'mWallViewPager'", NoScrollViewPager.class);
        target.mWallBackImageView = Utils.findRequiredViewAsType(source, R.id.wallBackImageView, "field 'mWallBackImageView'", AppCompatImageView.class);
        target.mSelectedFolderTextView = Utils.findRequiredViewAsType(source, R.id.selectedFolderTextView, "field 'mSelectedFolderTextView'", AppCompatTextView.class);
        // The toolbar, cart tool bar, long-press hint, cart confirm and pro-hint views are bound
        // as plain View, without a type check.
        target.mToolbarLayout = Utils.findRequiredView(source, R.id.video_gallery_toolbar_layout, "field 'mToolbarLayout'");
        target.mMoreWallImageView = Utils.findRequiredViewAsType(source, R.id.moreWallImageView, "field 'mMoreWallImageView'", AppCompatImageView.class);
        target.mCameraImageView = Utils.findRequiredViewAsType(source, R.id.cameraImageView, "field 'mCameraImageView'", AppCompatImageView.class);
        target.mDirectoryListLayout = Utils.findRequiredViewAsType(source, R.id.directory_list, "field 'mDirectoryListLayout'", DirectoryListLayout.class);
        target.mGalleryDeleteAll = Utils.findRequiredViewAsType(source, R.id.gallery_delete_all, "field 'mGalleryDeleteAll'", ImageView.class);
        target.mGalleryCartText = Utils.findRequiredViewAsType(source, R.id.gallery_cart_text, "field 'mGalleryCartText'", TextView.class);
        target.mGalleryCartRv = Utils.findRequiredViewAsType(source, R.id.gallery_cart_rv, "field 'mGalleryCartRv'", RecyclerView.class);
        target.mGalleryCartToolBar = Utils.findRequiredView(source, R.id.gallery_cart_tool_bar, "field 'mGalleryCartToolBar'");
        target.mGalleryLongPressHint = Utils.findRequiredView(source, R.id.gallery_long_press_hint, "field 'mGalleryLongPressHint'");
        target.mGalleryCartConfirm = Utils.findRequiredView(source, R.id.gallery_cart_confirm, "field 'mGalleryCartConfirm'");
        target.mGalleryCartSwapHint = Utils.findRequiredViewAsType(source, R.id.gallery_cart_swap_hint, "field 'mGalleryCartSwapHint'", TextView.class);
        target.mBuyProHint = Utils.findRequiredView(source, R.id.gallery_pro_hint_layout, "field 'mBuyProHint'");
        target.mBuyProText = Utils.findRequiredViewAsType(source, R.id.pro_import_text, "field 'mBuyProText'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoSelectionFragment target = this.target;
        // Throws on a second call, after the fields were already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before its fields, so the binder holds no reference to the fragment
        // afterwards.
        this.target = null;
        target.mWallTabLayout = null;
        target.mWallViewPager = null;
        target.mWallBackImageView = null;
        target.mSelectedFolderTextView = null;
        target.mToolbarLayout = null;
        target.mMoreWallImageView = null;
        target.mCameraImageView = null;
        target.mDirectoryListLayout = null;
        target.mGalleryDeleteAll = null;
        target.mGalleryCartText = null;
        target.mGalleryCartRv = null;
        target.mGalleryCartToolBar = null;
        target.mGalleryLongPressHint = null;
        target.mGalleryCartConfirm = null;
        target.mGalleryCartSwapHint = null;
        target.mBuyProHint = null;
        target.mBuyProText = null;
    }
}
