/*
 * The type given at construction decides both which loader onCreateLoader makes and which
 * MediaCursorProcessor method onLoadFinished calls, so the two switches must stay in step. The
 * constructor used decides which filter is set: the DirectoryFilter one serves picture and video
 * loads, the ListFilter one serves font loads, and the other filter stays null.
 */
package com.zenvafen.filepicker.callback;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zenvafen.filepicker.loader.ImageLoader;
import com.zenvafen.filepicker.loader.MediaCursorProcessor;
import com.zenvafen.filepicker.loader.VideoLoader;

/**
 * Loader callbacks of the picker: type 0 loads pictures, 1 videos, 4 fonts; each finished cursor
 * goes to MediaCursorProcessor, which hands the folders (or the font list) to the filter.
 */
public class FileLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    private final Context context;
    private DirectoryFilter directoryFilter;
    private ListFilter listFilter;
    private final int type;

    public FileLoaderCallbacks(Context context, DirectoryFilter filter, int type) {
        this.context = context;
        this.directoryFilter = filter;
        this.type = type;
    }

    public FileLoaderCallbacks(Context context, ListFilter filter, int type) {
        this.context = context;
        this.listFilter = filter;
        this.type = type;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // 0 and 1 use the picker's own image and video loaders; every other value, not just 4,
        // falls through to the font query below.
        switch (type) {
            case 0:
                return new ImageLoader(context);
            case 1:
                return new VideoLoader(context);
            default:
                // .ttf and .otf files of MediaStore's Files table
                return new CursorLoader(context, MediaStore.Files.getContentUri("external"),
                        new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE,
                                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                                MediaStore.Files.FileColumns.DATE_ADDED},
                        MediaStore.Files.FileColumns.DATA + " LIKE ? OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?",
                        new String[]{"%.ttf", "%.otf"}, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        }
    }

    /**
     * Each type's cursor goes to its processor with the filter its constructor set. A font type
     * built with the DirectoryFilter constructor passes a null listFilter.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (type) {
            case 0:
                MediaCursorProcessor.asyncProcessImage(context, data, directoryFilter);
                break;
            case 1:
                MediaCursorProcessor.asyncProcessVideo(context, data, directoryFilter);
                break;
            default:
                MediaCursorProcessor.asyncProcessFont(context, data, listFilter);
                break;
        }
    }

    /**
     * This class keeps no reference to the cursor, so there is nothing to drop when the loader
     * resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
