package com.jalralin.event;

/**
 * An audio clip of the project was changed; index is its position in the audio clip list.
 */
public class AudioClipChangedEvent {
    public final int index;

    public AudioClipChangedEvent(int index) {
        this.index = index;
    }
}
