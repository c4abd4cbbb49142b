/*
 * Each load has two steps: a background task fetches the thumbnail from the cache and copies it
 * when the callback asks for another bitmap config, then a task posted to the main looper reports
 * the outcome. The callback gets onStart on the calling thread, then onLoaded or onError, then
 * onComplete.
 */
package com.jalralin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.baseutils.cache.BitmapCache;
import com.jalralin.baseutils.cache.TaskExecutors;
import com.jalralin.instashot.common.MediaClip;

/**
 * Loads a clip's thumbnail through {@link VideoThumbnailCache} off the main thread and reports
 * it to a callback on the main thread, in the config the callback asks for.
 */
public class ImageLoader2 {
    private final Context context;
    /**
     * Tied to the main looper, so the callback's result methods run on the UI thread whichever
     * executor thread loaded the bitmap.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader2(Context context) {
        this.context = context;
    }

    public static ImageLoader2 with(Context context) {
        return new ImageLoader2(context);
    }

    /**
     * Makes the clip's thumbnail ready in the cache, so later loads of it are immediate.
     */
    public static void loadThumbnail(Context context, final MediaClip clip, final int width, final int height) {
        TaskExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The bitmap is not used here; only its presence in the cache matters.
                VideoThumbnailCache.getInstance().loadBitmapDrawable(clip, width, height);
            }
        });
    }

    public void load(final MediaClip clip, final int width, final int height, final BitmapCache.BitmapLoadCallback callback) {
        // Runs synchronously, before the task is even queued.
        callback.onStart(clip);
        TaskExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawable = null;
                Throwable error = null;
                try {
                    drawable = VideoThumbnailCache.getInstance().loadBitmapDrawable(clip, width, height);
                    Bitmap.Config config = callback.getConfig();
                    // A null config keeps the cached bitmap as it is. Otherwise an immutable copy
                    // is made, so the cached bitmap stays unchanged.
                    if (drawable != null && config != null && drawable.getBitmap().getConfig() != config) {
                        drawable = new BitmapDrawable(context.getResources(), drawable.getBitmap().copy(config, false));
                    }
                } catch (Throwable e) {
                    // Any throwable, including one thrown while copying, goes to onError instead
                    // of ending the background task.
                    error = e;
                }
                final BitmapDrawable result = drawable;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An error takes precedence. Without one, onLoaded still runs, possibly
                        // with a null drawable when the cache returned none.
                        if (failure != null) {
                            callback.onError(failure);
                        } else {
                            callback.onLoaded(clip, result);
                        }
                        callback.onComplete();
                    }
                });
            }
        });
    }
}
