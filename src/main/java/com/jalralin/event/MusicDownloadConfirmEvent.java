package com.jalralin.event;

/**
 * The music download dialog was confirmed.
 */
public class MusicDownloadConfirmEvent {
}
