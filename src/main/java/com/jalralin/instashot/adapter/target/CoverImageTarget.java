package com.jalralin.instashot.adapter.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * Puts a loaded cover into its ImageView. While loading, and when the load fails, the view keeps
 * the cover it shows unless the request names a placeholder or error image.
 */
public class CoverImageTarget extends GlideDrawableImageViewTarget {

    public CoverImageTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        if (placeholder != null) {
            super.onLoadStarted(placeholder);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (errorDrawable != null) {
            super.onLoadFailed(e, errorDrawable);
        }
    }
}
