package com.jalralin.event;

/**
 * Asks the gallery wall of a type (0 video, 1 image, 2 all) to reload its folder list.
 */
public class GalleryRefreshGalleryDirectoryEvent {
    public final int type;

    public GalleryRefreshGalleryDirectoryEvent(int type) {
        this.type = type;
    }
}
