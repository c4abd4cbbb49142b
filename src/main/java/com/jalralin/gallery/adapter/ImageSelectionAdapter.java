/*
 * Reuses the shared wall grid unchanged for the single-picture picker, with selection checkmarks
 * shown only when checkable is true.
 */
package com.jalralin.gallery.adapter;

import android.content.Context;

import com.zenvafen.filepicker.callback.ImageBinder;
import com.zenvafen.filepicker.entity.MediaFile;

/**
 * Grid of the single-picture picker.
 */
public class ImageSelectionAdapter extends BaseWallAdapter<MediaFile> {

    public ImageSelectionAdapter(Context context, ImageBinder imageBinder, boolean checkable, int maxCount) {
        super(context, imageBinder, checkable);
    }
}
