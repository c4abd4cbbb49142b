package com.jalralin.event;

/**
 * The music download dialog was cancelled.
 */
public class MusicDownloadCancelEvent {
}
