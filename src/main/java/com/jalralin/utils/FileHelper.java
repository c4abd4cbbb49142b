package com.jalralin.utils;

/**
 * The image picker's name for {@link FileUtils}' delete and size.
 */
public class FileHelper {

    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }

    public static long getFileSize(String path) {
        return FileUtils.getFileSize(path);
    }
}
