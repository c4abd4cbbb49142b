/*
 * Starts and stops the LoaderManager loaders used by the picker. Each loader is given a
 * FileLoaderCallbacks built from the context, a filter and a type code. initImageLoader uses
 * loader id 0 and initVideoLoader uses id 1. initMediaLoader starts both of those ids with one
 * shared filter, so it occupies the same ids as the image and video loaders, and the destroy
 * methods stop it through those ids. Font loading uses id 3 with type code 4.
 */
package com.zenvafen.filepicker.util;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.zenvafen.filepicker.callback.DirectoryFilter;
import com.zenvafen.filepicker.callback.FileLoaderCallbacks;
import com.zenvafen.filepicker.callback.ListFilter;
import com.zenvafen.filepicker.entity.FontFile;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.VideoFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

public class MediaLoaderHelper {
    public static void initImageLoader(Context context, LoaderManager manager, DirectoryFilter<ImageFile> filter) {
        // If a loader with this id already exists, LoaderManager reuses it and swaps in the new
        // callbacks instead of creating a second loader.
        manager.initLoader(0, null, new FileLoaderCallbacks(context, filter, 0));
    }

    public static void initVideoLoader(Context context, LoaderManager manager, DirectoryFilter<VideoFile> filter) {
        manager.initLoader(1, null, new FileLoaderCallbacks(context, filter, 1));
    }
    public static void initFontLoader(Context context, LoaderManager manager, ListFilter<FontFile> filter) {
        // The loader id (3) and the type code (4) differ here, unlike the other loaders, where
        // they match.
        manager.initLoader(3, null, new FileLoaderCallbacks(context, filter, 4));
    }

    public static void initMediaLoader(Context context, LoaderManager manager, DirectoryFilter<VideoOrImageFile> filter) {
        // Both ids get callbacks built from the same filter, so their results pass through the one
        // mixed-type filter.
        manager.initLoader(0, null, new FileLoaderCallbacks(context, filter, 0));
        manager.initLoader(1, null, new FileLoaderCallbacks(context, filter, 1));
    }

    public static void destroyImageLoader(LoaderManager manager) {
        manager.destroyLoader(0);
    }

    public static void destroyVideoLoader(LoaderManager manager) {
        manager.destroyLoader(1);
    }


    /**
     * Stops ids 0 and 1 only. A font loader on id 3 keeps running until it is destroyed
     * separately.
     */
    public static void destroyAllLoaders(LoaderManager manager) {
        manager.destroyLoader(0);
        manager.destroyLoader(1);
    }
}
