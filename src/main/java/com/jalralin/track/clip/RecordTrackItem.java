package com.jalralin.track.clip;

/**
 * A voice-over track item, shown by the recording's name.
 */
public class RecordTrackItem extends BaseClipItem<RecordClip> {

    public RecordTrackItem(RecordClip clip) {
        super(clip);
    }

    @Override
    public String getDisplayName() {
        return clip.name;
    }

    @Override
    public String getPath() {
        return clip.path;
    }
}
