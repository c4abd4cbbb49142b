/*
 * Keeps one shared manager for the sticker track, created lazily, and supplies timeline helpers
 * that wrap each item in a StickerClipHolder and send row and refresh callbacks to the manager's
 * listener.
 */
package com.jalralin.track.clip;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.track.TrackCallback;

/**
 * The sticker track: emoji, sticker and animation items in rows.
 */
public class TrackItemProvider extends BaseClipItemManager<BaseItem, StickerClipHolder> {

    private static TrackItemProvider instance;

    private TrackItemProvider(Context context) {
        super(context);
    }

    public static TrackItemProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackItemProvider.class) {
                // The second null check inside the lock makes sure that callers racing past the
                // first check still share one instance.
                if (instance == null) {
                    // The application context outlives any single screen, so keeping it does not
                    // tie the singleton to the caller's activity.
                    instance = new TrackItemProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    protected StickerClipHolder createPlaceholder(int row) {
        // No placeholder holders are made on this track; every row gets null.
        return null;
    }

    @Override
    protected TrackTimeUtils<BaseItem, StickerClipHolder> getPath() {
        return new TrackTimeUtils<BaseItem, StickerClipHolder>() {
            @Override
            protected StickerClipHolder createItem(BaseItem clip) {
                return new StickerClipHolder(clip);
            }

            @Override
            protected TrackCallback getCallback() {
                // The listener is looked up each time a callback fires, not captured when the
                // helper is created.
                return listener;
            }
        };
    }
}
