/*
 * Holds bitmaps in memory only, evicting the least recently used once their total byte count
 * passes the limit.
 */
package com.jalralin.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory-only LRU of bitmaps by key, holding up to the given number of megabytes.
 */
public class BitmapCache {
    private final LruCache<String, Bitmap> cache;

    public BitmapCache(int megabytes) {
        // The limit is in bytes because sizeOf counts each bitmap's bytes: 4 gives 4194304, and 0
        // or less is raised to 1 MB.
        cache = new LruCache<String, Bitmap>(Math.max(1, megabytes) * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        // A null key returns null without reaching LruCache, which rejects null keys.
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // Null keys or bitmaps are dropped silently.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
