package com.jalralin.extractVideo;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Settings of the frame extraction: the quality frames are cached at, and how many decoded
 * frames may wait for the cache thread, which grows with the app's memory class (one for every
 * 8 MB, at least 8).
 */
public class ExtractSettings {
    private static final ExtractSettings INSTANCE = new ExtractSettings();

    private int queueCapacity = 8;

    public static ExtractSettings getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            queueCapacity = Math.max(8, manager.getMemoryClass() / 8);
        }
    }

    public int getFrameQuality() {
        return 90;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }
}
