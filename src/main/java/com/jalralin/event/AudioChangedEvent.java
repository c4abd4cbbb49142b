package com.jalralin.event;

import com.jalralin.instashot.common.AudioClip;

/**
 * The audio clip chosen on the audio screen, with the index of the selected music (-1 for none). Posted sticky.
 */
public class AudioChangedEvent {
    public final AudioClip clip;
    public final int selectedIndex;

    public AudioChangedEvent(AudioClip clip, int selectedIndex) {
        this.clip = clip;
        this.selectedIndex = selectedIndex;
    }
}
