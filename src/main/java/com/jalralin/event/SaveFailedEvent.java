package com.jalralin.event;

/**
 * Saving the video failed.
 */
public class SaveFailedEvent {
}
