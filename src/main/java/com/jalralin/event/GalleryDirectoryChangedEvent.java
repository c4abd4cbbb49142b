package com.jalralin.event;

import com.zenvafen.filepicker.entity.Directory;

/**
 * The gallery switched to another folder.
 */
public class GalleryDirectoryChangedEvent {
    public final Directory directory;

    public GalleryDirectoryChangedEvent(Directory directory) {
        this.directory = directory;
    }
}
