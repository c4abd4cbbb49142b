/*
 * Effect-track tile over a MediaClip, labelled with its effect property's class name, with empty
 * text when that property is null, and never given a file path.
 */
package com.jalralin.track.clip;

import com.jalralin.instashot.videoengine.MediaClip;

/**
 * An effect-track item, shown by its effect's name.
 */
public class EffectTrackItem extends BaseClipItem<MediaClip> {

    public EffectTrackItem(MediaClip clip) {
        super(clip);
    }

    @Override
    public String getDisplayName() {
        return clip.effectProperty != null ? clip.effectProperty.getClassName() : "";
    }

    @Override
    public String getPath() {
        return null;
    }
}
