/*
 * Keeps a single voice-over track manager built on the application context, and binds the generic
 * clip manager to RecordClip by supplying, through getPath, a helper that wraps each part in a
 * RecordTrackItem.
 */
package com.jalralin.track.clip;

import android.content.Context;


import com.jalralin.track.TrackCallback;

/**
 * The voice-over track: recorded parts in rows.
 */
public class RecordTrackProvider extends BaseClipItemManager<RecordClip, RecordTrackItem> {

    private static RecordTrackProvider instance;

    private RecordTrackProvider(Context context) {
        super(context);
    }

    /**
     * The first call builds the instance under the class lock; later calls ignore their context.
     */
    public static RecordTrackProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordTrackProvider.class) {
                if (instance == null) {
                    instance = new RecordTrackProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    protected RecordTrackItem createPlaceholder(int row) {
        return null;
    }

    @Override
    protected TrackTimeUtils<RecordClip, RecordTrackItem> getPath() {
        return new TrackTimeUtils<RecordClip, RecordTrackItem>() {
            @Override
            protected RecordTrackItem createItem(RecordClip clip) {
                return new RecordTrackItem(clip);
            }

            @Override
            protected TrackCallback getCallback() {
                // Reads listener at each call, so it returns the current value.
                return listener;
            }
        };
    }
}
