package com.jalralin.utils;

/**
 * The save check's name for {@link FileUtils}' existence and size.
 */
public class FileInfoUtils {

    public static boolean isFileExists(String path) {
        return FileUtils.isFileExists(path);
    }

    public static long getFileSize(String path) {
        return FileUtils.getFileSize(path);
    }
}
