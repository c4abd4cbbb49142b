package com.jalralin.event;

/**
 * Asks the gallery wall of a type (0 video, 1 image, 2 all) to reload its folders, and its items first when reloadItems is set.
 */
public class GalleryRefreshWallEvent {
    public final int type;
    public final boolean reloadItems;

    public GalleryRefreshWallEvent(int type, boolean reloadItems) {
        this.type = type;
        this.reloadItems = reloadItems;
    }
}
