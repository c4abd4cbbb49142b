package com.jalralin.instashot.player;

import com.jalralin.baseutils.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads the video engine's native library once: libVideoEditor, the shim over the system's FFmpeg
 * libraries built with the project (stubs/native).
 */
public class LibraryLoader {
    private static final String LIBRARY = "VideoEditor";
    private static boolean loaded;

    /**
     * Returns whether the library is loaded; a failed load is tried again on the next call.
     */
    public static synchronized boolean loadLibraries() {
        if (!loaded) {
            try {
                System.loadLibrary(LIBRARY);
                loaded = true;
            } catch (Throwable e) {
                AppLog.logError("LibraryLoader", "loadLibraries failed: " + e);
                loaded = loadCopy();
            }
        }
        return loaded;
    }

    public static synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * A JVM lets one class loader at a time hold a native library file. Where the app runs under
     * several class loaders in one JVM (test sandboxes), each further one loads its own copy of
     * the file from java.library.path.
     */
    private static boolean loadCopy() {
        String name = System.mapLibraryName(LIBRARY);
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (!file.isFile()) {
                continue;
            }
            try {
                File copy = File.createTempFile(LIBRARY, ".so");
                copy.deleteOnExit();
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                System.load(copy.getAbsolutePath());
                return true;
            } catch (IOException | UnsatisfiedLinkError e) {
                AppLog.logError("LibraryLoader", "loading a copy failed: " + e);
            }
        }
        return false;
    }
}
