/*
 * Base for drawable timeline items: subclasses supply timing, row and column placement and
 * drawing, and touch hooks return false unless overridden. One listener is held through a weak
 * reference, so registering it does not keep it alive, and notifyChanged reaches it only while it
 * is still reachable.
 */
package com.jalralin.track;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public abstract class TrackItem {

    public interface Listener {
        void onChanged(TrackItem item);
    }

    private WeakReference<Listener> listener = null;
    protected boolean visible;

    public abstract void setStart(float start);
    public abstract float getDuration();

    public abstract void setDuration(float duration);
    public abstract void setStartOnRow(float start, int row);
    public abstract void setRowAndColumn(int row, int column, int count);
    public abstract void draw(Canvas canvas);

    /**
     * A thumbnail cache whose limit counts bitmap bytes.
     */
    protected static LruCache<String, Bitmap> newThumbnailCache(int maxBytes) {
        // Because sizeOf reports bytes, maxBytes caps total bitmap memory, not entry count; e.g. 8
        // MB (8,388,608 bytes) holds two 1000x1000 ARGB_8888 thumbnails of 4,000,000 bytes each,
        // and a third evicts the least recently used.
        return new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public boolean onTouchDown(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean onTouchMove(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean onTouchUp(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public boolean onDown(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    public final void setListener(Listener listener) {
        // Passing null clears the listener rather than wrapping null.
        this.listener = listener != null ? new WeakReference<>(listener) : null;
    }

    public Listener getListener() {
        // Null both when no listener was set and when it has been garbage collected.
        return listener != null ? listener.get() : null;
    }

    public void notifyChanged() {
        Listener listener = getListener();
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    public boolean isVisible() {
        return visible;
    }
}
