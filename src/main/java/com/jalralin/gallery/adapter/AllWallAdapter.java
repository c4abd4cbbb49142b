package com.jalralin.gallery.adapter;

import android.content.Context;

import com.zenvafen.filepicker.callback.ImageBinder;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

/**
 * Grid of the combined wall of videos and pictures.
 */
public class AllWallAdapter extends BaseWallAdapter<VideoOrImageFile> {

    public AllWallAdapter(Context context, ImageBinder imageBinder, boolean checkable, int maxCount) {
        super(context, imageBinder, checkable);
    }
}
