package com.jalralin.instashot;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The app's file provider (authority "&lt;package&gt;.fileprovider"): content Uris for its own files,
 * to hand to camera, share and mail apps.
 */
public class FileProvider extends android.support.v4.content.FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
