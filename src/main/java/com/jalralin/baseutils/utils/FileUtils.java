package com.jalralin.baseutils.utils;

import android.text.TextUtils;

import com.jalralin.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers by path: existence, size, dates, names, listing, delete, rename and move, and
 * reading or writing a whole text file (UTF-8).
 */
public class FileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean isExistingFile(String path) {
        return exists(path);
    }

    public static boolean isDirectory(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /**
     * Deletes the file, or the directory with everything in it. True when nothing is left.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static long getLastModified(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).lastModified();
    }

    public static String getParentPath(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path).getParent();
    }

    public static String getFileName(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path).getName();
    }

    public static String getExtension(String path) {
        return AppUtils.getFileExtension(path);
    }

    /**
     * The entries of a directory; empty when it is missing or unreadable.
     */
    public static File[] listFiles(String directory) {
        File[] files = TextUtils.isEmpty(directory) ? null : new File(directory).listFiles();
        return files != null ? files : new File[0];
    }

    /**
     * prefix + a millisecond timestamp + suffix, with "_1", "_2" ... added while that file exists.
     */
    public static String generateFilePath(String prefix, String suffix) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH).format(new Date());
        String path = prefix + stamp + suffix;
        for (int i = 1; new File(path).exists(); i++) {
            path = prefix + stamp + "_" + i + suffix;
        }
        return path;
    }

    /**
     * Renames, replacing any file already at the target.
     */
    public static boolean renameFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File target = new File(to);
        if (target.exists() && !target.delete()) {
            return false;
        }
        return new File(from).renameTo(target);
    }

    /**
     * Moves a file, replacing the target; copies and deletes when a rename is not possible (for
     * example across file systems).
     */
    public static boolean moveFile(File from, File to) {
        if (from == null || to == null || !from.exists()) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (to.exists()) {
            to.delete();
        }
        if (from.renameTo(to)) {
            return true;
        }
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out;
            try {
                out = new FileOutputStream(to);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            to.delete();
            return false;
        }
        return from.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Writes the text (UTF-8), replacing the file and creating missing folders.
     */
    public static boolean writeText(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The whole file as UTF-8 text; null when it is missing or cannot be read.
     */
    public static String readText(String path) {
        if (!exists(path)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(new FileInputStream(path), out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
