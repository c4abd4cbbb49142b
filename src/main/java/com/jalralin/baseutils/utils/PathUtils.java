package com.jalralin.baseutils.utils;

import com.jalralin.utils.AppUtils;

/**
 * The file extension of a path, as AppUtils.getFileExtension gives it.
 */
public class PathUtils {

    public static String getExtension(String path) {
        return AppUtils.getFileExtension(path);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }
}
