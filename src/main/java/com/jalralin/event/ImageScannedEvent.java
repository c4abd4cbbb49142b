package com.jalralin.event;

/**
 * A file was added to the media store; type 0 video, 1 image.
 */
public class ImageScannedEvent {
    public final String path;
    public final int type;

    public ImageScannedEvent(String path, int type) {
        this.path = path;
        this.type = type;
    }
}
