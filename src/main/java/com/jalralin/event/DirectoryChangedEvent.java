package com.jalralin.event;

import com.zenvafen.filepicker.entity.Directory;
import com.zenvafen.filepicker.entity.MediaFile;

/**
 * The folder picked in the gallery's folder list; the wall pages take it as a
 * GalleryDirectoryChangedEvent.
 */
public class DirectoryChangedEvent<T extends MediaFile> extends GalleryDirectoryChangedEvent {

    public DirectoryChangedEvent(Directory<T> directory) {
        super(directory);
    }
}
