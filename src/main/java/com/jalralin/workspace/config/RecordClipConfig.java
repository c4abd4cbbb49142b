package com.jalralin.workspace.config;

import android.content.Context;

import com.jalralin.instashot.data.Counter;
import com.jalralin.track.clip.RecordClip;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The parts of the voice-over track, kept in the draft as a field (not as JSON text).
 */
public class RecordClipConfig extends BaseProfileConfig {
    @SerializedName("RCC_0")
    public List<RecordClip> recordClips;

    public RecordClipConfig(Context context) {
        super(context);
    }

    /**
     * Record clip JSON has no format migration in any version.
     */
    public void upgrade(BaseProjectProfile profile, int oldVersion, int newVersion) {

    }

    /**
     * How many recordings the draft holds, so that new recordings go on numbering after them.
     */
    public Counter parse() {
        Counter counter = new Counter();
        counter.value = recordClips != null ? recordClips.size() : 0;
        return counter;
    }
}
