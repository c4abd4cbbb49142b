/*
 * Callback that draws a media item's image into an ImageView at a given width and height.
 */
package com.zenvafen.filepicker.callback;

import android.widget.ImageView;

import com.zenvafen.filepicker.entity.MediaFile;

public interface ImageBinder<T extends MediaFile> {

    void bindImage(T media, ImageView imageView, int width, int height);
}
