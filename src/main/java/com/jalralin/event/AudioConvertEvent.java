package com.jalralin.event;

/**
 * An audio file was extracted from a video: its path, name and duration in microseconds.
 */
public class AudioConvertEvent {
    public final String path;
    public final String name;
    public final long duration;

    public AudioConvertEvent(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }
}
