package jp.co.cyberagent.android.gpuimage.loader;

import android.util.Log;

/**
 * Builds effect filters from their class names, for filters that are looked up by name instead
 * of being created directly.
 */
public class FilterLoader {
    private static final String TAG = "FilterLoader";

    private FilterLoader() {
    }

    /**
     * Returns a new instance made with the class's no-argument constructor, or null when the
     * class cannot be found or built. threadId names the GL thread asking, for the log.
     */
    public static Object newInstance(long threadId, String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "thread " + threadId + ": cannot create " + className, e);
            return null;
        }
    }
}
