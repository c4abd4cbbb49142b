package com.jalralin.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalralin.instashot.data.AppPreferences;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's file helpers: folders to create or check, temp and output files, and the checks
 * shared with {@link com.jalralin.baseutils.utils.FileUtils}, which does that work.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return com.jalralin.baseutils.utils.FileUtils.exists(path);
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    /**
     * A non-empty path to something that exists.
     */
    public static boolean isValidPath(String path) {
        return exists(path);
    }

    /**
     * An existing plain file that is not empty.
     */
    public static boolean isFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    public static boolean deleteFile(String path) {
        return com.jalralin.baseutils.utils.FileUtils.deleteFile(path);
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }

    public static long getFileSize(String path) {
        return com.jalralin.baseutils.utils.FileUtils.getFileSize(path);
    }

    public static String getFileExtension(String path) {
        return AppUtils.getFileExtension(path);
    }

    /**
     * Creates the folder (and its parents) when missing; true when it exists afterwards.
     */
    public static boolean ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * An existing folder the app can write into.
     */
    public static boolean isDirectoryUsable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * A new empty file with the given extension in the app's cache folder (external when there is
     * one), for a camera app to write into.
     */
    public static File createTempFile(Context context, String extension) throws IOException {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return File.createTempFile("capture_", extension, dir);
    }

    /**
     * A new empty file with the given extension (".jpg", ".mp4") in the save folder, named by the
     * time, for a captured photo or video.
     */
    public static File createOutputFile(Activity activity, String extension) throws IOException {
        String dir = AppPreferences.getSavePath(activity);
        if (!ensureDirectory(dir)) {
            throw new IOException("cannot create folder " + dir);
        }
        File file = new File(AppUtils.makeTimestampName(dir + File.separator + "Camera_", extension));
        if (!file.createNewFile()) {
            throw new IOException("cannot create file " + file);
        }
        return file;
    }

    /**
     * Paths of the files under directory that the filter accepts, searching sub-folders when
     * recursive is set.
     */
    public static List<String> listFiles(Context context, String directory, FilenameFilter filter, boolean recursive) {
        List<String> result = new ArrayList<>();
        collectFiles(new File(directory), filter, recursive, result);
        return result;
    }

    private static void collectFiles(File dir, FilenameFilter filter, boolean recursive, List<String> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    collectFiles(file, filter, true, result);
                }
            } else if (filter == null || filter.accept(dir, file.getName())) {
                result.add(file.getAbsolutePath());
            }
        }
    }
}
