/*
 * Keeps a single effect-track manager and binds the generic clip manager to MediaClip: add, remove
 * and update hand a clip to the base class, and getPath wraps each clip in an EffectTrackItem.
 */
package com.jalralin.track.clip;

import android.content.Context;

import com.jalralin.instashot.videoengine.MediaClip;
import com.jalralin.track.TrackCallback;

/**
 * The effect track: effect clips in rows.
 */
public class EffectTrackGroup extends BaseClipItemManager<MediaClip, EffectTrackItem> {

    private static EffectTrackGroup instance;

    private EffectTrackGroup(Context context) {
        super(context);
    }

    /**
     * Only the first call builds the instance and later calls ignore their context; the second
     * null check, under the lock, stops two racing first calls from both building one.
     */
    public static EffectTrackGroup getInstance(Context context) {
        if (instance == null) {
            synchronized (EffectTrackGroup.class) {
                if (instance == null) {
                    instance = new EffectTrackGroup(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    protected EffectTrackItem createPlaceholder(int row) {
        return null;
    }

    @Override
    protected TrackTimeUtils<MediaClip, EffectTrackItem> getPath() {
        return new TrackTimeUtils<MediaClip, EffectTrackItem>() {
            @Override
            protected EffectTrackItem createItem(MediaClip clip) {
                return new EffectTrackItem(clip);
            }

            @Override
            protected TrackCallback getCallback() {
                // Reads listener at each call, so it returns the current value.
                return listener;
            }
        };
    }

    public void add(MediaClip clip) {
        addItem(clip);
    }

    public void remove(MediaClip clip) {
        removeItem(clip);
    }

    public void update(MediaClip clip) {
        updateItem(clip);
    }
}
