package com.jalralin.instashot.player;

/**
 * The played part of an audio source, in microseconds.
 */
public class AudioClipProperty {
    public long startTime;
    public long endTime;
}
