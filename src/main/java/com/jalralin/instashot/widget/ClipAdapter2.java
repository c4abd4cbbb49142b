package com.jalralin.instashot.widget;

import android.widget.ImageView;

/**
 * The clip strip adapter under the names the second seek bar uses; a disabled strip shows its
 * tiles without thumbnails.
 */
public class ClipAdapter2 extends ClipAdapter {
    private boolean enabled = true;

    public TimestampClip getItem(int position) {
        return getItemAt(position);
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindThumbnail(TimestampClip tile, ImageView imageView) {
        if (enabled) {
            super.bindThumbnail(tile, imageView);
        } else {
            imageView.setImageBitmap(null);
        }
    }
}
