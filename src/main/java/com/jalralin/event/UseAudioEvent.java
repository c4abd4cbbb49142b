package com.jalralin.event;

import com.jalralin.room.entity.RecentAudio;

/**
 * An audio file to use in the project, with where it came from.
 */
public class UseAudioEvent {
    public final RecentAudio audio;
    public final String source;

    public UseAudioEvent(RecentAudio audio, String source) {
        this.audio = audio;
        this.source = source;
    }
}
