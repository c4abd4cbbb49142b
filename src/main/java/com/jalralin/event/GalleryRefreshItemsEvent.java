package com.jalralin.event;

/**
 * Asks the gallery wall of a type (0 video, 1 image, 2 all) to reload its items.
 */
public class GalleryRefreshItemsEvent {
    public final int type;

    public GalleryRefreshItemsEvent(int type) {
        this.type = type;
    }
}
