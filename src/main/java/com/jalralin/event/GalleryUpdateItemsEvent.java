package com.jalralin.event;

/**
 * Tells the gallery wall of a type (0 video, 1 image, 2 all) that its items changed.
 */
public class GalleryUpdateItemsEvent {
    public final int type;

    public GalleryUpdateItemsEvent(int type) {
        this.type = type;
    }
}
