package com.jalralin.event;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.room.entity.AudioItem;

/**
 * An audio item was chosen on one of the audio pages (source is the page's class name). When the
 * choice has become a clip for the project, audioClip holds it and replaceIndex the position of the
 * audio clip it replaces (-1: it is added).
 */
public class AudioSelectedEvent {
    public final AudioItem item;
    public final String source;
    public AudioClip audioClip;
    public int replaceIndex = -1;

    public AudioSelectedEvent(AudioItem item, String source) {
        this.item = item;
        this.source = source;
    }
}
