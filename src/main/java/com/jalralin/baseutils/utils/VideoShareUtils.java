package com.jalralin.baseutils.utils;

import android.content.Context;
import android.net.Uri;

import com.jalralin.utils.AppUtils;

import java.io.File;

/**
 * Tells the media library about a newly saved video so galleries list it.
 */
public class VideoShareUtils {

    public static void notifyNewVideo(Context context, String path) {
        AppUtils.notifyMediaScanner(context, Uri.fromFile(new File(path)));
    }
}
