package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.jalralin.baseutils.cache.util.KeyUtils;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A two-level bitmap cache: a memory LRU sized as a share of the heap, and optionally a folder
 * of PNG files named by the MD5 of the key.
 */
public class BitmapCache {

    /**
     * Where and how much to cache. The memory share defaults to 10% of the heap.
     */
    public static class CacheParams {
        public File diskCacheDir;
        public boolean diskCacheEnabled = true;
        int memCacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 10);

        public CacheParams(String diskCacheDir) {
            this.diskCacheDir = new File(diskCacheDir);
        }

        public CacheParams(Context context, String uniqueName) {
            this.diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /**
         * The memory cache's share of the heap, e.g. 0.25 for a quarter.
         */
        public void setMemoryCachePercent(float percent) {
            memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }

        public void setMemCacheSizePercent(float percent) {
            setMemoryCachePercent(percent);
        }
    }

    /**
     * Told about one asynchronous load: its start, the result or the error, then its end. The
     * config is the one the result should have.
     */
    public interface BitmapLoadCallback {
        Bitmap.Config getConfig();

        void onStart(Object tag);

        void onLoaded(Object tag, BitmapDrawable drawable);

        void onError(Throwable throwable);

        void onComplete();
    }

    private final LruCache<String, BitmapDrawable> memoryCache;
    private final File diskCacheDir;

    public BitmapCache(CacheParams params) {
        memoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, params.memCacheSizeKb)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        diskCacheDir = params.diskCacheEnabled ? params.diskCacheDir : null;
        if (diskCacheDir != null && !diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
    }

    private File diskFile(String key) {
        return new File(diskCacheDir, KeyUtils.generateKey(key));
    }

    /**
     * From memory, else from the disk folder (put back into memory); null on a miss.
     */
    public BitmapDrawable getBitmapFromCache(String key) {
        if (key == null) {
            return null;
        }
        BitmapDrawable drawable = memoryCache.get(key);
        if (BitmapUtils.isValid(drawable)) {
            return drawable;
        }
        if (diskCacheDir == null) {
            return null;
        }
        File file = diskFile(key);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        drawable = new BitmapDrawable(null, bitmap);
        memoryCache.put(key, drawable);
        return drawable;
    }

    /**
     * Keeps the drawable in memory and, with a disk folder, writes it there once.
     */
    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (key == null || !BitmapUtils.isValid(drawable)) {
            return;
        }
        memoryCache.put(key, drawable);
        if (diskCacheDir == null) {
            return;
        }
        File file = diskFile(key);
        if (file.exists()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppLog.logError("BitmapCache", "write " + file + " failed, " + e);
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

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }
}
