/*
 * Builds a support-library CursorLoader query over the external video table, which the loader
 * framework runs and hands back as a Cursor of these eight columns for every matching row.
 */
package com.zenvafen.filepicker.loader;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Reads every video MediaStore knows, newest first, with the columns MediaCursorProcessor reads.
 */
public class VideoLoader extends CursorLoader {
    /**
     * Same order as ImageLoader's list except the last column, DURATION here where pictures have
     * ORIENTATION.
     */
    public static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION
    };

    public VideoLoader(Context context) {
        // Null selection and selection arguments mean no row filter.
        super(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
    }
}
