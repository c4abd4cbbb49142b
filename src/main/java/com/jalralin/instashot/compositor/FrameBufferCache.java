/*
 * Pools render targets in an LruCache keyed by the target itself and sized in kilobytes. obtain()
 * removes and returns a pooled target of exactly the requested size, or allocates a new one.
 * recycle() puts a target back. When the pool goes over budget, the least recently used entries
 * are evicted and their GL objects freed.
 */
package com.jalralin.instashot.compositor;

import android.util.LruCache;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.MemoryInfo;

import java.util.Map;

public class FrameBufferCache implements FrameCache {
    private final String tag = "FrameBufferCache";
    private final LruCache<RenderTarget, RenderTarget> cache;
    /*单位KB*/
    private long cacheSizeKb = 0L;
    private long maxSizeKb;
    private int cacheCount = 0;
    public FrameBufferCache() {
        // The budget is a quarter of the memory class, which is in megabytes. A memory class of
        // 256 gives 65536 KB, and a 1080x1920 target weighs 8100 KB.
        maxSizeKb = (long) (MemoryInfo.getMemoryClass() * 1024.0f / 4.0f);
        cache = new LruCache<RenderTarget, RenderTarget>((int) maxSizeKb) {
            @Override
            protected int sizeOf(RenderTarget key, RenderTarget value) {
                return entrySizeKb(key, value);
            }
            protected int entrySizeKb(RenderTarget key, RenderTarget value) {
                return value.getByteSize() / 1024;
            }
            @Override
            protected void entryRemoved(boolean evicted, RenderTarget key, RenderTarget oldValue,
                                        RenderTarget newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }
            protected void onEntryRemoved(boolean evicted, RenderTarget key, RenderTarget oldValue,
                                          RenderTarget newValue) {
                // Only evictions free the target. remove() in findReusable reports evicted as
                // false, so a target taken out for reuse keeps its GL objects.
                super.entryRemoved(evicted, key, oldValue, newValue);
                if(evicted && oldValue != null) {
                    oldValue.free();
                    cacheSizeKb -= oldValue.getByteSize() / 1024;
                    cacheCount--;
                }

            }
        };
        AppLog.logError(tag, "mMaxCacheSize = " + maxSizeKb + "KB");
    }
    @Override
    public RenderTarget obtain(int width, int height) {
        RenderTarget target = findReusable(width, height);
        if(target != null) {
            return target;
        }
        return createNew(width, height);
    }
    @Override
    public void recycle(RenderTarget target) {
        // A target already pooled is left as is, so recycling it twice does not insert it twice.
        if(cache.get(target) != null) return;
        cache.put(target, target);
    }
    public void evictAll() {
        cache.evictAll();
        cacheSizeKb = 0L;
        cacheCount = 0;
    }
    private RenderTarget findReusable(int width, int height) {
        RenderTarget target = null;
        // LruCache locks on itself, so holding this lock keeps the snapshot scan and the remove
        // together.
        synchronized (cache) {
            for (Map.Entry<RenderTarget, RenderTarget> entry : cache.snapshot().entrySet()) {
                if (entry.getValue().matches(width, height)) {
                    return cache.remove(entry.getKey());
                }
            }
        }
        return target;
    }

    private RenderTarget createNew(int width, int height) {
        RenderTarget target = new RenderTarget();
        target.allocate(this, width, height);
        cacheSizeKb += target.getByteSize() / 1024;
        cacheCount++;
        return target;
    }
}
