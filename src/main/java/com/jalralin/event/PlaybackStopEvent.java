package com.jalralin.event;

/**
 * Asks the gallery to stop its preview playback.
 */
public class PlaybackStopEvent {
}
