package com.jalralin.gallery.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalralin.baseutils.cache.BitmapCache;
import com.jalralin.baseutils.cache.ImageLoader;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.gallery.thumbnail.ThumbnailHelper;
import com.zenvafen.filepicker.entity.ImageFile;
import com.zenvafen.filepicker.entity.MediaFile;
import com.zenvafen.filepicker.entity.VideoOrImageFile;

/**
 * Loads the thumbnails of the picker's files into image views, off the main thread and through a
 * memory cache: pictures decoded from the file, videos from their first frame. Loading can be
 * paused (requests wait) and stopped early (requests give up) while the screen is not shown.
 */
public class FetcherWrapper extends ImageLoader {
    private final Object pauseLock = new Object();
    private boolean pauseWork;
    private volatile boolean exitTasksEarly;

    public FetcherWrapper(Context context) {
        super(context);
        BitmapCache.CacheParams params = new BitmapCache.CacheParams(context, "galleryThumbnails");
        params.diskCacheEnabled = false;
        params.setMemoryCachePercent(0.125f);
        addImageCache(context, params);
        setFadeIn(false);
    }

    public void loadThumbnail(MediaFile file, ImageView imageView, int width, int height) {
        if (file == null || file.getPath() == null) {
            return;
        }
        super.loadImage(file, imageView, width, height);
    }

    public void loadImage(MediaFile file, ImageView imageView, int width, int height) {
        loadThumbnail(file, imageView, width, height);
    }

    /**
     * While paused, loads wait before they start.
     */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setPaused(boolean pause) {
        setPauseWork(pause);
    }

    /**
     * While set, loads give up without a bitmap.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public void setLoadEnabled(boolean enabled) {
        setExitTasksEarly(!enabled);
    }

    public void setLoadingEnabled(boolean enabled) {
        setExitTasksEarly(!enabled);
    }

    public void setActive(boolean active) {
        setExitTasksEarly(!active);
    }

    /**
     * Forgets the thumbnails made so far, so the next requests make them again.
     */
    public void flush() {
        clearCache();
    }

    public void refresh() {
        flush();
    }

    /**
     * Stops every waiting load and drops the cache.
     */
    public void release() {
        setExitTasksEarly(true);
        clearCache();
    }

    @Override
    protected String getCacheKey(Object data) {
        return data instanceof MediaFile ? ((MediaFile) data).getPath() : super.getCacheKey(data);
    }

    @Override
    protected Bitmap loadBitmap(Object data, int width, int height, LoadCallback callback) {
        synchronized (pauseLock) {
            while (pauseWork && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        if (exitTasksEarly || !(data instanceof MediaFile)) {
            return null;
        }
        MediaFile file = (MediaFile) data;
        if (isImage(file)) {
            return BitmapUtils.decode(context, width, height, file.getPath(), true);
        }
        return ThumbnailHelper.loadVideoThumbnail(file.getPath(), 0, width, height, false);
    }

    private static boolean isImage(MediaFile file) {
        if (file instanceof ImageFile) {
            return true;
        }
        if (file instanceof VideoOrImageFile) {
            return ((VideoOrImageFile) file).isImage();
        }
        return file.getMimeType() != null && file.getMimeType().startsWith("image/");
    }
}
