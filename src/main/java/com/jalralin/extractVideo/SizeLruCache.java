/*
 * A size-bounded cache that drops least recently used entries when the summed size of its values
 * exceeds maxSize. Subclasses override sizeOf to weigh values and entryRemoved to hear about
 * evictions and rejected values. The size counter is atomic and the map is synchronized, but
 * eviction picks under the map lock and removes outside it.
 */
package com.jalralin.extractVideo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SizeLruCache<T, Y> {
    private final int maxSize;

    private int maxItemSize;

    /**
     * Access order (the true flag) puts the least recently read or written entry first in
     * iteration.
     */
    protected final Map<T, Y> entries = Collections.synchronizedMap(new LinkedHashMap<T, Y>(100, 0.75f, true));

    protected AtomicInteger currentSize = new AtomicInteger(0);

    public SizeLruCache(int size) {
        maxSize = size;
        maxItemSize = maxSize;
    }

    public Y get(T t) {
        return entries.get(t);
    }

    public Y put(T t, Y Y) {
        final int itemSize = sizeOf(Y);

        // A value at least as large as the whole cache is not stored: any old entry for the key is
        // dropped and entryRemoved gets the new value. With the default size of 1 and a maxSize of
        // 1, every put is rejected.
        if (itemSize >= maxItemSize) {
            remove(t);
            entryRemoved(t, Y);
            return null;
        }

        final Y result = entries.put(t, Y);
        if (Y != null) {
            currentSize.addAndGet(sizeOf(Y));
        }
        if (result != null) {
            currentSize.addAndGet(-sizeOf(result));
        }

        trimToMaxSize();
        return result;
    }

    public Y remove(T t) {
        Y Y = entries.remove(t);
        if (Y != null) {
            currentSize.addAndGet(-sizeOf(Y));
        }
        return Y;
    }

    protected int sizeOf(Y Y) {
        // Each entry weighs 1 by default, so maxSize counts entries; a maxSize of 3 keeps three.
        return 1;
    }

    protected void entryRemoved(T t, Y Y) {
        return;
    }

    // evicts the least recently used entries until the size fits
    protected void trimToSize(int targetSize) {
        Map.Entry<T, Y> toEvict = null;
        while (currentSize.get() > targetSize) {
            Set<Map.Entry<T, Y>> entrySet;
            toEvict = null;
            synchronized (entries) {
                entrySet = entries.entrySet();
                if (entrySet.isEmpty()) {
                    break;
                }
                try {
                    toEvict = entrySet.iterator().next();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (toEvict == null) {
                break;
            }

            final T key = toEvict.getKey();
            final Y value = entries.remove(key);
            // Another thread removed this key first, so its size was already subtracted.
            if (value == null) {
                continue;
            }
            currentSize.addAndGet(-sizeOf(value));
            entryRemoved(key, value);
        }
    }

    private void trimToMaxSize() {
        trimToSize(maxSize);
    }
}
