package com.jalralin.event;

import com.jalralin.instashot.common.AudioClip;

/**
 * The audio clip chosen on the audio screen, with the index of the music clip it replaces (-1 for
 * none). Posted sticky. It is the AudioSelectedEvent that carries a clip for the project (audioClip,
 * replaceIndex), so the editor's subscriber adds or replaces the clip.
 */
public class AudioChangedEvent extends AudioSelectedEvent {
    public final AudioClip clip;
    public final int selectedIndex;

    public AudioChangedEvent(AudioClip clip, int selectedIndex) {
        super(null, "");
        this.clip = clip;
        this.selectedIndex = selectedIndex;
        this.audioClip = clip;
        this.replaceIndex = selectedIndex;
    }
}
