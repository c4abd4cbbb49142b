package com.jalralin.baseutils.utils;

import android.net.Uri;

import java.io.File;

/**
 * Text and file paths to Uris.
 */
public class UriUtils {

    public static Uri parse(String uri) {
        return Uri.parse(uri);
    }

    public static Uri fromPath(String path) {
        return Uri.fromFile(new File(path));
    }
}
