package com.jalralin.event;

/**
 * Asks the audio screen to show its full-screen page.
 */
public class FullScreenAudioEvent {
}
