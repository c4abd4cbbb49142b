/*
 * Writes the listed paths into a new zip file at zipPath and reports the outcome as a boolean,
 * logging any IOException instead of throwing it. Each entry's bytes are copied through a single
 * shared 8 KB buffer.
 */
package com.jalralin.baseutils.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip, each under its own name; missing files are skipped.
 */
public class ZipUtils {

    public static boolean zipFiles(List<String> paths, String zipPath) {
        ZipOutputStream zip = null;
        try {
            zip = new ZipOutputStream(new FileOutputStream(zipPath));
            byte[] buffer = new byte[8192];
            for (String path : paths) {
                File file = new File(path);
                // Directories and paths that do not exist fail this check and are left out without
                // any log.
                if (!file.isFile()) {
                    continue;
                }
                // Entries are named by bare file name, so two paths ending in the same name
                // collide. ZipOutputStream throws a ZipException for the duplicate, and the whole
                // call returns false.
                zip.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
            // Closing here writes the zip's central directory, so true is returned only once the
            // archive is complete. The second close in finally then has no effect.
            zip.close();
            return true;
        } catch (IOException e) {
            AppLog.logError("ZipUtils", "zip " + zipPath + " failed, " + e);
            // A partly written file can remain at zipPath after a failure.
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
