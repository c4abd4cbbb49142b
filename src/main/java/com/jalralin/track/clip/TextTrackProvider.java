/*
 * Keeps one shared manager for the text track, built on first request, and hands out timeline
 * helpers that wrap each text item in a TextTrackItem and report changes to the manager's
 * listener.
 */
package com.jalralin.track.clip;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.track.TrackCallback;

/**
 * The text track: text items in rows.
 */
public class TextTrackProvider extends BaseClipItemManager<TextItem, TextTrackItem> {

    private static TextTrackProvider instance;

    private TextTrackProvider(Context context) {
        super(context);
    }

    public static TextTrackProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (TextTrackProvider.class) {
                // Checked again under the lock so that two threads that both saw null build only
                // one manager.
                if (instance == null) {
                    // The application context is stored instead of the caller's, so a passed-in
                    // activity is not held by the singleton.
                    instance = new TextTrackProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    protected TextTrackItem createPlaceholder(int row) {
        // The text track uses no placeholders and returns null for any row.
        return null;
    }

    @Override
    protected TrackTimeUtils<TextItem, TextTrackItem> getPath() {
        return new TrackTimeUtils<TextItem, TextTrackItem>() {
            @Override
            protected TextTrackItem createItem(TextItem clip) {
                return new TextTrackItem(clip);
            }

            @Override
            protected TrackCallback getCallback() {
                // Read on each callback, so a listener set after the helper was built is still
                // reached; TrackTimeUtils skips the callback while this is null.
                return listener;
            }
        };
    }
}
