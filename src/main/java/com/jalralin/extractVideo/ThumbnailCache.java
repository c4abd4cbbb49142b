/*
 * Frames sit in an LruCache under keys "type|path|timeUs", while a map of TreeMaps, one per
 * "type|path", orders the same keys by time so lookups can use floor and ceiling searches. The two
 * structures are kept in step: put writes both, removals go through the LruCache, and its
 * entryRemoved callback drops the time entry when a frame leaves without a replacement. Every call
 * into the LruCache happens inside a synchronized method, so the callback runs under the same
 * lock.
 */
package com.jalralin.extractVideo;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Memory cache of extracted frames per video path and time, timeline frames (type 2) apart from
 * preview frames (type 1). A lookup takes the frame nearest before the asked time (or the first
 * one after it). It holds an eighth of the app's memory class; the frames used least recently go
 * first. Nothing is cached before init.
 */
public class ThumbnailCache {
    private static final ThumbnailCache INSTANCE = new ThumbnailCache();

    private LruCache<String, FrameRequest> frames;
    /**
     * Frame keys by time, per "type|path".
     */
    private final Map<String, TreeMap<Long, String>> times = new HashMap<>();

    public static ThumbnailCache getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Only the first init sets the budget; later calls keep the existing cache.
        if (frames != null) {
            return;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Budget example: a memory class of 256 gives 256 * 1024 * 1024 / 8 = 32 MB of bitmap
        // bytes; 64 is assumed when no ActivityManager is available.
        int memoryClass = manager != null ? manager.getMemoryClass() : 64;
        frames = new LruCache<String, FrameRequest>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, FrameRequest value) {
                return value.bitmap != null ? value.bitmap.getByteCount() : 1;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, FrameRequest oldValue, FrameRequest newValue) {
                // A null newValue means the frame left the cache; when the same key is stored
                // again the time index already points at it and stays.
                if (newValue == null) {
                    forget(key);
                }
            }
        };
    }

    public synchronized void putFrame(String path, long timeUs, FrameRequest request) {
        put(2, path, timeUs, request);
    }

    public synchronized void putPreviewFrame(String path, long timeUs, FrameRequest request) {
        put(1, path, timeUs, request);
    }

    /**
     * The timeline frame for timeUs, scaled to width x height when both are given.
     */
    public synchronized Bitmap getFrame(String path, long timeUs, int width, int height) {
        return scale(nearest(2, path, timeUs, Long.MIN_VALUE, Long.MAX_VALUE), width, height);
    }

    public synchronized Bitmap getPreviewFrame(String path, long timeUs, int width, int height) {
        return scale(nearest(1, path, timeUs, Long.MIN_VALUE, Long.MAX_VALUE), width, height);
    }

    /**
     * Any frame of the video for timeUs that lies within rangeStartUs..rangeEndUs, preview frames
     * first.
     */
    public synchronized Bitmap findFrame(String path, long timeUs, long rangeStartUs, long rangeEndUs) {
        Bitmap bitmap = nearest(1, path, timeUs, rangeStartUs, rangeEndUs);
        return bitmap != null ? bitmap : nearest(2, path, timeUs, rangeStartUs, rangeEndUs);
    }

    /**
     * Keeps the frames of the listed videos only.
     */
    public synchronized void removeVideos(List<String> paths) {
        Iterator<Map.Entry<String, TreeMap<Long, String>>> iterator = times.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TreeMap<Long, String>> entry = iterator.next();
            // Group keys start with a one-digit type and '|', so substring(2) yields the path,
            // e.g. "2|/a.mp4" gives "/a.mp4".
            if (!paths.contains(entry.getKey().substring(2))) {
                // The group must leave the map before evict runs: forget then finds no TreeMap for
                // these keys, so the loop in evict never edits the map it iterates.
                iterator.remove();
                evict(entry.getValue());
            }
        }
    }

    public synchronized void removeVideo(String path) {
        for (int type = 1; type <= 2; type++) {
            TreeMap<Long, String> keys = times.remove(type + "|" + path);
            if (keys != null) {
                evict(keys);
            }
        }
    }

    public synchronized void clear() {
        times.clear();
        if (frames != null) {
            frames.evictAll();
        }
    }

    private void put(int type, String path, long timeUs, FrameRequest request) {
        if (frames == null || request == null || request.bitmap == null) {
            return;
        }
        String group = type + "|" + path;
        String key = group + "|" + timeUs;
        TreeMap<Long, String> keys = times.get(group);
        if (keys == null) {
            keys = new TreeMap<>();
            times.put(group, keys);
        }
        // A second frame at the same time reuses the key, so it replaces the old one in both
        // structures.
        keys.put(timeUs, key);
        frames.put(key, request);
    }

    private Bitmap nearest(int type, String path, long timeUs, long fromUs, long toUs) {
        TreeMap<Long, String> keys = times.get(type + "|" + path);
        if (frames == null || keys == null) {
            return null;
        }
        // The time is first clamped into the range, then the floor is taken; if that lies before
        // the range, the ceiling is used. Example: keys {500, 3000}, range 1000..5000, timeUs
        // 2000: floor 500 is too early, so 3000 is returned.
        long time = Math.max(fromUs, Math.min(timeUs, toUs));
        Map.Entry<Long, String> entry = keys.floorEntry(time);
        if (entry == null || entry.getKey() < fromUs) {
            entry = keys.ceilingEntry(time);
        }
        if (entry == null || entry.getKey() < fromUs || entry.getKey() > toUs) {
            return null;
        }
        // The get also marks this frame as recently used.
        FrameRequest request = frames.get(entry.getValue());
        return request != null ? request.bitmap : null;
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        // Only the returned copy is scaled; the cached frame keeps its stored size.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private void evict(TreeMap<Long, String> keys) {
        for (String key : keys.values()) {
            frames.remove(key);
        }
    }

    /**
     * Drops an evicted frame's key from the time index.
     */
    private void forget(String key) {
        // The time follows the last '|', so a path that itself contains '|' still splits
        // correctly.
        int timeStart = key.lastIndexOf('|');
        TreeMap<Long, String> keys = times.get(key.substring(0, timeStart));
        if (keys != null) {
            keys.remove(Long.parseLong(key.substring(timeStart + 1)));
            if (keys.isEmpty()) {
                times.remove(key.substring(0, timeStart));
            }
        }
    }
}
