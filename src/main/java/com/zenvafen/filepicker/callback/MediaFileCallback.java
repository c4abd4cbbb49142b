package com.zenvafen.filepicker.callback;

import android.widget.ImageView;

import com.zenvafen.filepicker.entity.MediaFile;

/**
 * What the single-video grid asks of its host: a thumbnail for a file, at the given size.
 */
public interface MediaFileCallback {
    void loadThumbnail(MediaFile file, ImageView imageView, int width, int height);
}
